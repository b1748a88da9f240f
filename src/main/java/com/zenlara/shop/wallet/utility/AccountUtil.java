/*
 * Keeps one login id and password pair on the device: the pair is joined into one string with a
 * delimiter, encrypted through EncryptUtil, and stored under PREFS_ACCOUNT_KEY in the private
 * "sp.pref" preferences. Reading reverses these steps, and a failure at any step (no entry, a null
 * decryption, no delimiter) yields null rather than an exception. The stored pair also feeds a
 * Base64 "id:password" string for authentication. callLoginView starts LoginActivity, and the
 * caller gets the result in onActivityResult with the given request code.
 */
package com.zenlara.shop.wallet.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.zenlara.shop.wallet.activity.LoginActivity;

import java.nio.charset.StandardCharsets;

public final class AccountUtil {

    private static final String CLASS_NAME = "AccountUtil";

    /** アカウント情報を扱うクラス */
    public static class Account {
        /**
         * Marker placed between the two fields in the stored plaintext.
         */
        private static final String DELIMITER = "/_DELIMITER_/";

        @NonNull private final String mLoginId;
        @NonNull private final String mPassword;

        public Account(@NonNull String loginId, @NonNull String password) {
            this.mLoginId = loginId;
            this.mPassword = password;
        }

        @NonNull public String getLoginId() { return mLoginId; }
        @NonNull public String getPassword() { return mPassword; }

        @NonNull private String marshalling() {
            return this.mLoginId + DELIMITER + this.mPassword;
        }

        /**
         * Splits at the first marker only: "u/_DELIMITER_/p" gives id "u" and password "p", and
         * anything after the first marker, including another marker, stays in the password.
         * Returns null when the marker is absent.
         */
        @Nullable private static Account unmarshalling(@NonNull String accountData) {
            Account account = null;
            int delimiterIndex = accountData.indexOf(DELIMITER);
            if (delimiterIndex > -1) {
                String loginId = accountData.substring(0, delimiterIndex);
                String password = accountData.substring(delimiterIndex + DELIMITER.length());
                account = new Account(loginId, password);
            }
            return account;
        }
    }

    /**
     * アカウント情報を持っているかチェックする
     * @param context アプリケーションコンテキスト
     * @return true: 持っている／false: 持っていない
     */
    public static boolean checkAccountExists(@NonNull Context context) {
        // True only when a stored entry exists, decrypts, and parses; an entry that fails to
        // decrypt counts as no account.
        Account account = getAccount(context);
        return (account != null);
    }

    /**
     * アカウント情報を保存する
     * @param context アプリケーションコンテキスト
     * @param loginId ログインID
     * @param password パスワード
     * @return true: 成功 false: 失敗
     */
    public static boolean saveAccount(@NonNull Context context, @NonNull String loginId, @NonNull String password) {
        Account account = new Account(loginId, password);
        String accountData = account.marshalling();
        boolean succeeded = false;

        // The result is false only when encrypt returns null. The stored value replaces any
        // earlier one, and commit writes it synchronously.
        String enc = EncryptUtil.encrypt(context, accountData);
        if (enc != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                        "sp.pref", Context.MODE_PRIVATE);
            sharedPreferences.edit().putString("PREFS_ACCOUNT_KEY", enc).commit();
            succeeded = true;
        }

        return succeeded;
    }

    /**
     * アカウント情報をクリアする
     * @param context アプリケーションコンテキスト
     */
    public static void clearAccount(@NonNull Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "sp.pref", Context.MODE_PRIVATE);
        sharedPreferences.edit().remove("PREFS_ACCOUNT_KEY").commit();
    }

    /**
     * アカウント情報を取得する
     * @param context アプリケーションコンテキスト
     * @return Account
     */
    @Nullable public static Account getAccount(@NonNull Context context) {
        Account account = null;
        // Preferences are read through the application context, but the file is the same "sp.pref"
        // used by the other methods.
        Context appContext = context.getApplicationContext(); 
        SharedPreferences spAccount = appContext.getSharedPreferences(
                "sp.pref", Context.MODE_PRIVATE);
        String enc = spAccount.getString("PREFS_ACCOUNT_KEY", null);
        if (enc != null) {
            String dec = EncryptUtil.decrypt(enc);
            if (dec != null) {
                account = Account.unmarshalling(dec);
            }
        }
        return account;
    }

    /**
     * Returns an empty string when no account is stored.
     */
    @NonNull public static String getAuthenticationAccountString(@NonNull Context context) {
        String authAcc = "";
        Account account= AccountUtil.getAccount(context);
        if (account != null) {
            authAcc = getAuthenticationAccountString(account.getLoginId(), account.getPassword());
        }
        return authAcc;
    }

    @NonNull public static String getAuthenticationAccountString(@NonNull String name, @NonNull String password) {
        String accountString = name + ":" + password;
        // URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP leaves out line breaks;
        // for example, "a:b" encodes to "YTpi".
        byte[] bEncode = Base64.encode(accountString.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        String encode = new String(bEncode, StandardCharsets.UTF_8);
        return encode;
    }
    
    /**
     * ログイン画面オープン
     * @param activity アクティビティ
     * @param requestCode リクエストコード
     */
    public static void callLoginView(@NonNull Activity activity, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
