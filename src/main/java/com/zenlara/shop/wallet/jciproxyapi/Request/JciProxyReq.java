package com.zenlara.shop.wallet.jciproxyapi.Request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.zenlara.shop.wallet.Const;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * JCIプロキシAPIリクエストの共通部分。
 * パラメータを Const.URL_JCI_PROXY_API() + パス へフォーム形式でPOSTし、
 * 返ってきたxmlをサブクラスのレスポンスクラスで解析する。通信エラーは ErrorListener へ通知する。
 *
 * @param <T> レスポンスクラス
 */
public abstract class JciProxyReq<T> extends Request<T> {

    private final Map<String, String> mParams = new HashMap<>();

    /**
     * @param path          Const.URL_JCI_PROXY_API() に続けるパス
     * @param errorListener 通信エラーの通知先
     * @param params        パラメータ名と値を交互に並べたもの
     */
    protected JciProxyReq(String path, Response.ErrorListener errorListener, String... params) {
        // params must hold name and value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException at the last name, and a repeated name keeps its later
        // value.
        super(Method.POST, Const.URL_JCI_PROXY_API() + path, errorListener);
        for (int i = 0; i < params.length; i += 2) {
            mParams.put(params[i], params[i + 1]);
        }
        // POSTの応答は毎回サーバーの状態で変わるためキャッシュしない
        setShouldCache(false);
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // The whole body goes to parse, which gets no status or headers. The null cache entry
        // matches setShouldCache(false).
        return Response.success(parse(new ByteArrayInputStream(response.data)), null);
    }

    /**
     * JCIから帰ってきたxmlをレスポンスクラスで解析する。
     *
     * @param stream ＪＣＩから帰ってきたxmlのストリーム
     * @return 解析結果
     */
    protected abstract T parse(InputStream stream);
}
