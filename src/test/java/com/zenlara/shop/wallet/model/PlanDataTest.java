package com.zenlara.shop.wallet.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenlara.shop.wallet.BaseApplication;
import com.zenlara.shop.wallet.jciproxyapi.Response.DQRes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import io.realm.Realm;

/**
 * PlanData as the plan list makes and stores it from DQ replies: its key, its end date and the
 * status rules of validatePlanDataStatus.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanDataTest {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Before
    public void setUp() {
        // Plans are looked up under the stored master ID M1 and subscriber ID S1.
        BaseApplication.getAppEditor().putString("MASTER_ID", "M1").putString("SUBSCRIBER_ID", "S1").commit();
    }

    private static String date(long millis) {
        // Formats in the JVM's default time zone, in the same form the plan dates use.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.JAPAN).format(new Date(millis));
    }

    /** A plan of a DQ reply for master M1. */
    private static PlanData plan(String subscriberId, String productId, int days, String tranNo,
            String purchaseDate, String expireDate, String planStartDate) {
        String xml = "<DQ><subscriberId>" + subscriberId + "</subscriberId><masterId>M1</masterId><download>"
                + "<productId>" + productId + "</productId><purchaseDays>" + days + "</purchaseDays>"
                + "<tranNo>" + tranNo + "</tranNo><purchaseDate>" + purchaseDate + "</purchaseDate>"
                + "<expireDate>" + expireDate + "</expireDate><planStartDate>" + planStartDate
                + "</planStartDate><planStatus>success</planStatus></download></DQ>";
        DQRes res = new DQRes(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return new PlanData(res, res.downloadList.get(0));
    }

    private static PlanData plan(String productId, int days, String expireDate, String planStartDate) {
        // The transaction number is "T-" plus the product, so statusRules can find "T-ENDED" and
        // the others.
        return plan("S1", productId, days, "T-" + productId, "2024-01-01T00:00:00", expireDate, planStartDate);
    }

    private static void store(PlanData... plans) {
        Realm realm = BaseApplication.getAppDatabase();
        realm.beginTransaction();
        for (PlanData plan : plans) {
            realm.insertOrUpdate(plan);
        }
        realm.commitTransaction();
    }

    @Test
    public void keyIdentifiesStoredPlan() {
        String t = "2024-01-01T00:00:00";
        store(plan("S1", "ASIA", 7, "T1", "2024-01-02T00:00:00", t, ""),
                plan("S1", "ASIA", 3, "T2", "2024-01-03T00:00:00", t, ""),
                plan("S2", "ASIA", 7, "T3", "2024-01-04T00:00:00", t, ""),
                plan("S1", "ASIA", 7, "T4", "2024-01-01T00:00:00", t, ""));
        // T4 replaces T1, with the same subscriber, product and days. T2 differs in days. T3
        // belongs to S2, so the S1 list leaves it out.
        assertEquals(List.of("T2", "T4"), PlanData.getAll().stream().map(PlanData::getTranNo).collect(Collectors.toList()));
        assertEquals("T4", PlanData.getPlanData("M1", "S1", "ASIA", 7).getTranNo());

        // The copy keeps T2's key, so storing it overwrites T2 instead of adding a third plan.
        PlanData copy = new PlanData(PlanData.getPlanData("T2"));
        copy.setPlanDataStatus(PlanData.REDOWNLOADABLE_OVERRIDE);
        store(copy);
        assertEquals(2, PlanData.getAll().size());
        assertEquals(PlanData.REDOWNLOADABLE_OVERRIDE, PlanData.getPlanData("T2").getPlanDataStatus());
    }

    @Test
    public void endDateFromStartOrUse() throws Exception {
        PlanData started = plan("ASIA", 7, "2024-01-01T00:00:00", "2024-01-30T10:05:00");
        started.setUseStartDate(new Date(0));
        // A plan start date takes precedence over the use start date: 2024-01-30 10:05 + 7 days =
        // 2024-02-06 10:05.
        assertEquals("2024年2月6日10時5分", started.getUseEndDateText());

        // An all-zero plan start date means not started, so there is no end date until use begins.
        PlanData used = plan("EUROPE", 3, "2024-01-01T00:00:00", "0000-00-00T00:00:00");
        assertNull(used.getUseEndDate());
        assertEquals("", used.getUseEndDateText());
        used.setUseStartDate(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.JAPAN).parse("2024-12-30 08:00"));
        // 2024-12-30 08:00 + 3 days = 2025-01-02 08:00, crossing the year.
        assertEquals("2025年1月2日8時0分", used.getUseEndDateText());

        // An unreadable start date yields null rather than an exception.
        assertNull(plan("USA", 3, "2024-01-01T00:00:00", "2024/01/30").getUseEndDate());
    }

    @Test
    public void statusRules() {
        // Dates are set relative to now, so the outcome does not depend on the day of the run.
        long now = System.currentTimeMillis();
        String past = date(now - DAY);
        String future = date(now + DAY);
        // Started 8 days ago on a 7-day plan: it has ended even though the expire date is still
        // ahead.
        PlanData ended = plan("ENDED", 7, future, date(now - 8 * DAY));
        ended.setPlanDataStatus(PlanData.USING);
        // Downloaded but never started, and past its deadline.
        PlanData expired = plan("EXPIRED", 7, past, "");
        expired.setDownloaded(true);
        // Started yesterday on a 7-day plan: still in use, even though the expire date has passed.
        PlanData using = plan("USING", 7, past, date(now - DAY));
        using.setPlanDataStatus(PlanData.USING);
        // Downloaded and not started. It becomes NOT_AVAILABLE with no SELECTED_SLOT stored, and
        // AVAILABLE once slot 3 is stored.
        PlanData downloaded = plan("DOWNLOADED", 7, future, "0000-00-00T00:00:00");
        downloaded.setDownloaded(true);
        // Not downloaded and within its deadline, so it can be downloaded again.
        PlanData failed = plan("FAILED", 7, future, "");
        PlanData override = plan("OVERRIDE", 7, future, "");
        override.setPlanDataStatus(PlanData.REDOWNLOADABLE_OVERRIDE);
        // An unreadable expire date sets no deadline.
        PlanData undated = plan("UNDATED", 7, "2024/01/30", "");
        assertEquals("", undated.getExpireDateText());
        store(ended, expired, using, downloaded, failed, override, undated);

        // Checks the stored plans and reads them back, so each new status must be written to the
        // database.
        for (PlanData plan : PlanData.getAll()) {
            plan.validatePlanDataStatus();
        }
        assertEquals(PlanData.INVALID, PlanData.getPlanData("T-ENDED").getPlanDataStatus());
        assertEquals(PlanData.INVALID, PlanData.getPlanData("T-EXPIRED").getPlanDataStatus());
        assertEquals(PlanData.USING, PlanData.getPlanData("T-USING").getPlanDataStatus());
        assertEquals(PlanData.NOT_AVAILABLE, PlanData.getPlanData("T-DOWNLOADED").getPlanDataStatus());
        assertEquals(PlanData.REDOWNLOADABLE, PlanData.getPlanData("T-FAILED").getPlanDataStatus());
        assertEquals(PlanData.REDOWNLOADABLE_OVERRIDE, PlanData.getPlanData("T-OVERRIDE").getPlanDataStatus());
        assertEquals(PlanData.REDOWNLOADABLE, PlanData.getPlanData("T-UNDATED").getPlanDataStatus());

        BaseApplication.getAppEditor().putInt("SELECTED_SLOT", 3).commit();
        PlanData.getPlanData("T-DOWNLOADED").validatePlanDataStatus();
        assertEquals(PlanData.AVAILABLE, PlanData.getPlanData("T-DOWNLOADED").getPlanDataStatus());
    }
}
