// Stand-in for the JCI proxy server (the relay server behind Const.URL_JCI_PROXY_API(): activation, sign-in,
// plan download, download result, download query and re-download), which cannot be had here. A small HTTP
// server on 127.0.0.1 that answers the six requests with the XML the jciproxyapi.Response classes parse,
// from its own state. Purchases are billing: only recordPurchase records one; DI answers unpaid otherwise.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * JCIプロキシサーバーのスタンドイン。パス AT, AuthAccountId, DI, DINotify, DQ, RD へのフォームPOSTに
 * 自分の状態(アカウント、サブスクライバID、購入とダウンロード)からxmlで答える。
 * 商品カタログ: ASIA(アジア周遊プラン), EUROPE(ヨーロッパ周遊プラン), USA(アメリカプラン)。
 */
public class JciProxyServer {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String NO_START_DATE = "0000-00-00T00:00:00";
    private static final String CARD_TYPE = "OVERLAY";
    private static final int SLOT_COUNT = 18;
    private static final long DOWNLOAD_DEADLINE_MS = TimeUnit.DAYS.toMillis(90);
    private static final Map<String, String> PRODUCTS = Map.of(
            "ASIA", "アジア周遊プラン",
            "EUROPE", "ヨーロッパ周遊プラン",
            "USA", "アメリカプラン");

    /** メールアドレス → パスワード */
    private final Map<String, String> mAccounts = new HashMap<>();
    /** マスタID → サブスクライバID(一度だけ発行) */
    private final Map<String, String> mSubscriberIds = new HashMap<>();
    /** 記録した購入。DIまでは tranNo が null */
    private final List<Download> mDownloads = new ArrayList<>();
    private HttpServer mServer;
    private long mNumber;

    /** 購入1件とそのダウンロード */
    private static class Download {
        String mMasterId;
        String mProductId;
        int mPurchaseDays;
        Date mPurchaseDate;
        String mTranNo;
        int mSlot;
        String mImsi;
        String mMsisdn;
        String mPlanStatus;
        String mAppSDKData;
    }

    /**
     * 127.0.0.1 の空きポートで待ち受けを始める。
     *
     * @return ベースURL(http://127.0.0.1:ポート/)
     */
    public String start() {
        try {
            mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        mServer.createContext("/", this::handle);
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /**
     * 待ち受けをやめる。以後のリクエストは接続できない。
     */
    public void stop() {
        mServer.stop(0);
    }

    /**
     * AuthAccountIdで認証できるアカウントを加える。
     */
    public synchronized void addAccount(String email, String password) {
        mAccounts.put(email, password);
    }

    /**
     * 購入を1件記録する。DIはこの購入1件につき1回ダウンロードを発行する。
     *
     * @param productId カタログの商品ID
     */
    public synchronized void recordPurchase(String masterId, String productId, int days) {
        if (!PRODUCTS.containsKey(productId)) {
            throw new IllegalArgumentException("unknown productId: " + productId);
        }
        Download download = new Download();
        download.mMasterId = masterId;
        download.mProductId = productId;
        download.mPurchaseDays = days;
        download.mPurchaseDate = new Date();
        mDownloads.add(download);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
        element(xml, "tranDate", format(new Date()));
        element(xml, "serialNo", ++mNumber);
        switch (exchange.getRequestURI().getPath().substring(1)) {
            case "AT": activate(params, xml); break;
            case "AuthAccountId": authenticate(params, xml); break;
            case "DI": download(params, xml); break;
            case "DINotify": notifyResult(params, xml); break;
            case "DQ": query(params, xml); break;
            case "RD": redownload(params, xml); break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] reply = xml.append("</response>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private void activate(Map<String, String> params, StringBuilder xml) {
        String masterId = params.get("masterId");
        if (masterId == null || masterId.isEmpty()) {
            element(xml, "status", "Fail");
            return;
        }
        String subscriberId = mSubscriberIds.computeIfAbsent(masterId, k -> String.format("SUB%010d", ++mNumber));
        element(xml, "status", "Success");
        element(xml, "masterId", masterId);
        element(xml, "subscriberId", subscriberId);
        element(xml, "cardType", CARD_TYPE);
        element(xml, "appSDKData", profile("ACT" + subscriberId, "activate", params.get("msisdn"),
                new byte[]{(byte) 0x91, (byte) 0xB2, 0x00, 0x01, 0x00}));
    }

    private void authenticate(Map<String, String> params, StringBuilder xml) {
        String account = new String(Base64.getUrlDecoder().decode(params.get("account")), StandardCharsets.UTF_8);
        int colon = account.indexOf(':');
        if (colon > 0 && account.substring(colon + 1).equals(mAccounts.get(account.substring(0, colon)))) {
            element(xml, "status", "Success");
        } else {
            element(xml, "status", "Fail");
            element(xml, "errorMessage", "メールアドレスまたはパスワードが正しくありません。");
        }
    }

    private void download(Map<String, String> params, StringBuilder xml) {
        String masterId = params.get("masterId");
        String subscriberId = subscriberId(params);
        Download download = null;
        boolean[] used = new boolean[SLOT_COUNT];
        for (Download d : mDownloads) {
            if (!d.mMasterId.equals(masterId)) {
                continue;
            }
            if (d.mTranNo != null) {
                used[d.mSlot] = true;
            } else if (download == null && d.mProductId.equals(params.get("productId"))
                    && String.valueOf(d.mPurchaseDays).equals(params.get("purchaseDays"))) {
                download = d;
            }
        }
        int slot = 0;
        while (slot < SLOT_COUNT && used[slot]) {
            slot++;
        }
        // 未払い(記録された購入がない)、サブスクライバ不一致、空きスロットなしは失敗
        if (subscriberId == null || download == null || slot == SLOT_COUNT) {
            element(xml, "status", "Fail");
            return;
        }
        download.mTranNo = String.format("TR%010d", ++mNumber);
        download.mSlot = slot;
        download.mImsi = String.format("44010%010d", ++mNumber);
        download.mMsisdn = String.format("8170%08d", ++mNumber);
        download.mPlanStatus = "start";
        byte[] data = (download.mImsi + "," + download.mMsisdn).getBytes(StandardCharsets.US_ASCII);
        byte[] apdu = new byte[5 + data.length];
        apdu[0] = (byte) 0x91;
        apdu[1] = (byte) 0xB2;
        apdu[2] = (byte) slot;
        apdu[3] = 0x02;
        apdu[4] = (byte) data.length;
        System.arraycopy(data, 0, apdu, 5, data.length);
        download.mAppSDKData = profile(download.mTranNo, "must", download.mMsisdn, apdu);

        element(xml, "status", "Success");
        element(xml, "productId", download.mProductId);
        element(xml, "purchaseDays", download.mPurchaseDays);
        element(xml, "masterId", masterId);
        element(xml, "subscriberId", subscriberId);
        element(xml, "appSDKData", download.mAppSDKData);
        element(xml, "tranNo", download.mTranNo);
    }

    private void notifyResult(Map<String, String> params, StringBuilder xml) {
        Download download = issued(params);
        if (download == null) {
            element(xml, "status", "Fail");
            return;
        }
        download.mPlanStatus = "SDKsuccess".equals(params.get("status")) ? "success" : "fail";
        element(xml, "status", "Success");
        element(xml, "masterId", download.mMasterId);
        element(xml, "subscriberId", mSubscriberIds.get(download.mMasterId));
        element(xml, "tranNo", download.mTranNo);
        element(xml, "productId", download.mProductId);
        element(xml, "productName", PRODUCTS.get(download.mProductId));
        element(xml, "downloadSlot", download.mSlot);
        element(xml, "downloadMSISDN", download.mMsisdn);
        element(xml, "downloadIMSI", download.mImsi);
    }

    private void query(Map<String, String> params, StringBuilder xml) {
        String masterId = params.get("masterId");
        String subscriberId = mSubscriberIds.get(masterId);
        if (subscriberId == null) {
            return;
        }
        element(xml, "subscriberId", subscriberId);
        element(xml, "masterId", masterId);
        element(xml, "cardType", CARD_TYPE);
        for (Download d : mDownloads) {
            if (d.mTranNo == null || !d.mMasterId.equals(masterId)) {
                continue;
            }
            xml.append("<download>");
            element(xml, "productId", d.mProductId);
            element(xml, "productName", PRODUCTS.get(d.mProductId));
            element(xml, "downloadSlot", d.mSlot);
            element(xml, "downloadMSISDN", d.mMsisdn);
            element(xml, "downloadIMSI", d.mImsi);
            element(xml, "purchaseDays", d.mPurchaseDays);
            element(xml, "expireDate", format(new Date(d.mPurchaseDate.getTime() + DOWNLOAD_DEADLINE_MS)));
            element(xml, "tranNo", d.mTranNo);
            element(xml, "purchaseDate", format(d.mPurchaseDate));
            element(xml, "planStatus", d.mPlanStatus);
            element(xml, "planStartDate", NO_START_DATE);
            element(xml, "apn", "internet");
            element(xml, "osType", "Android");
            element(xml, "appSDKData", d.mAppSDKData);
            xml.append("</download>");
        }
    }

    private void redownload(Map<String, String> params, StringBuilder xml) {
        Download download = issued(params);
        if (download == null) {
            element(xml, "status", "Fail");
            return;
        }
        element(xml, "status", "Success");
        element(xml, "masterId", download.mMasterId);
        element(xml, "subscriberId", mSubscriberIds.get(download.mMasterId));
        element(xml, "tranNo", download.mTranNo);
        element(xml, "appSDKData", download.mAppSDKData);
        element(xml, "productId", download.mProductId);
        element(xml, "purchaseDays", download.mPurchaseDays);
    }

    /** マスタIDに発行したサブスクライバIDがリクエストのものと一致すればそれを、しなければnullを返す。 */
    private String subscriberId(Map<String, String> params) {
        String subscriberId = mSubscriberIds.get(params.get("masterId"));
        return subscriberId != null && subscriberId.equals(params.get("subscriberId")) ? subscriberId : null;
    }

    /** リクエストのサブスクライバに発行したtranNoのダウンロード。なければnull */
    private Download issued(Map<String, String> params) {
        if (subscriberId(params) != null) {
            for (Download d : mDownloads) {
                if (d.mTranNo != null && d.mTranNo.equals(params.get("tranNo"))
                        && d.mMasterId.equals(params.get("masterId"))) {
                    return d;
                }
            }
        }
        return null;
    }

    /** ServiceProfile が解析するJSON。APDUは1つ、Base64で入れる。 */
    private static String profile(String serviceOrder, String type, String msisdn, byte[] apdu) {
        return "{\"resultCode\":200,\"serviceOrder\":\"" + serviceOrder + "\",\"msisdn\":\"" + msisdn
                + "\",\"sms\":[{\"messageId\":\"" + serviceOrder + "\",\"type\":\"" + type
                + "\",\"content\":[{\"apdu\":\"" + Base64.getEncoder().encodeToString(apdu) + "\"}]}]}";
    }

    private static void element(StringBuilder xml, String name, Object value) {
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        xml.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
    }

    private static String format(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.JAPAN).format(date);
    }
}
