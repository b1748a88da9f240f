package com.zenlara.shop.wallet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.webkit.WebSettings;

import com.zenlara.shop.wallet.R;
import com.zenlara.shop.wallet.utility.NetworkUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * CustomWebView as a layout inflates it: scripts on, page fitted to the width, the app's fields
 * appended once to the original User-Agent.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomWebViewTest {

    @Test
    public void inflatedViewIsSetUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // This is read before inflating, so the result can be compared with the untouched agent.
        String original = WebSettings.getDefaultUserAgent(activity);
        CustomWebView view = (CustomWebView) LayoutInflater.from(activity)
                .inflate(R.layout.fragment_how_to_setting, null);
        WebSettings settings = view.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getUseWideViewPort());
        assertTrue(settings.getLoadWithOverviewMode());
        // It must equal exactly one extension of the original agent, so the fields are not
        // appended on top of an already extended agent.
        assertEquals(NetworkUtil.getCustomUserAgent(original), settings.getUserAgentString());
    }
}
