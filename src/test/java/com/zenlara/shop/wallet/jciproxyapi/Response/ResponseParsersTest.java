package com.zenlara.shop.wallet.jciproxyapi.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The JCI proxy server's XML replies as the Response classes read them, and their success rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseParsersTest {

    /**
     * Wraps the body in a response carrying the tranDate and serialNo that every parser reads.
     */
    private static InputStream xml(String body) {
        String doc = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>\n  <tranDate>20240501120000</tranDate>\n"
                + "  <serialNo>7</serialNo>\n" + body + "\n</response>";
        return new ByteArrayInputStream(doc.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The shared base: exact "Success" status, a 20-character master ID and a subscriber ID.
     */
    private static final String IDS = "<status>Success</status><masterId>00112233445566778899</masterId>"
            + "<subscriberId>S0001</subscriberId>";

    @Test
    public void parsersReadServerReplies() {
        // appSDKData is kept as raw text, even when it holds JSON.
        ATRes at = new ATRes(xml(IDS + "<cardType>J</cardType><appSDKData>{\"a\":1}</appSDKData>"));
        assertTrue(at.isSuccess());
        assertEquals("20240501120000", at.tranDate);
        assertEquals("7", at.serialNo);
        assertEquals("00112233445566778899", at.masterId);
        assertEquals("S0001", at.subscriberId);
        assertEquals("J", at.cardType);
        assertEquals("{\"a\":1}", at.appSDKData);

        // The reply is read as UTF-8, so the Japanese error text comes back intact.
        AuthAccountIdRes auth = new AuthAccountIdRes(xml("<status>Fail</status><errorMessage>違います</errorMessage>"));
        assertFalse(auth.isSuccess());
        assertEquals("違います", auth.getErrorMessage());
        assertTrue(new AuthAccountIdRes(xml("<status>Success</status><accountId>A1</accountId>")).isSuccess());

        DIRes di = new DIRes(xml(IDS + "<productId>ASIA</productId><purchaseDays>7</purchaseDays>"
                + "<appSDKData>P</appSDKData><tranNo>T1</tranNo>"));
        assertTrue(di.isSuccess());
        assertEquals("ASIA", di.productId);
        // purchaseDays and downloadSlot are parsed to ints.
        assertEquals(7, di.purchaseDays);
        assertEquals("T1", di.tranNo);

        DINotifyRes notify = new DINotifyRes(xml(IDS + "<tranNo>T1</tranNo><productId>ASIA</productId>"
                + "<productName>アジア周遊</productName><downloadSlot>3</downloadSlot>"
                + "<downloadMSISDN>819011112222</downloadMSISDN><downloadIMSI>001019876543210</downloadIMSI>"));
        assertTrue(notify.isSuccess());
        assertEquals(3, notify.downloadSlot);
        assertEquals("アジア周遊", notify.productName);
        assertEquals("819011112222", notify.downloadMSISDN);
        assertEquals("001019876543210", notify.downloadIMSI);

        // A DQ reply has no status. Its download elements are read into the list in document
        // order.
        DQRes dq = new DQRes(xml("<queryId>Q1</queryId><subscriberId>S0001</subscriberId>"
                + "<masterId>00112233445566778899</masterId><cardType>J</cardType>"
                + "<download><productId>ASIA</productId><productName>アジア</productName><downloadSlot>0</downloadSlot>"
                + "<downloadMSISDN>8190</downloadMSISDN><downloadIMSI>00101</downloadIMSI><purchaseDays>7</purchaseDays>"
                + "<expireDate>20240601</expireDate><tranNo>T1</tranNo><purchaseDate>20240501</purchaseDate>"
                + "<planStatus>4</planStatus><planStartDate>20240502</planStartDate><apn>apn.example</apn>"
                + "<osType>A</osType><appSDKData>P</appSDKData></download>"
                + "<download><productId>USA</productId><tranNo>T2</tranNo></download>"));
        assertEquals("Q1", dq.queryId);
        assertEquals("S0001", dq.subscriberId);
        assertEquals("J", dq.cardType);
        assertEquals(2, dq.downloadList.size());
        DQResDownload first = dq.downloadList.get(0);
        assertEquals("ASIA", first.productId);
        assertEquals(0, first.downloadSlot);
        assertEquals(7, first.purchaseDays);
        assertEquals("20240601", first.expireDate);
        assertEquals("4", first.planStatus);
        assertEquals("20240502", first.planStartDate);
        assertEquals("apn.example", first.apn);
        assertEquals("P", first.appSDKData);
        // Missing elements keep their defaults.
        assertEquals("T2", dq.downloadList.get(1).tranNo);
        // An absent slot defaults to -1, and an absent name to "".
        assertEquals(-1, dq.downloadList.get(1).downloadSlot);
        assertEquals("", dq.downloadList.get(1).productName);

        RDRes rd = new RDRes(xml(IDS + "<tranNo>T1</tranNo><appSDKData>P</appSDKData><productId>ASIA</productId>"
                + "<purchaseDays>7</purchaseDays>"));
        assertTrue(rd.isSuccess());
        assertEquals("T1", rd.tranNo);
        assertEquals(7, rd.purchaseDays);

        ClientAppVersionResponse version = new ClientAppVersionResponse(xml("<clientAppId>HENNASIM.AND</clientAppId>"
                + "<clientAppType>A</clientAppType><clientAppVersion>1.13</clientAppVersion>"));
        assertTrue(version.isSuccess());
        // The argument is the installed version. Server 1.13 is newer than 1.12, so an update is
        // due.
        assertTrue(version.shouldUpdate("1.12"));
    }

    @Test
    public void successRules() {
        // Each reply fails without the field only it requires.
        assertFalse(new ATRes(xml(IDS)).isSuccess());
        assertFalse(new DIRes(xml(IDS + "<appSDKData>P</appSDKData>")).isSuccess());
        assertFalse(new DINotifyRes(xml(IDS + "<productId>ASIA</productId><productName>A</productName>")).isSuccess());
        // No subscriberId and no tranNo, so this RD reply does not succeed.
        assertFalse(new RDRes(xml("<status>Success</status><masterId>M</masterId><appSDKData>P</appSDKData>")).isSuccess());
        // Status match is exact; a missing status is no success.
        assertFalse(new AuthAccountIdRes(xml("<status>success</status>")).isSuccess());
        AuthAccountIdRes none = new AuthAccountIdRes(xml(""));
        assertFalse(none.isSuccess());
        // An absent error message is null, not "".
        assertNull(none.getErrorMessage());
        // Only this app's ID with a version counts; updates only for a strictly newer version.
        assertFalse(new ClientAppVersionResponse(xml("<clientAppId>OTHER.AND</clientAppId>"
                + "<clientAppVersion>2.0</clientAppVersion>")).isSuccess());
        // Versions compare part by part: 1.12 is newer than 1.9, 1.12.1 than 1.12.
        ClientAppVersionResponse version = new ClientAppVersionResponse(xml("<clientAppId>HENNASIM.AND</clientAppId>"
                + "<clientAppVersion>1.12.1</clientAppVersion>"));
        // Server version here is 1.12.1. An equal or newer installed version needs no update.
        assertFalse(version.shouldUpdate("1.12.1"));
        assertFalse(version.shouldUpdate("1.13"));
        assertTrue(version.shouldUpdate("1.9"));
        assertTrue(version.shouldUpdate("1.12"));
        // An unreadable version part gives no update rather than throwing.
        assertFalse(version.shouldUpdate("1.x"));
        // A cut-off reply neither throws nor succeeds.
        ATRes cut = new ATRes(new ByteArrayInputStream("<response><masterId>M</masterId><subscr".getBytes()));
        assertEquals("M", cut.masterId);
        assertFalse(cut.isSuccess());
    }
}
