package com.zenlara.shop.wallet.jciproxyapi.Request;

import com.android.volley.Response;
import com.zenlara.shop.wallet.jciproxyapi.Response.RDRes;

import java.io.InputStream;

/**
 * 再ダウンロード(RD)リクエスト。トランザクションNoのプランデータをもう一度受け取る。
 */
public class RDReq extends JciProxyReq<RDRes> {

    private final RDRes.Listener mListener;

    /**
     * @param masterId      マスタID
     * @param subscriberId  サブスクライバID
     * @param tranNo        再ダウンロードするトランザクションNo
     * @param listener      応答の通知先
     * @param errorListener 通信エラーの通知先
     */
    public RDReq(String masterId, String subscriberId, String tranNo,
            RDRes.Listener listener, Response.ErrorListener errorListener) {
        // Sends masterId, subscriberId and tranNo to the "RD" path.
        super("RD", errorListener, "masterId", masterId, "subscriberId", subscriberId, "tranNo", tranNo);
        mListener = listener;
    }

    @Override
    protected RDRes parse(InputStream stream) {
        return new RDRes(stream);
    }

    @Override
    protected void deliverResponse(RDRes response) {
        // The listener is called without a null check, so it must be supplied.
        mListener.onResponse(response);
    }
}
