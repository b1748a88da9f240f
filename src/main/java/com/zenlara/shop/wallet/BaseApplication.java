package com.zenlara.shop.wallet;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenlara.shop.wallet.model.RealmMigrations;
import com.lanbemex.duosim3.SimChannelApi;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * アプリケーションクラス.<br>
 * 設定 (SharedPreferences)、データベース (Realm)、通信キュー (Volley) と SIM チャネルを保持する。
 */
public class BaseApplication extends Application {
    private static final String PREFERENCES_NAME = "AppPreferences";
    /**
     * Raise this together with a matching step in RealmMigrations whenever the model classes
     * change. Realm refuses a changed schema at an unchanged version.
     */
    private static final long REALM_SCHEMA_VERSION = 1;

    /**
     * Set in onCreate. The static helpers dereference it, so they fail if called earlier, for
     * example from a ContentProvider's onCreate, which runs first.
     */
    private static BaseApplication instance;

    private RealmConfiguration mRealmConfiguration;
    private RequestQueue mRequestQueue;
    private SimChannelApi mSimChannelApi;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Must come before the configuration is built or any Realm is opened.
        Realm.init(this);
        mRealmConfiguration = new RealmConfiguration.Builder()
                .schemaVersion(REALM_SCHEMA_VERSION)
                .migration(new RealmMigrations())
                .build();
    }

    /**
     * 実行中のアプリケーションを返す.
     * @return アプリケーション
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * アプリの設定 (MASTER_ID, SUBSCRIBER_ID, SELECTED_SLOT, SIM_API_METHOD など) を返す.
     * @return 設定
     */
    public static SharedPreferences getAppPreferences() {
        return instance.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * アプリの設定のエディタを返す. 呼び出しごとに新しいエディタになる.
     * @return エディタ
     */
    public static SharedPreferences.Editor getAppEditor() {
        return getAppPreferences().edit();
    }

    /**
     * アプリのデータベースを返す. マイグレーションには {@link RealmMigrations} を使う.
     * @return 呼び出したスレッドの Realm
     */
    public static Realm getAppDatabase() {
        // Each call opens a Realm bound to the calling thread; the caller closes it on that
        // thread.
        return Realm.getInstance(instance.mRealmConfiguration);
    }

    /**
     * 通信用のリクエストキューを返す. 最初の呼び出しで作成する.
     * @return リクエストキュー
     */
    public static RequestQueue getRequestQueue() {
        if (instance.mRequestQueue == null) {
            instance.mRequestQueue = Volley.newRequestQueue(instance);
        }
        return instance.mRequestQueue;
    }

    /**
     * パッケージ情報のバージョン名を返す.
     * @return バージョン名 (取得できない場合は空文字)
     */
    public static String getVersionName() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 現在の SIM チャネルを返す.
     * @return SIM チャネル (まだ作成していない場合は null)
     */
    public SimChannelApi getSimChannelApi() {
        return mSimChannelApi;
    }

    /**
     * SIM チャネルを返す.
     * @param renew true のとき、保存された SIM アクセス方式 (SIM_API_METHOD) を適用して新しく作成する
     * @return SIM チャネル
     */
    public SimChannelApi getSimChannelApi(boolean renew) {
        if (renew || mSimChannelApi == null) {
            // -1 (自動) は全チャネルを使う。0〜3 は CardManager の STEP_OMA, STEP_UICC, STEP_SMS,
            // STEP_CONTACTS に対応し、そのチャネルだけを使う (連絡先は ADN と電話帳の両方)。
            int method = getAppPreferences().getInt("SIM_API_METHOD", -1);
            // These static flags are read by the instance built below, so they are set first.
            // Example: 2 keeps only SMS, and a value outside -1 to 3 turns every channel off.
            SimChannelApi.setOpenMobileUsed(method == -1 || method == 0);
            SimChannelApi.setCarrierSerivceUsed(method == -1 || method == 1);
            SimChannelApi.setSmsUsed(method == -1 || method == 2);
            SimChannelApi.setAdnUsed(method == -1 || method == 3);
            // The previous instance is replaced, not closed here.
            mSimChannelApi = new SimChannelApi(this);
        }
        return mSimChannelApi;
    }
}
