package com.zenlara.shop.wallet.fragment.simswitch;

import static com.zenlara.shop.wallet.fragment.simswitch.StartedApp.api;
import static com.zenlara.shop.wallet.fragment.simswitch.StartedApp.awaitSwitched;
import static com.zenlara.shop.wallet.fragment.simswitch.StartedApp.dialogMessage;
import static com.zenlara.shop.wallet.fragment.simswitch.StartedApp.latestDialog;
import static com.zenlara.shop.wallet.fragment.simswitch.StartedApp.pref;
import static com.zenlara.shop.wallet.fragment.simswitch.StartedApp.tap;
import static com.zenlara.shop.wallet.fragment.simswitch.StartedApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.zenlara.shop.wallet.BaseApplication;
import com.zenlara.shop.wallet.R;
import com.zenlara.shop.wallet.host.Host;
import com.zenlara.shop.wallet.jciproxyapi.Request.DINotify;
import com.zenlara.shop.wallet.jciproxyapi.Response.DIRes;
import com.zenlara.shop.wallet.model.PlanData;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * SIM 切替画面: プラン一覧の再取得 (job 5)、プランの利用 (job 6)、国内 SIM と変な SIM の切り替え (job 7)、
 * 再ダウンロード (job 8) と、再取得の規則 (状態 4/5、削除、MSISDN の絞り込み)。
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchFragmentTest {

    private static final String ASIA = "アジア周遊プラン";
    /**
     * A number that no slot of this card holds, for plans outside the SIM's numbers.
     */
    private static final String UNKNOWN_MSISDN = "817099990000";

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
    public void reloadNotifiesStuckPlanRemovesStaleOneAndSwitchesToPseudoSlot() {
        // An available, downloaded plan under an unknown number that the server does not know. The
        // reload deletes it.
        store("EUROPE", PlanData.AVAILABLE, "TR-STALE", UNKNOWN_MSISDN, true);
        // A DI whose SIM write never happened; the reload turns it into status REDOWNLOADABLE.
        DIRes stuck = mApp.issueDownload("ASIA", 7);
        // 選択中のスロットへのダウンロードが残した切り替え要求
        BaseApplication.getAppEditor().putBoolean("IS_REQUESTED_SWITCH_TO_PSEUDO_SLOT", true).commit();

        mApp.openSwitch();
        // Tapped directly rather than through reload(). The wait is for the switch to slot 18,
        // which the stored request causes.
        tap(mApp.mActivity.findViewById(R.id.bt_reload));
        awaitSwitched(18);

        assertNull(PlanData.getPlanData("TR-STALE"));
        PlanData plan = PlanData.getPlanData(stuck.tranNo);
        assertEquals(PlanData.REDOWNLOADABLE, plan.getPlanDataStatus());
        assertFalse(plan.isDownloaded());
        assertEquals("ダウンロード未完了", text(mApp.row(ASIA), R.id.tv_status));
        assertEquals(18, api().getCardStatus().getCurrentUsedSlot());
        assertEquals(18, BaseApplication.getAppPreferences().getInt("SELECTED_SLOT", 0));
        // Default true, so the test passes only if the flag is stored as false, not merely
        // removed.
        assertFalse(BaseApplication.getAppPreferences().getBoolean("IS_REQUESTED_SWITCH_TO_PSEUDO_SLOT", true));
    }

    @Test
    public void usingPlanSwitchesToItsSlotResetsSimAndReturnsToTheMainScreen() {
        mApp.mServer.recordPurchase(pref("MASTER_ID"), "ASIA", 7);
        mApp.storePageReportsPurchase("ASIA", 7);
        mApp.awaitDownloadClosedAndListReloaded();
        // The bought plan is reached from slot 18, so the card first leaves the base SIM. Each
        // switch resets the SIM, and the splash starts the main screen again.
        tap(mApp.mActivity.findViewById(R.id.bt_switch_sim));
        awaitSwitched(18);
        mApp.awaitMainStartedAgain();
        mApp.openSwitch();
        View row = mApp.row(ASIA);
        assertEquals("利用可能", text(row, R.id.tv_status));

        row.findViewById(R.id.bt_action).performClick();
        // The switch starts only after the confirmation is accepted.
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        PlanData plan = PlanData.getAll().get(0);
        awaitSwitched(plan.getDownloadSlot());
        mApp.awaitMainStartedAgain();

        // 同じメイン画面に戻り、インジケータを閉じて最初のタブを開く
        assertTrue(mApp.idle());
        // The home button being selected shows the first tab is open.
        assertTrue(mApp.mActivity.findViewById(R.id.bt_home).isSelected());
        mApp.openSwitch();
        // The same plan object, read again after the switch, shows USING.
        assertEquals(PlanData.USING, plan.getPlanDataStatus());
        assertNotNull(plan.getUseStartDate());
        assertEquals(plan.getDownloadSlot(), api().getCardStatus().getCurrentUsedSlot());
        assertEquals("利用中", text(mApp.row(ASIA), R.id.tv_status));
    }

    @Test
    public void switchesBaseAndOverlaySimWithRoamingConfirmation() {
        mApp.openSwitch();
        View base = mApp.mActivity.findViewById(R.id.bt_base_sim);
        View overlay = mApp.mActivity.findViewById(R.id.bt_overlay_sim);
        View switchSim = mApp.mActivity.findViewById(R.id.bt_switch_sim);
        assertEquals(View.VISIBLE, base.getVisibility());

        // 国内 SIM からはすぐに切り替える
        tap(switchSim);
        awaitSwitched(18);
        assertEquals(18, api().getCardStatus().getCurrentUsedSlot());
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // 国内 SIM へはローミングの確認のあと
        tap(switchSim);
        // Switching to the base SIM asks about data roaming first; declining leaves slot 18 in
        // use.
        assertTrue(dialogMessage().contains("データローミング"));
        button(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs 500 ms so a switch that went on after the cancel would show.
        Host.runUntil(() -> false, 500);
        assertEquals(18, api().getCardStatus().getCurrentUsedSlot());

        tap(switchSim);
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        // Switching back to the base SIM ends on slot 0xFF, which is also saved as SELECTED_SLOT.
        awaitSwitched(0xFF);
        assertEquals(0xFF, api().getCardStatus().getCurrentUsedSlot());
        assertEquals(0xFF, BaseApplication.getAppPreferences().getInt("SELECTED_SLOT", 0));
        assertEquals(View.VISIBLE, base.getVisibility());
    }

    @Test
    public void redownloadRefusedOfflineConfirmedForOverrideThenWritten() {
        DIRes stuck = mApp.issueDownload("ASIA", 7);
        mApp.openSwitch();
        mApp.reload();
        View action = mApp.row(ASIA).findViewById(R.id.bt_action);
        assertEquals("再ダウンロード", ((android.widget.Button) action).getText().toString());

        ConnectivityManager cm = mApp.mActivity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network means offline. The redownload shows an error dialog and opens no
        // download screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        action.performClick();
        assertEquals(mApp.mActivity.getString(R.string.network_not_connected), dialogMessage());
        assertNull(mApp.buyFragment());
        // The saved network is restored so the later download can reach the server.
        shadowOf(cm).setActiveNetworkInfo(online);

        // 別の取引で購入し直されたプラン (状態 5) は上書きの確認のあと
        setStatus(stuck.tranNo, PlanData.REDOWNLOADABLE_OVERRIDE);
        // A status-5 plan is confirmed first; nothing starts until the positive button.
        action.performClick();
        assertEquals(mApp.mActivity.getString(R.string.rdreq_override_confirm), dialogMessage());
        assertNull(mApp.buyFragment());
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runUntil(() -> mApp.buyFragment() != null, 5000);
        String success = mApp.mActivity.getString(R.string.purchase_plan_success);
        assertTrue(Host.runUntil(() -> success.equals(text(mApp.buyFragment().getView(), R.id.tv_title)), 30000));
        PlanData plan = PlanData.getPlanData(stuck.tranNo);
        assertTrue(plan.isDownloaded());
        // The plan's slot holds its MSISDN after the rewrite.
        assertEquals(plan.getDownloadMSISDN(), api().getSlotInfo(plan.getDownloadSlot()).getMSISDN());

        mApp.awaitDownloadClosedAndListReloaded();
        assertEquals("利用不可", text(mApp.row(ASIA), R.id.tv_status));
    }

    @Test
    public void reloadKeepsStatus5MarksRebuyAs5AndDropsPlansOfOtherNumbers() {
        // Local records under an unknown number: status 5 and 4 not downloaded, and an available
        // downloaded USA plan.
        store("EUROPE", PlanData.REDOWNLOADABLE_OVERRIDE, "TR-E", UNKNOWN_MSISDN, false);
        store("ASIA", PlanData.REDOWNLOADABLE, "TR-A", UNKNOWN_MSISDN, false);
        store("USA", PlanData.AVAILABLE, "TR-U", UNKNOWN_MSISDN, true);
        // 一覧は状態 4/5 なら番号を問わず、ほかは SIM の番号のものだけ
        mApp.openSwitch();
        assertNotNull(mApp.row("EUROPE"));
        assertNotNull(mApp.row("ASIA"));
        assertNull(mApp.row("USA"));

        // New DIs for the same products give server records with new transaction numbers.
        DIRes europe = mApp.issueDownload("EUROPE", 7);
        DIRes asia = mApp.issueDownload("ASIA", 7);
        DIRes usa = mApp.issueDownload("USA", 7);
        boolean[] notified = new boolean[1];
        // USA はこの SIM にない番号へダウンロード済み
        BaseApplication.getRequestQueue().add(new DINotify(pref("MASTER_ID"), pref("SUBSCRIBER_ID"), usa.tranNo,
                "SDKsuccess", r -> notified[0] = true, null));
        // Waits for the notify to be answered so the reload sees USA as downloaded on the server.
        assertTrue(Host.runUntil(() -> notified[0], 20000));

        mApp.reload();

        // The local status-5 record keeps its old transaction number and the server's new one for
        // the product is dropped. ASIA's local status 4 becomes 5 the same way, and both USA
        // records go, since the number is not on this SIM.
        assertEquals(PlanData.REDOWNLOADABLE_OVERRIDE, PlanData.getPlanData("TR-E").getPlanDataStatus());
        assertNull(PlanData.getPlanData(europe.tranNo));
        assertEquals(PlanData.REDOWNLOADABLE_OVERRIDE, PlanData.getPlanData("TR-A").getPlanDataStatus());
        assertNull(PlanData.getPlanData(asia.tranNo));
        assertNull(PlanData.getPlanData("TR-U"));
        assertNull(PlanData.getPlanData(usa.tranNo));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) latestDialog();
    }

    private static View button(int which) {
        return dialog().getButton(which);
    }

    private static void store(String productId, int status, String tranNo, String msisdn, boolean downloaded) {
        PlanData plan = new PlanData();
        plan.setMasterId(pref("MASTER_ID"));
        plan.setSubscriberId(pref("SUBSCRIBER_ID"));
        plan.setProductId(productId);
        plan.setProductName(productId);
        plan.setPurchaseDays(7);
        plan.setTranNo(tranNo);
        plan.setDownloadSlot(5);
        plan.setDownloadMSISDN(msisdn);
        // 86400000 ms is one day. The L keeps the product long: 30 × 86,400,000 = 2,592,000,000,
        // beyond int's 2,147,483,647.
        plan.setExpireDate(new Date(System.currentTimeMillis() + 86400000L * 30));
        plan.setPurchaseDate(new Date());
        plan.setDownloaded(downloaded);
        plan.setPlanDataStatus(status);
        plan.setupCompositePrimaryKey();
        Realm realm = BaseApplication.getAppDatabase();
        realm.beginTransaction();
        realm.insertOrUpdate(plan);
        realm.commitTransaction();
    }

    /**
     * Realm objects change only inside a write transaction, so the status is set between begin and
     * commit.
     */
    private static void setStatus(String tranNo, int status) {
        Realm realm = BaseApplication.getAppDatabase();
        realm.beginTransaction();
        PlanData.getPlanData(tranNo).setPlanDataStatus(status);
        realm.commitTransaction();
    }
}
