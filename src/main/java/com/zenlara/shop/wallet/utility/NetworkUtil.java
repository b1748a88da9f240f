/*
 * Gathers the app's network helpers: a connectivity check with an optional alert dialog, the
 * User-Agent and Accept-Language strings sent by web views, email-format validation, a JavaScript
 * call that hands user values to a loaded page, and a login request. The User-Agent is built from
 * fields of the form key/value separated by spaces, and escape keeps each value from containing
 * either delimiter. executeLogin only queues a Volley request on the application's shared queue
 * and returns; the outcome arrives later through the LoginListener callbacks. Every member is
 * static and the class keeps only constant fields.
 */
package com.zenlara.shop.wallet.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.LocaleList;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlara.shop.wallet.BaseApplication;
import com.zenlara.shop.wallet.fragment.dialog.ConnectivityAlertDialogFragment;
import com.zenlara.shop.wallet.jciproxyapi.Request.AuthAccountIdReq;
import com.zenlara.shop.wallet.jciproxyapi.Response.AuthAccountIdRes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class NetworkUtil {

    private static final String CLASS_NAME = "NetworkUtil";
    private static final String EMAILADDRESS_VALIDATION = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*" +
        "(\\+(\\.|)[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*){0,1}@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*" +
        "((\\.[A-Za-z]{2,}){1}$)";

    /**
     * "/" joins each User-Agent key to its value and " " separates the fields; escape rewrites
     * both characters inside values so the fields stay unambiguous.
     */
    private static final String FIELD_DELIMITER = "/";
    private static final String ITEM_DELIMITER = " ";
    private static final String KEY_CLIENT_APP_VERSION = "ClientAppVersion";
    private static final String KEY_MODEL = "Model";
    private static final String KEY_OS_TYPE = "OsType";
    private static final String KEY_OS_VERSION = "OsVersion";
    /**
     * Public, and used as the fragment tag when checkConnectivityAndAlert shows the alert dialog.
     */
    public static final String TAG_DIALOG_CONNECTIVITY = "TAG_DIALOG_CONNECTIVITY";
    private static final String VALUE_OS_TYPE = "Android";

    /**
     * インターネット接続されているかを示す。
     *
     * @param context コンテキスト
     * @return 接続されている場合はtrue、それ以外はfalse
     */

    public static boolean isOnline(@Nullable Context context) {

        // Stays false unless every step succeeds: a null context, a missing ConnectivityManager or
        // no active network all report offline.
        boolean isOnline = false;

        if (context != null) {
            ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                // An active network that is not yet connected, for example one still connecting,
                // also counts as offline.
                if (ni != null && ni.isConnected()) {
                    isOnline = true;
                }
            }
        }

        return isOnline;
    }

    /**
     * カスタムUser-Agentを取得する。
     * 元々のUser-Agentの末尾に空白区切りでアプリ側の情報を付与する。
     *
     * @param originalUserAgent 元々のUser-Agent。
     * @return カスタムUser-Agent。
     */
    @NonNull
    public static String getCustomUserAgent(@Nullable String originalUserAgent) {

        // The original agent, when given, comes first and the four app fields follow in fixed
        // order; a null original yields only the app fields. For example "Mozilla/5.0 (Linux;
        // Android 8.0)" becomes that text followed by " OsType/Android OsVersion/8.0
        // ClientAppVersion/1.12 Model/..." .
        List<String> userAgentList = new ArrayList<>();

        if (originalUserAgent != null) {

            userAgentList.add(originalUserAgent);
        }

        userAgentList.add(KEY_OS_TYPE + FIELD_DELIMITER + escape(VALUE_OS_TYPE));
        userAgentList.add(KEY_OS_VERSION + FIELD_DELIMITER + escape(Build.VERSION.RELEASE));
        userAgentList.add(KEY_CLIENT_APP_VERSION + FIELD_DELIMITER + escape("1.12"));
        // Manufacturer and model are concatenated with no separator before escaping, so a maker
        // "Foo" and model "Bar 2" give "Model/FooBar_2".
        userAgentList.add(KEY_MODEL + FIELD_DELIMITER + escape(Build.MANUFACTURER + Build.MODEL));

        return TextUtils.join(ITEM_DELIMITER, userAgentList);
    }

    /**
     * HTTP Accept-Language を取得する
     *
     * @return HTTP Accept-Language
     */
    @NonNull
    public static String getAcceptLanguages() {

        String[] acceptLanguages;

        // API 24 and later expose the user's full locale list; older releases only offer one
        // default locale.
        if (Build.VERSION.SDK_INT >= 24) {
            double q = 1.0;

            // q starts at 1.0 and drops by 0.1 per locale so the header keeps the user's order;
            // with ja-JP then en-US the result is "ja-JP;q=1.0,en-US;q=0.9".
            int count = LocaleList.getDefault().size();
            acceptLanguages = new String[count];

            for (int i = 0; i < count; i++) {

                // Accept-Language の順番を反映するため、
                // q値を付加することとする。
                acceptLanguages[i] = LocaleList.getDefault().get(i).toLanguageTag() + ";q=" + q;

                // Lowering stops once q is no longer above 0.1, so long locale lists never reach
                // zero or a negative weight.
                if (q > 0.1) {
                    q -= 0.1;
                }
            }
        } else {

            // A default of ja-JP gives "ja-JP,en-US;q=0.5", while a default of en-US gives just
            // "en-US" instead of listing it twice.
            if (Locale.getDefault().equals(Locale.US)) {

                acceptLanguages = new String[]{
                    Locale.getDefault().toLanguageTag()
                };
            } else {

                // デフォルトロケールに英語(US)を補完する。
                acceptLanguages = new String[]{
                    Locale.getDefault().toLanguageTag(), Locale.US.toLanguageTag() + ";q=0.5"
                };
            }
        }

        return TextUtils.join(",", acceptLanguages);
    }

    /**
     * インターネット接続されているか否かをチェックし、
     * 接続されていない場合は、アラートダイアログを表示する。
     *
     * @param target ダイアログ表示先のActivity
     * @param code   ダイアログ表示後の結果が返ってくる時のリクエストコード
     * @return インターネット接続されている場合はtrue、されていない場合はfalse
     */
    public static boolean checkConnectivityAndAlert(@NonNull AppCompatActivity target, int code) {

        // The activity serves as the Context for the check.
        boolean connected = isOnline(target);

        if (!connected) {

            // Shown only when offline; the request code goes to the dialog factory and the
            // fragment is added under TAG_DIALOG_CONNECTIVITY.
            DialogFragment fragment =
                ConnectivityAlertDialogFragment.createDialogFragment(code);
            fragment.show(target.getSupportFragmentManager(), TAG_DIALOG_CONNECTIVITY);
        }

        // The return reflects only connectivity and reaches the caller immediately, before the
        // user has answered the dialog.
        return connected;
    }

    /**
     * JavaScriptでユーザー情報の格納を行う。
     *
     * @param webView
     * @param cloudServiceEnDecryptText
     * @param authCodeEnDecryptText
     * @param iv
     */
    public static void setUserInfo(@NonNull WebView webView, @NonNull String cloudServiceEnDecryptText, @NonNull String authCodeEnDecryptText, @NonNull String iv) {

        // Each value is escaped and wrapped in single quotes, giving a call such as
        // setUserInfo('a','b','c'); a quote inside a value becomes \' so it cannot end its literal
        // early.
        String text = String.format("'%s','%s','%s'", escapeJs(cloudServiceEnDecryptText), escapeJs(authCodeEnDecryptText), escapeJs(iv));
        // The value returned by the script is discarded by the empty callback.
        webView.evaluateJavascript("setUserInfo(" + text + ");", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                // nop
            }
        });
    }

    /**
     * JavaScriptのシングルクォート文字列用にエスケープする
     */
    @Nullable
    private static String escapeJs(@Nullable String text) {

        if (text == null) {
            return null;
        }

        // Backslashes are doubled first; doing it later would double the backslashes just added
        // for quotes and line breaks. For example O'Neil becomes O\'Neil and a real newline
        // becomes the two characters \n.
        return text.replace("\\", "\\\\").replace("'", "\\'")
            .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * メールアドレスの形式が正しいかの判断をする
     */
    public static boolean isValidEmailAddress(@NonNull String emailString) {
        // String.matches requires the whole string to fit the pattern, so leading or trailing
        // spaces make an address invalid.
        return emailString.matches(EMAILADDRESS_VALIDATION);
    }

    @NonNull
    private static String escape(@NonNull String text) {

        // replaceAll takes regular expressions, but "/" and " " have no special meaning there, so
        // they are replaced literally; "8.1/beta 2" becomes "8.1-beta_2".
        return text.replaceAll(FIELD_DELIMITER, "-").replaceAll(ITEM_DELIMITER, "_");
    }

    /**
     * ログインAPI
     *
     *
     * @param context
     * @param email
     * @param loginPass
     * @param listener
     */
    public static void executeLogin(@NonNull final Context context,
                                    @NonNull final String email,
                                    @NonNull final String loginPass,
                                    @Nullable final NetworkUtil.LoginListener listener) {

        // The request is only built here and is sent once it is added to the shared queue below.
        AuthAccountIdReq request = new AuthAccountIdReq(email, loginPass, context,
            new AuthAccountIdRes.Listener() {

                @Override
                public void onResponse(AuthAccountIdRes response) {

                    // A response that arrives but reports failure goes to loginFailure, kept apart
                    // from transport errors, which reach networkError; both outcomes echo the
                    // credentials back to the listener.
                    if (response.isSuccess()) {
                        // 成功時
                        if (listener != null) {
                            listener.loginSuccess(email, loginPass);
                        }
                    } else {
                        // 失敗時
                        if (listener != null) {
                            listener.loginFailure(email, loginPass);
                        }
                    }
                }
            },
            new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // 通信エラーパターン
                    if (listener != null) {
                        // A null error is reported as an empty message; getMessage can itself
                        // return null, so the listener may still receive null.
                        listener.networkError((error != null ? error.getMessage() : ""));
                    }
                }
            });

        // The method returns right after queuing, before any callback has run.
        BaseApplication.getRequestQueue().add(request);
    }

    /**
     * ログイン結果通知リスナー
     *
     *
     */
    public interface LoginListener {

        /**
         * ログイン成功時通知用メソッド
         *
         *
         * @param email
         * @param password
         */
        public abstract void loginSuccess(@Nullable String email, @Nullable String password);

        /**
         * ログイン失敗時通知用メソッド
         *
         *
         * @param email
         * @param password
         */
        public abstract void loginFailure(@Nullable String email, @Nullable String password);

        /**
         * 通信エラー
         *
         * @param message エラーレスポンス
         */
        public abstract void networkError(@Nullable String message);

    }
}
