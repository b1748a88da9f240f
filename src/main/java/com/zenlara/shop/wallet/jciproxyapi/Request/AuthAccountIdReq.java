package com.zenlara.shop.wallet.jciproxyapi.Request;

import android.content.Context;

import com.android.volley.Response;
import com.zenlara.shop.wallet.jciproxyapi.Response.AuthAccountIdRes;
import com.zenlara.shop.wallet.utility.AccountUtil;

import java.io.InputStream;

/**
 * ログイン(AuthAccountId)リクエスト。アカウント文字列でアカウントを認証する。
 */
public class AuthAccountIdReq extends JciProxyReq<AuthAccountIdRes> {

    private final AuthAccountIdRes.Listener mListener;

    /**
     * @param email         ログインID(メールアドレス)
     * @param password      パスワード
     * @param context       呼出元のコンテキスト(送信内容には使わない)
     * @param listener      応答の通知先
     * @param errorListener 通信エラーの通知先
     */
    public AuthAccountIdReq(String email, String password, Context context,
            AuthAccountIdRes.Listener listener, Response.ErrorListener errorListener) {
        // Email and password are not sent as separate fields; they travel as the single "account"
        // value built by AccountUtil. The context is not passed on.
        super("AuthAccountId", errorListener, "account", AccountUtil.getAuthenticationAccountString(email, password));
        mListener = listener;
    }

    @Override
    protected AuthAccountIdRes parse(InputStream stream) {
        return new AuthAccountIdRes(stream);
    }

    @Override
    protected void deliverResponse(AuthAccountIdRes response) {
        // The listener is called without a null check, so it must be supplied.
        mListener.onResponse(response);
    }
}
