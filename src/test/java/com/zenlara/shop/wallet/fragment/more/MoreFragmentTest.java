package com.zenlara.shop.wallet.fragment.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.zenlara.shop.wallet.BaseApplication;
import com.zenlara.shop.wallet.R;
import com.zenlara.shop.wallet.activity.LoginActivity;
import com.zenlara.shop.wallet.activity.MainActivity;
import com.zenlara.shop.wallet.activity.SplashActivity;
import com.zenlara.shop.wallet.host.Host;
import com.zenlara.shop.wallet.utility.AccountUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import standin.JciProxyServer;

/**
 * The support page (job 10: data handed to the page, its links) and the SIM access method choice
 * with the app restart (job 11).
 */
@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    /**
     * Written to preferences before the activity starts; the setSimInfo and setUserInfo scripts
     * below must carry exactly this value.
     */
    private static final String MASTER_ID = "0123456789ABCDEF0123";

    private JciProxyServer mServer;
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private WebView mWebView;
    private WebViewClient mClient;

    @Before
    public void setUp() {
        mServer = Host.setUp();
        // commit() writes at once, so the id is stored before MainActivity is built on the next
        // line.
        BaseApplication.getAppEditor().putString("MASTER_ID", MASTER_ID).commit();
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        mActivity.openTab(MainActivity.TAB_MORE);
        mWebView = (WebView) mActivity.getSupportFragmentManager().findFragmentByTag(MoreFragment.TAG)
                .getView().findViewById(R.id.webView);
        // The client is taken from the shadow so tests can call shouldOverrideUrlLoading and
        // onPageFinished on it directly.
        mClient = shadowOf(mWebView).getWebViewClient();
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
        mServer.stop();
    }

    /**
     * Returns the pending script and answers its callback with "null", which lets the next script
     * in the chain be evaluated. Each call therefore yields one script, in order.
     */
    private String answerScript() {
        String script = shadowOf(mWebView).getLastEvaluatedJavascript();
        shadowOf(mWebView).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        return script;
    }

    /**
     * Null when nothing was started, so a test can assert that a link opened no screen.
     */
    private Intent nextStarted() {
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    @Test
    public void pageGetsSimThenUserThenVersionInfo() {
        AccountUtil.saveAccount(mActivity, "taro@example.com", "secret");
        assertEquals("file:///android_asset/Offline/docs/HMhaSupportTop.html",
                shadowOf(mWebView).getLastLoadedUrl());

        // Finishing the load, opening the tab again and idling the main looper together lead to
        // the scripts checked below.
        shadowOf(mWebView).performSuccessfulPageLoadClientCallbacks();
        mActivity.openTab(MainActivity.TAB_MORE);
        shadowOf(Looper.getMainLooper()).idle();

        // The order is fixed: SIM, then user, then version. Each call answers the previous script
        // before the next one is read.
        assertEquals("setSimInfo(\"" + MASTER_ID + "\");", answerScript());
        assertEquals("setUserInfo(\"taro@example.com\", null, null);", answerScript());
        assertEquals("setVersionInfo('1.12');", answerScript());
    }

    @Test
    public void pageLinks() {
        // The agreement link: CustomWebChromeClientTest (job 12).
        Context context = mActivity;
        // hisbrowse links open in the external browser without the prefix.
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "hisbrowsehttps://shop.example/faq?q=1"));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://shop.example/faq?q=1"), browser.getData());

        // Logged out, the user info link asks for a login; logged in, it hands the user to the page.
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "rmappsetuserinfo:"));
        // Logged out, the login is started for a result with request code 2.
        ShadowActivity.IntentForResult login = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(2, login.requestCode);
        AccountUtil.saveAccount(context, "taro@example.com", "secret");
        // A page reached by a link from elsewhere gets nothing, neither on the link nor when it loads.
        mWebView.loadUrl("https://other.example/");
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "rmappsetuserinfo:"));
        mClient.onPageFinished(mWebView, "https://other.example/");
        assertNull(shadowOf(mWebView).getLastEvaluatedJavascript());
        mWebView.loadUrl("file:///android_asset/Offline/docs/HMhaSupportTop.html");
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "rmappsetuserinfo:"));
        // On the support page the link answers at once with master id, account and platform, in a
        // single-quoted form unlike the setUserInfo call sent on load.
        assertEquals("setUserInfo('" + MASTER_ID + "','taro@example.com','Android');",
                shadowOf(mWebView).getLastEvaluatedJavascript());
        assertNull(nextStarted());

        // Logout forgets the account and shows the login.
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "hislogout:"));
        assertNull(AccountUtil.getAccount(context));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Other app schemes are swallowed; plain pages load in the WebView.
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "rmappunknown:"));
        // False leaves the page to the WebView itself.
        assertFalse(mClient.shouldOverrideUrlLoading(mWebView, "https://shop.example/support"));
        assertNull(nextStarted());
    }

    private AlertDialog openSimApiChoice() {
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "rmappsimapiselect:"));
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void simAccessMethodChoiceRestartsAppWithOnlyThatChannel() {
        AlarmManager alarms = mActivity.getSystemService(AlarmManager.class);
        int pid = android.os.Process.myPid();

        // Choosing the current method (automatic, marked) changes nothing.
        AlertDialog dialog = openSimApiChoice();
        // The current method carries the marker string in front of its label; entry 0 is
        // automatic.
        assertEquals(mActivity.getString(R.string.sim_api_current_marker) + mActivity.getString(R.string.sim_api_auto),
                dialog.getListView().getAdapter().getItem(0).toString());
        choose(dialog, 0);
        // A condition that is never true runs the app for the full 2.5 s, so a delayed restart
        // would have had time to fire.
        Host.runUntil(() -> false, 2500);
        // Automatic is kept by leaving the key absent, not by storing a value.
        assertFalse(BaseApplication.getAppPreferences().contains("SIM_API_METHOD"));
        assertNull(alarms.getNextAlarmClock());
        assertFalse(ShadowProcess.wasKilled(pid));

        // The phone book method (last entry) is stored and the app restarts through an alarm.
        choose(openSimApiChoice(), 4);
        // Position 4 is stored as 3, so stored values are not list positions.
        assertEquals(3, BaseApplication.getAppPreferences().getInt("SIM_API_METHOD", -1));
        Host.runUntil(() -> false, 2500);
        // The restart is an alarm clock whose show intent opens SplashActivity; the activity
        // finishes and the process is killed.
        AlarmManager.AlarmClockInfo alarm = alarms.getNextAlarmClock();
        assertNotNull(alarm);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(alarm.getShowIntent()).getSavedIntent().getComponent().getClassName());
        assertTrue(mActivity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(pid));

        // The restarted app tries only the contacts channel, which this card does not answer,
        // though the Open Mobile API service that reaches it is installed.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Permissions are allowed so the splash goes on to start the main screen.
        Host.answerPermissions(splash, true);
        assertNotNull(Host.runUntilStarted(splash, 60000));
        // Only the stored channel is tried, with no fallback to others, so no channel is
        // available.
        assertFalse(BaseApplication.getInstance().getSimChannelApi().isSupported());
        // The id set in setUp is replaced by an empty string rather than removed.
        assertEquals("", BaseApplication.getAppPreferences().getString("MASTER_ID", null));
    }
}
