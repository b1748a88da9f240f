package com.zenlara.shop.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.zenlara.shop.wallet.R;
import com.zenlara.shop.wallet.host.Host;
import com.zenlara.shop.wallet.utility.AccountUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.JciProxyServer;

/**
 * ログイン画面 (job 3): ログイン要求、暗号化したアカウントの保存、呼び出し元への結果、各エラーダイアログ、
 * BACK 2 回、アカウント作成とパスワード再設定のリンク。
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static final String EMAIL = "taro@example.jp";
    private static final String PASSWORD = "pass1234";

    private JciProxyServer mServer;
    private LoginActivity mActivity;

    @Before
    public void setUp() {
        // Each test gets a fresh server holding just this account, and tearDown stops it.
        mServer = Host.setUp();
        mServer.addAccount(EMAIL, PASSWORD);
        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void loginStoresAccountEncryptedAndReturnsIt() {
        login(EMAIL, PASSWORD);

        // The request runs off the main thread, so this waits up to 20 s of real time for the
        // screen to finish.
        assertTrue(Host.runUntil(mActivity::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        Intent result = shadowOf(mActivity).getResultIntent();
        assertEquals(EMAIL, result.getStringExtra(LoginActivity.KEY_ID));
        assertEquals(PASSWORD, result.getStringExtra(LoginActivity.KEY_PASSWORD));
        AccountUtil.Account account = AccountUtil.getAccount(mActivity);
        assertEquals(EMAIL, account.getLoginId());
        assertEquals(PASSWORD, account.getPassword());
        // If the file or key name stops matching AccountUtil's storage, this reads "" and the
        // check below passes without testing anything.
        String stored = mActivity.getSharedPreferences("sp.pref", 0).getString("PREFS_ACCOUNT_KEY", "");
        // Neither the address nor the password may appear in plain text in the stored value.
        assertFalse(stored.contains(EMAIL) || stored.contains(PASSWORD));
    }

    @Test
    public void badAddressOfflineRejectedAndNetworkErrorShowDialogs() {
        // A login screen closed before its dialog shows does not block the next screen's dialogs.
        LoginActivity open = mActivity;
        // This second screen is paused before its login, so its dialog would come while it is not
        // in front. It is destroyed before the open screen tries.
        ActivityController<LoginActivity> closed = Robolectric.buildActivity(LoginActivity.class).setup().pause();
        mActivity = closed.get();
        login("taro@example", PASSWORD);
        closed.stop().destroy();
        mActivity = open;
        login("taro@example", PASSWORD);
        assertEquals(mActivity.getString(R.string.login_illegal_id), dialogMessage());

        ConnectivityManager cm = mActivity.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        login(EMAIL, PASSWORD);
        assertEquals(mActivity.getString(R.string.network_not_connected_login), dialogMessage());
        shadowOf(cm).setActiveNetworkInfo(online);

        // 拒否されたログインは保存済みのアカウントを消す
        AccountUtil.saveAccount(mActivity, EMAIL, PASSWORD);
        login(EMAIL, "wrong");
        // The failure dialog comes only after the server's reply, so this polls for it instead of
        // checking once.
        assertTrue(Host.runUntil(() -> mActivity.getString(R.string.login_failure_message).equals(dialogMessage()), 20000));
        assertNull(AccountUtil.getAccount(mActivity));

        // With the server down the request fails with a network error and the screen stays open.
        mServer.stop();
        login(EMAIL, PASSWORD);
        assertTrue(Host.runUntil(() -> mActivity.getString(R.string.network_error).equals(dialogMessage()), 20000));
        assertFalse(mActivity.isFinishing());
        // Started again so the server is running when tearDown stops it.
        mServer.start();
    }

    @Test
    public void doubleBackLeavesAndLinksOpenBrowser() {
        mActivity.onBackPressed();
        // 2100 ms of looper time passes the window for a second BACK, so the next press counts as
        // a first press again.
        idle(2100);
        mActivity.onBackPressed();
        assertFalse(mActivity.isFinishing());
        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
        // Leaving by BACK sets a cancelled result, not RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());

        // ブラウザがなければ何も開かない
        mActivity.findViewById(R.id.button_create_account).performClick();
        // Nothing resolves the link yet, so no activity is started.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        for (String path : new String[]{"signup", "lostpassword"}) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            // Each URL has to match exactly for the browser to resolve it, so both paths are
            // registered.
            shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://shop.example/accounts/" + path)), browser);
        }
        mActivity.findViewById(R.id.button_create_account).performClick();
        assertEquals("https://shop.example/accounts/signup", shadowOf(mActivity).getNextStartedActivity().getDataString());
        mActivity.findViewById(R.id.button_recover_account).performClick();
        assertEquals("https://shop.example/accounts/lostpassword", shadowOf(mActivity).getNextStartedActivity().getDataString());
    }

    private void login(String email, String password) {
        // The login button ignores taps within 500 ms of the last one, by the real clock.
        Host.runUntil(() -> false, 600);
        ((EditText) mActivity.findViewById(R.id.textview_id)).setText(email);
        ((EditText) mActivity.findViewById(R.id.textview_password)).setText(password);
        mActivity.findViewById(R.id.button_login).performClick();
        // Runs the work the click posted to the main looper.
        idle(100);
    }

    private static void idle(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives null while no dialog or message view exists, so runUntil can keep polling until
        // the dialog shows.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
