package com.zenlara.shop.wallet.jciproxyapi.Request;

import com.android.volley.Response;
import com.zenlara.shop.wallet.jciproxyapi.Response.DINotifyRes;

import java.io.InputStream;

/**
 * ダウンロード結果通知(DINotify)リクエスト。SIMへの書き込み結果を通知し、プランの情報を受け取る。
 */
public class DINotify extends JciProxyReq<DINotifyRes> {

    private final DINotifyRes.Listener mListener;

    /**
     * @param masterId      マスタID
     * @param subscriberId  サブスクライバID
     * @param tranNo        トランザクションNo
     * @param status        SIMへの書き込み結果("SDKsuccess" または "SDKfail")
     * @param listener      応答の通知先
     * @param errorListener 通信エラーの通知先
     */
    public DINotify(String masterId, String subscriberId, String tranNo, String status,
            DINotifyRes.Listener listener, Response.ErrorListener errorListener) {
        // Sends four form fields, masterId, subscriberId, tranNo and status, each as the string
        // given.
        super("DINotify", errorListener, "masterId", masterId, "subscriberId", subscriberId, "tranNo", tranNo, "status", status);
        mListener = listener;
    }

    @Override
    protected DINotifyRes parse(InputStream stream) {
        return new DINotifyRes(stream);
    }

    @Override
    protected void deliverResponse(DINotifyRes response) {
        // The listener is called without a null check, so it must be supplied.
        mListener.onResponse(response);
    }
}
