package com.zenlara.shop.wallet.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenlara.shop.wallet.R;
import com.zenlara.shop.wallet.activity.MainActivity;
import com.zenlara.shop.wallet.fragment.more.MoreFragment;
import com.zenlara.shop.wallet.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import standin.JciProxyServer;

/**
 * Web page dialogs and new-window links (job 13) and the agreement PDF (job 12), on the support
 * page's WebView as the page would call its chrome client.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomWebChromeClientTest {

    private JciProxyServer mServer;
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private WebView mWebView;
    private WebChromeClient mClient;

    @Before
    public void setUp() {
        // Host.setUp returns a server, which tearDown stops only after the activity has been
        // destroyed.
        mServer = Host.setUp();
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // The support page's WebView sits in the more tab's fragment, and its chrome client is the
        // one tested.
        mActivity.openTab(MainActivity.TAB_MORE);
        mWebView = (WebView) mActivity.getSupportFragmentManager().findFragmentByTag(MoreFragment.TAG)
                .getView().findViewById(R.id.webView);
        mClient = shadowOf(mWebView).getWebChromeClient();
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
        mServer.stop();
    }

    /**
     * Checks the page's dialog text, presses the button and returns the page's answer: true for
     * confirm, false for cancel (Robolectric records a cancel without calling back).
     */
    private static boolean answer(String expectedMessage, int button, JsResult result, boolean[] confirmed) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(expectedMessage, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Before the click the page must have no answer yet. After the click exactly one of
        // confirm and cancel has happened, hence the XOR.
        assertFalse(confirmed[0] || shadowOf(result).wasCancelled());
        dialog.getButton(button).performClick();
        // The button's handler runs through the main looper, so the looper is idled before the
        // result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0] ^ shadowOf(result).wasCancelled());
        return confirmed[0];
    }

    private boolean indicatorShown() {
        return mActivity.findViewById(R.id.indicator_view).getVisibility() == android.view.View.VISIBLE;
    }

    @Test
    public void alertConfirmAndPurchaseConfirm() {
        String url = "file:///android_asset/Offline/docs/HMhaSupportTop.html";
        boolean[] confirmed = new boolean[1];
        // The receiver stores the page's answer. A cancel leaves confirmed false and shows only
        // through wasCancelled.
        JsResult.ResultReceiver page = r -> confirmed[0] = r.getResult();

        // The indicator is shown first so the test can see that an alert hides it.
        MainActivity.showIndicator();
        JsResult alert = new JsResult(page);
        assertTrue(mClient.onJsAlert(mWebView, url, "通信に失敗しました", alert));
        assertFalse(indicatorShown());
        assertTrue(answer("通信に失敗しました", AlertDialog.BUTTON_POSITIVE, alert, confirmed));

        // This is reset because the same receiver and array serve every dialog.
        confirmed[0] = false;
        JsResult confirm = new JsResult(page);
        assertTrue(mClient.onJsConfirm(mWebView, url, "削除しますか？", confirm));
        assertFalse(answer("削除しますか？", AlertDialog.BUTTON_NEGATIVE, confirm, confirmed));
        assertFalse(indicatorShown());

        // A confirm starting with "confirmation" is the purchase one: "yes" shows the indicator.
        JsResult purchase = new JsResult(page);
        assertTrue(mClient.onJsConfirm(mWebView, url, "confirmation購入しますか？", purchase));
        // The "confirmation" prefix is stripped from the text the dialog shows.
        assertTrue(answer("購入しますか？", AlertDialog.BUTTON_POSITIVE, purchase, confirmed));
        assertTrue(indicatorShown());
    }

    private boolean openWindow(String link) {
        // onCreateWindow reads the link from the WebView's hit test, so the test sets a tapped
        // anchor first. Returning false means no window is created.
        shadowOf(mWebView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
        return mClient.onCreateWindow(mWebView, false, true, null);
    }

    @Test
    public void newWindowLinksOpenInBrowser() {
        // The "hisbrowse" prefix is dropped and the rest of the link opens in the browser.
        assertFalse(openWindow("hisbrowsehttps://shop.example/guide"));
        assertEquals(Uri.parse("https://shop.example/guide"), shadowOf(mActivity).getNextStartedActivity().getData());

        assertFalse(openWindow("https://shop.example/news"));
        Intent browser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://shop.example/news"), browser.getData());

        // A window a script opens without a tapped link has no URL and opens nothing.
        assertFalse(openWindow(null));
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    /**
     * The only test that opens the PDF: the support library's FileProvider caches its path roots
     * in a static map, so a second test in the same JVM (with a new cache folder) would fail.
     */
    @Test
    public void agreementPdfAsksStoragePermissionThenOpensCopy() throws IOException {
        // Without the storage permission the PDF does not open. Only the permission request
        // starts.
        assertFalse(openWindow("https://shop.example/docs/agreement.pdf"));
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Robolectric records the permission request as a started activity with this action.
        // Taking it off the list shows that nothing else started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(mActivity).getNextStartedActivity().getAction());
        assertNull(shadowOf(mActivity).getNextStartedActivity());

        // Granting the permission carries on the pending open. The raw PDF is copied to
        // cache/pdf_doc and handed out through the FileProvider with read access.
        Host.answerPermissions(mActivity, true);
        Intent viewer = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals("content", viewer.getData().getScheme());
        assertEquals("com.zenlara.shop.wallet.fileprovider", viewer.getData().getAuthority());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File copy = new File(new File(mActivity.getCacheDir(), "pdf_doc"), "agreement.pdf");
        try (InputStream raw = mActivity.getResources().openRawResource(R.raw.agreement)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }

        // With the permission held, the viewer opens at once; the support page's own agreement
        // link opens it too.
        assertFalse(openWindow("https://shop.example/docs/agreement.pdf"));
        assertEquals(viewer.getData(), shadowOf(mActivity).getNextStartedActivity().getData());
        // True means the WebView does not load the PDF link itself.
        assertTrue(shadowOf(mWebView).getWebViewClient()
                .shouldOverrideUrlLoading(mWebView, "https://shop.example/docs/agreement.pdf"));
        assertEquals(viewer.getData(), shadowOf(mActivity).getNextStartedActivity().getData());
    }
}
