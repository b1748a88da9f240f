package com.zenlara.shop.wallet.fragment.simswitch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanbemex.duosim3.SimChannelApi;
import com.zenlara.shop.wallet.BaseApplication;
import com.zenlara.shop.wallet.R;
import com.zenlara.shop.wallet.activity.MainActivity;
import com.zenlara.shop.wallet.activity.SplashActivity;
import com.zenlara.shop.wallet.fragment.purchase.BuyFragment;
import com.zenlara.shop.wallet.host.Host;
import com.zenlara.shop.wallet.jciproxyapi.Request.DIReq;
import com.zenlara.shop.wallet.jciproxyapi.Response.DIRes;


import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


import standin.JciProxyServer;

/**
 * The app as its user has it after the start (as StartApp runs it: splash, permissions allowed,
 * card activated, MainActivity shown), with helpers that drive the store page and the plan list.
 * Tests call {@link #close()} in @After so the next test's fragments can be attached again.
 */
public final class StartedApp {

    public final JciProxyServer mServer;
    public MainActivity mActivity;
    private final ActivityController<SplashActivity> mSplash;
    private final ActivityController<MainActivity> mMain;

    public StartedApp() {
        mServer = Host.setUp();
        // Started with the launcher intent, as from the home screen.
        mSplash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Host.answerPermissions(mSplash.get(), true);
        // The splash decides what starts next. Its intent, waited for up to 60 s, is the one
        // MainActivity is built from, so its extras reach the main screen.
        Intent main = Host.runUntilStarted(mSplash.get(), 60000);
        assertNotNull(main);
        mMain = Robolectric.buildActivity(MainActivity.class, main).setup();
        mActivity = mMain.get();
    }

    public void close() {
        mMain.pause().stop().destroy();
        mServer.stop();
    }

    /**
     * Runs until the splash, still the SIM channel's listener, starts the main screen again once the
     * card is back, and hands that intent to the running one as the phone does for a singleTask activity.
     */
    public void awaitMainStartedAgain() {
        Intent main = Host.runUntilStarted(mSplash.get(), 60000);
        assertNotNull(main);
        mMain.newIntent(main);
    }

    /** The main screen is closed and made again, as on a rotation. */
    public void recreate() {
        Host.recreate(mMain);
        // recreate gives a new activity instance, so views found through the old mActivity are no
        // longer shown.
        mActivity = mMain.get();
    }

    public static String pref(String key) {
        // A missing key reads as an empty string, not null.
        return BaseApplication.getAppPreferences().getString(key, "");
    }

    public static SimChannelApi api() {
        return BaseApplication.getInstance().getSimChannelApi();
    }

    /** The home tab's store page loads and its getPurchaseResult() answers this value. */
    public void storePageAnswers(String purchaseResult) {
        WebView webView = (WebView) mActivity.findViewById(R.id.webView);
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        mActivity.openTab(MainActivity.TAB_HOME);
        // The 300 ms let the tab open and the page's getPurchaseResult() script be evaluated.
        // Without them there is no callback to answer yet.
        Host.runUntil(() -> false, 300);
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(purchaseResult);
    }

    /** The store page reports a purchase of the product. */
    public void storePageReportsPurchase(String productId, int days) {
        storePageAnswers(purchase(productId, days));
    }

    /** The page's getPurchaseResult() answer for a purchase of the product. */
    public static String purchase(String productId, int days) {
        // purchase("ASIA", 7) gives "{\"productID\":\"ASIA\",\"purchaseDays\":7}", outer quotes
        // included: a JSON string, as evaluateJavascript hands a string result to its callback.
        return "\"{\\\"productID\\\":\\\"" + productId + "\\\",\\\"purchaseDays\\\":" + days + "}\"";
    }

    /** The store page finishes loading again (a reload or a subframe) and answers this value. */
    public void storePageFinishesAgain(String purchaseResult) {
        WebView webView = (WebView) mActivity.findViewById(R.id.webView);
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        // Unlike storePageAnswers, there is no tab switch or wait; the script evaluated by this
        // load is answered at once.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue(purchaseResult);
    }

    public BuyFragment buyFragment() {
        return (BuyFragment) mActivity.getSupportFragmentManager().findFragmentByTag(BuyFragment.TAG);
    }

    /** Runs until the download screen has closed and the plan list is reloaded. */
    public void awaitDownloadClosedAndListReloaded() {
        // Both must hold: the download screen is gone and the loading indicator is hidden again
        // after the list reload.
        assertTrue(Host.runUntil(() -> buyFragment() == null && idle(), 60000));
    }

    public boolean idle() {
        // Idle means the loading indicator is not visible.
        return mActivity.findViewById(R.id.indicator_view).getVisibility() != View.VISIBLE;
    }

    /** Issues a download (DI) the way an interrupted purchase left it: the SIM never written. */
    public DIRes issueDownload(String productId, int days) {
        // Recorded as paid first so the server accepts the DI. Only the response is kept, so the
        // SIM stays unwritten.
        mServer.recordPurchase(pref("MASTER_ID"), productId, days);
        // The one-element array lets the listener lambda hand back the response.
        DIRes[] res = new DIRes[1];
        BaseApplication.getRequestQueue().add(new DIReq(pref("MASTER_ID"), pref("SUBSCRIBER_ID"), productId, days,
                r -> res[0] = r, null));
        assertTrue(Host.runUntil(() -> res[0] != null, 20000));
        return res[0];
    }

    public void openSwitch() {
        mActivity.openTab(MainActivity.TAB_SWITCH);
    }

    /** Taps the view and lets the app run: ButterKnife drops a tap until the looper has run after the last one. */
    public static void tap(View view) {
        view.performClick();
        Host.runUntil(() -> false, 200);
    }

    /** Taps the reload button of the plan list and runs until the reload is done. */
    public void reload() {
        tap(mActivity.findViewById(R.id.bt_reload));
        assertTrue(Host.runUntil(this::idle, 60000));
    }

    /** The shown plan row of the product, or null. */
    public View row(String productName) {
        RecyclerView list = (RecyclerView) mActivity.findViewById(R.id.recyclerView);
        // Lets pending adapter updates run before the list is read.
        Host.runUntil(() -> false, 200);
        if (list.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Without a layout pass the RecyclerView has no child rows. Only rows that fit 1080x1920
        // are searched.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (productName.equals(text(row, R.id.tv_product_name))) {
                return row;
            }
        }
        return null;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static Dialog latestDialog() {
        // Runs 200 ms so a dialog posted by the last action is showing.
        Host.runUntil(() -> false, 200);
        return ShadowDialog.getLatestDialog();
    }

    public static String dialogMessage() {
        Dialog dialog = latestDialog();
        // Null when no dialog is showing or it has no message view.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Runs until the app has switched the card to the slot (it saves the slot, then resets the SIM
     * at once) and the SIM channel has connected again.
     */
    public static void awaitSwitched(int slot) {
        assertTrue(Host.runUntil(() -> BaseApplication.getAppPreferences().getInt("SELECTED_SLOT", 0) == slot, 10000));
        // The saved slot alone does not show the reset is over; the channel answering again does.
        assertTrue(Host.runUntil(() -> api().isSupported(), 30000));
    }
}
