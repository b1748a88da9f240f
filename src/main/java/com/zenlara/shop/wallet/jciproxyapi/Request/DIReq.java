package com.zenlara.shop.wallet.jciproxyapi.Request;

import com.android.volley.Response;
import com.zenlara.shop.wallet.jciproxyapi.Response.DIRes;

import java.io.InputStream;

/**
 * 購入後のダウンロード(DI)リクエスト。トランザクションNoとSIMへ書き込むプランデータを受け取る。
 */
public class DIReq extends JciProxyReq<DIRes> {

    private final DIRes.Listener mListener;

    /**
     * @param masterId      マスタID
     * @param subscriberId  サブスクライバID
     * @param productId     購入した商品ID
     * @param purchaseDays  購入日数
     * @param listener      応答の通知先
     * @param errorListener 通信エラーの通知先
     */
    public DIReq(String masterId, String subscriberId, String productId, int purchaseDays,
            DIRes.Listener listener, Response.ErrorListener errorListener) {
        // purchaseDays is sent as decimal text; for example, 30 becomes "30".
        super("DI", errorListener, "masterId", masterId, "subscriberId", subscriberId, "productId", productId,
                "purchaseDays", String.valueOf(purchaseDays));
        mListener = listener;
    }

    @Override
    protected DIRes parse(InputStream stream) {
        return new DIRes(stream);
    }

    @Override
    protected void deliverResponse(DIRes response) {
        // The listener is called without a null check, so it must be supplied.
        mListener.onResponse(response);
    }
}
