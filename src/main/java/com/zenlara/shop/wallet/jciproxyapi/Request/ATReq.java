package com.zenlara.shop.wallet.jciproxyapi.Request;

import com.android.volley.Response;
import com.zenlara.shop.wallet.jciproxyapi.Response.ATRes;

import java.io.InputStream;

/**
 * アクティベーション(AT)リクエスト。サブスクライバIDとSIMへ書き込むアクティベーションデータを受け取る。
 */
public class ATReq extends JciProxyReq<ATRes> {

    private final ATRes.Listener mListener;

    /**
     * @param masterId      マスタID
     * @param msisdn        擬似スロットのMSISDN
     * @param imsi          擬似スロットのIMSI
     * @param listener      応答の通知先
     * @param errorListener 通信エラーの通知先
     */
    public ATReq(String masterId, String msisdn, String imsi,
            ATRes.Listener listener, Response.ErrorListener errorListener) {
        // Posts to Const.URL_JCI_PROXY_API() + "AT" with the form fields masterId, msisdn and
        // imsi.
        super("AT", errorListener, "masterId", masterId, "msisdn", msisdn, "imsi", imsi);
        mListener = listener;
    }

    @Override
    protected ATRes parse(InputStream stream) {
        return new ATRes(stream);
    }

    @Override
    protected void deliverResponse(ATRes response) {
        // The listener is called without a null check, so it must be supplied.
        mListener.onResponse(response);
    }
}
