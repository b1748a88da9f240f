/*
 * A WebView that configures itself identically in all three constructors: JavaScript enabled, the
 * page laid out at its viewport width and zoomed out to fit the view, and the default User-Agent
 * extended with the app fields from NetworkUtil.getCustomUserAgent.
 */
package com.zenlara.shop.wallet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.zenlara.shop.wallet.utility.NetworkUtil;

public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
        setup();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * 初期化を行う
     */
    private void setup() {

        // JavaScriptを有効にする
        getSettings().setJavaScriptEnabled(true);

        // Wide viewport makes the page use its own viewport width, and overview mode zooms out so
        // that content fits the view's width.
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);

        // User-Agentを変更する
        changeUserAgent();
    }

    /**
     * User-Agentを変更する。
     * 元々のUser-Agentの末尾に空白区切りでアプリ側の情報を付与する。
     */
    private void changeUserAgent() {

        // Reading the current agent first keeps the WebView's own string as the prefix, so servers
        // still see the usual browser agent ahead of the app fields.
        String originalUa = getSettings().getUserAgentString();
        String customUa = NetworkUtil.getCustomUserAgent(originalUa);
        getSettings().setUserAgentString(customUa);
    }
}
