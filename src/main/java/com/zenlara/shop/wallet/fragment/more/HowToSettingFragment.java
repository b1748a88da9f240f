package com.zenlara.shop.wallet.fragment.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenlara.shop.wallet.R;
import com.zenlara.shop.wallet.view.CustomWebView;
import com.zenlara.shop.wallet.view.HisBrowseWebViewClient;

/**
 * 設定方法のページを WebView で表示する画面.<br>
 */
public class HowToSettingFragment extends Fragment {
    private static final String CLASS_NAME = "HowToSettingFragment";
    public static final String TAG = CLASS_NAME;

    private static final String KEY_URL = "KEY_URL";

    public HowToSettingFragment() {
        // Required empty public constructor
    }

    /**
     * 表示するページを指定して作成する.
     * @param url ページの URL
     * @return 新しい HowToSettingFragment
     */
    public static HowToSettingFragment newInstance(String url) {
        // Build the fragment only through here: onCreateView reads the URL from the arguments,
        // which are null when the public constructor is used directly. The system restores these
        // arguments when it recreates the fragment.
        HowToSettingFragment fragment = new HowToSettingFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_how_to_setting, container, false);
        CustomWebView webView = (CustomWebView) view.findViewById(R.id.webView);
        // hisbrowse links on the page open in the external browser.
        webView.setWebViewClient(new HisBrowseWebViewClient());
        webView.loadUrl(getArguments().getString(KEY_URL));
        return view;
    }
}
