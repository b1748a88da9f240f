package com.zenlara.shop.wallet.jciproxyapi.Request;

import com.android.volley.Response;
import com.zenlara.shop.wallet.jciproxyapi.Response.DQRes;

import java.io.InputStream;

/**
 * ダウンロード照会(DQ)リクエスト。サブスクライバのダウンロード済みプランの一覧を受け取る。
 */
public class DQReq extends JciProxyReq<DQRes> {

    private final DQRes.Listener mListener;

    /**
     * @param masterId      マスタID
     * @param subscriberId  サブスクライバID
     * @param msisdn        擬似スロットのMSISDN
     * @param imsi          擬似スロットのIMSI
     * @param listener      応答の通知先
     * @param errorListener 通信エラーの通知先
     */
    public DQReq(String masterId, String subscriberId, String msisdn, String imsi,
            DQRes.Listener listener, Response.ErrorListener errorListener) {
        // Sends masterId, subscriberId, msisdn and imsi to the "DQ" path.
        super("DQ", errorListener, "masterId", masterId, "subscriberId", subscriberId, "msisdn", msisdn, "imsi", imsi);
        mListener = listener;
    }

    @Override
    protected DQRes parse(InputStream stream) {
        return new DQRes(stream);
    }

    @Override
    protected void deliverResponse(DQRes response) {
        // The listener is called without a null check, so it must be supplied.
        mListener.onResponse(response);
    }
}
