package com.zenlara.shop.wallet;

import android.Manifest;
import android.content.Context;

/**
 * アプリ共通の定数.
 */
public final class Const {
    /** 本番の JCI プロキシ API の URL. */
    private static final String DEFAULT_URL_JCI_PROXY_API = "https://shop.example/jciproxyapi/";
    /** 本番の購入ページの URL. */
    private static final String DEFAULT_URL_PURCHASE = "https://shop.example/purchase/";

    /**
     * 起動時に要求する実行時パーミッション (電話の状態、SMS、連絡先).
     */
    public static final String[] APP_REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_SMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
    };

    /**
     * SIM アクセス方式の名前の文字列 ID. 位置 - 1 が SIM_API_METHOD の値 (-1: 自動、0〜3: CardManager の
     * STEP_OMA, STEP_UICC, STEP_SMS, STEP_CONTACTS).
     */
    public static final int[] SIM_API_SELECTION = {
            R.string.sim_api_auto,
            R.string.sim_api_open_mobile,
            R.string.sim_api_uicc,
            R.string.sim_api_sms,
            R.string.sim_api_phonebook,
    };

    private Const() {
    }

    /**
     * JCI プロキシ API の URL ('/' で終わる). システムプロパティ wallet.jci_proxy_api_url で変更できる.
     * @return URL
     */
    public static String URL_JCI_PROXY_API() {
        // Without the property, this is the production URL. An override must also end with '/'.
        return System.getProperty("wallet.jci_proxy_api_url", DEFAULT_URL_JCI_PROXY_API);
    }

    /**
     * 購入ページの URL. システムプロパティ wallet.purchase_url で変更できる.
     * @return URL
     */
    public static String URL_PURCHASE() {
        return System.getProperty("wallet.purchase_url", DEFAULT_URL_PURCHASE);
    }

    /**
     * 本番環境かどうか.
     * @return JCI プロキシ API が本番の URL のとき true
     */
    public static boolean isProduct() {
        // Plain string equality, so an override that differs only by case or a missing '/' counts
        // as not production.
        return DEFAULT_URL_JCI_PROXY_API.equals(URL_JCI_PROXY_API());
    }

    /**
     * 開発用のトースト. 本番環境 ({@link #isProduct()}) では表示しない.
     */
    public static final class Toast {

        private Toast() {
        }

        /**
         * アプリケーションコンテキストで短く表示する.
         * @param text 文言
         */
        public static void show(String text) {
            // Needs BaseApplication.onCreate to have run, since the context comes from
            // getInstance.
            make(BaseApplication.getInstance(), text, android.widget.Toast.LENGTH_SHORT);
        }

        /**
         * 短く表示する.
         * @param context コンテキスト (null のときはアプリケーションコンテキスト)
         * @param text 文言
         */
        public static void showShort(Context context, String text) {
            make(context, text, android.widget.Toast.LENGTH_SHORT);
        }

        /**
         * 長く表示する.
         * @param context コンテキスト (null のときはアプリケーションコンテキスト)
         * @param text 文言
         */
        public static void showLong(Context context, String text) {
            make(context, text, android.widget.Toast.LENGTH_LONG);
        }

        private static void make(Context context, String text, int duration) {
            // Checked on every call, so changing the system property at run time changes the
            // outcome.
            if (isProduct()) {
                return;
            }
            // Fragments pass getContext()/getActivity(), which is null once they are detached.
            Context target = (context != null) ? context : BaseApplication.getInstance();
            // Toast.makeText needs a thread with a Looper, so call these from the main thread.
            android.widget.Toast.makeText(target, text, duration).show();
        }
    }
}
