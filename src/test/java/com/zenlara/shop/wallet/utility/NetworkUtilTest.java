package com.zenlara.shop.wallet.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Build;
import android.os.LocaleList;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.Locale;

/**
 * NetworkUtil's helpers: the address check, the User-Agent and Accept-Language headers, the
 * values handed to the page's script, and the offline dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    @Test
    public void emailAddressRule() {
        assertTrue(NetworkUtil.isValidEmailAddress("taro.yamada+shop.1@mail.example.jp"));
        assertTrue(NetworkUtil.isValidEmailAddress("a_b-c@x-y.co"));
        // Rejected here: an empty local part, no dot in the domain, a one-letter last label, two
        // dots in a row, a space and a trailing dot.
        for (String bad : new String[]{"@example.jp", "taro@example", "taro@example.j",
                "taro..y@example.jp", "ta ro@example.jp", "taro@example.jp."}) {
            assertFalse(bad, NetworkUtil.isValidEmailAddress(bad));
        }
    }

    @Test
    public void customUserAgentAppendsEscapedAppFields() {
        ShadowBuild.setManufacturer("Acme Co");
        ShadowBuild.setModel("X/1");
        // Spaces in the release become '_'. The manufacturer and model are joined with ' ' turned
        // to '_' and '/' turned to '-': "Acme Co" and "X/1" give "Acme_CoX-1".
        String fields = "OsType/Android OsVersion/" + Build.VERSION.RELEASE.replace(' ', '_')
                + " ClientAppVersion/1.12 Model/Acme_CoX-1";
        assertEquals("Mozilla/5.0 (Linux) " + fields, NetworkUtil.getCustomUserAgent("Mozilla/5.0 (Linux)"));
        // With no original agent, only the fields come back, with no leading space.
        assertEquals(fields, NetworkUtil.getCustomUserAgent(null));
    }

    @Test
    public void acceptLanguagesFollowLocaleOrder() {
        LocaleList saved = LocaleList.getDefault();
        // Weights drop by 0.1 per locale in list order, so the first gets 1.0 and the second 0.9.
        LocaleList.setDefault(new LocaleList(Locale.JAPAN, Locale.US));
        try {
            assertEquals("ja-JP;q=1.0,en-US;q=0.9", NetworkUtil.getAcceptLanguages());
        } finally {
            LocaleList.setDefault(saved);
        }
    }

    @Test
    public void userInfoIsEscapedForTheScript() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        WebView webView = new WebView(activity);
        // Quote, backslash, CR and LF are escaped so that each value stays one single-quoted
        // string in the script call.
        NetworkUtil.setUserInfo(webView, "a'b", "c\\d", "e\r\nf");
        assertEquals("setUserInfo('a\\'b','c\\\\d','e\\r\\nf');", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void offlineShowsConnectivityDialog() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // Online, the check returns true. With no active network it returns false and queues the
        // connectivity dialog, which appears once the main looper runs.
        assertTrue(NetworkUtil.checkConnectivityAndAlert(activity, 1));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtil.isOnline(activity));
        assertFalse(NetworkUtil.checkConnectivityAndAlert(activity, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(NetworkUtil.TAG_DIALOG_CONNECTIVITY));
    }
}
