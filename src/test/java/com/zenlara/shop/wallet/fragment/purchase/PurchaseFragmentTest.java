package com.zenlara.shop.wallet.fragment.purchase;

import static com.zenlara.shop.wallet.fragment.simswitch.StartedApp.api;
import static com.zenlara.shop.wallet.fragment.simswitch.StartedApp.pref;
import static com.zenlara.shop.wallet.fragment.simswitch.StartedApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.animation.AnimationHandler;
import android.view.View;

import com.lanbemex.duosim3.SlotInfo;
import com.zenlara.shop.wallet.R;
import com.zenlara.shop.wallet.fragment.simswitch.StartedApp;
import com.zenlara.shop.wallet.host.Host;
import com.zenlara.shop.wallet.model.PlanData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * プランの購入 (job 4): ストアページの購入結果から DI、SIM への書き込み、DINotify、プランの保存、
 * 成功/失敗の表示、プラン一覧の再取得まで。
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFragmentTest {

    private StartedApp mApp;

    @Before
    public void setUp() throws Exception {
        mApp = new StartedApp();
    }

    @After
    public void tearDown() {
        mApp.close();
    }

    @Test
    public void paidPurchaseIsWrittenToSimSavedAndListed() {
        // The server records the purchase as paid for this master id. The unpaid test leaves this
        // out and its download fails.
        mApp.mServer.recordPurchase(pref("MASTER_ID"), "ASIA", 7);
        mApp.storePageReportsPurchase("ASIA", 7);
        BuyFragment buy = mApp.buyFragment();
        assertNotNull(buy);
        // The page finishing again while it still reports the purchase starts no second download.
        mApp.storePageFinishesAgain(StartedApp.purchase("ASIA", 7));
        // Still the same fragment, so no second download screen replaced the first.
        assertSame(buy, mApp.buyFragment());
        String success = buy.getString(R.string.purchase_plan_success);
        assertTrue(Host.runUntil(() -> success.equals(text(buy.getView(), R.id.tv_title)), 30000));
        assertEquals(View.VISIBLE, buy.getView().findViewById(R.id.success).getVisibility());

        List<PlanData> plans = PlanData.getAll();
        assertEquals(1, plans.size());
        PlanData plan = plans.get(0);
        assertTrue(plan.isDownloaded());
        assertEquals("アジア周遊プラン", plan.getProductName());
        // The plan's slot on the SIM holds the plan's MSISDN, which ties the saved record to the
        // SIM write.
        SlotInfo slot = api().getSlotInfo(plan.getDownloadSlot());
        assertTrue(slot.isInUsed());
        assertEquals(plan.getDownloadMSISDN(), slot.getMSISDN());

        mApp.awaitDownloadClosedAndListReloaded();
        // The arrow animation stopped with the result and no animation runs on.
        assertTrue(Host.runUntil(() -> AnimationHandler.getAnimationCount() == 0, 3000));
        View row = mApp.row("アジア周遊プラン");
        assertNotNull(row);
        // Just after the download the row shows 利用不可, and the plan stays marked downloaded.
        assertEquals("利用不可", text(row, R.id.tv_status));
        assertTrue(PlanData.getAll().get(0).isDownloaded());
    }

    @Test
    public void rotationDuringDownloadStillSavesThePlan() {
        mApp.mServer.recordPurchase(pref("MASTER_ID"), "ASIA", 7);
        mApp.storePageReportsPurchase("ASIA", 7);
        // The main screen is rebuilt while the download runs; the plan must still reach the
        // database.
        mApp.recreate();
        assertTrue(Host.runUntil(() -> !PlanData.getAll().isEmpty() && PlanData.getAll().get(0).isDownloaded(), 30000));
        // The result reaches the closed download screen, which has nothing to show.
        Host.runUntil(() -> false, 1000);
    }

    @Test
    public void unpaidPurchaseFailsAndSavesNothing() {
        // ページに購入結果がなければダウンロードは始まらない
        mApp.storePageAnswers("null");
        assertNull(mApp.buyFragment());

        // There is no recordPurchase here, so the server has no paid record and the download
        // fails.
        mApp.storePageReportsPurchase("USA", 30);
        BuyFragment buy = mApp.buyFragment();
        assertNotNull(buy);
        String failed = buy.getString(R.string.purchase_plan_failed);
        assertTrue(Host.runUntil(() -> failed.equals(text(buy.getView(), R.id.tv_title)), 30000));
        assertEquals(buy.getString(R.string.purchase_plan_failed_desc), text(buy.getView(), R.id.tv_subtitle));
        assertEquals(View.VISIBLE, buy.getView().findViewById(R.id.failed).getVisibility());
        assertTrue(PlanData.getAll().isEmpty());

        mApp.awaitDownloadClosedAndListReloaded();
        // The reloaded list is empty, so the empty view shows.
        assertEquals(View.VISIBLE, mApp.mActivity.findViewById(R.id.fr_empty).getVisibility());
    }
}
