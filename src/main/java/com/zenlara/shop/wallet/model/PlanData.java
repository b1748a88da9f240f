/*
 * Stores one purchased data plan as a Realm record, keyed by a string joined from master ID,
 * subscriber ID, product ID and purchase days. Records are built from server replies or copied
 * from another record. The replies are a DI or RD reply paired with a DINotify reply, or a DQ
 * reply with one of its downloadPlan entries. Each building constructor ends by making the key.
 * Static lookups read the app database by the IDs kept in app preferences, by the four key fields,
 * or by transaction number. validatePlanDataStatus works out the status code from the plan's end
 * or expiry date, the download flag and the selected slot in preferences, and writes it inside
 * Realm transactions.
 */
package com.zenlara.shop.wallet.model;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.zenlara.shop.wallet.BaseApplication;
import com.zenlara.shop.wallet.Const;
import com.zenlara.shop.wallet.jciproxyapi.Response.DINotifyRes;
import com.zenlara.shop.wallet.jciproxyapi.Response.DIRes;
import com.zenlara.shop.wallet.jciproxyapi.Response.DQRes;
import com.zenlara.shop.wallet.jciproxyapi.Response.DQResDownload;
import com.zenlara.shop.wallet.jciproxyapi.Response.RDRes;

import io.realm.PlanDataRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * PlanData Model<br>
 * <ul>
 * <li>DIレスポンス時点でPlanDataを作成します。</li>
 * <li>中継器にDQを行いAPN情報などを取得した場合など差分対応の保存時に利用します。</li>
 * <li>作成時にmCompositePrimaryKeyを自動生成します。下記の項目の組み合わせ値となります。</li>
 * <ol>
 * <li>masterId</li>
 * <li>subscriberId</li>
 * <li>productId</li>
 * <li>purchaseDays</li>
 * </ol>
 * <li>DBに保存する場合もコンストラクタを使用すると自動でmCompositePrimaryKeyを設定します。</li>
 * <li>コピーコンストラクタを保有しています。コンストラクタ引数に自分自身（同Model）を引数とします。</li>
 * </ul>
 */
public class PlanData extends RealmObject implements PlanDataRealmProxyInterface {
    /**
     * Values stored in planDataStatus. validatePlanDataStatus also reuses AVAILABLE and
     * NOT_AVAILABLE to say whether a slot is selected in preferences.
     */
    public static final int AVAILABLE = 0;
    public static final int NOT_AVAILABLE = 1;
    public static final int USING = 2;
    public static final int INVALID = 3;
    public static final int REDOWNLOADABLE = 4;
    public static final int REDOWNLOADABLE_OVERRIDE = 5;

    @PrimaryKey
    private String mCompositePrimaryKey;    //primaryKeyArrayの各keyを"-"で連結したもので主キーとする。
    private String subscriberId;            //ユーザID(DIレスポンス,DQレスポンスで取得)
    private String masterId;                //マスタID(DIレスポンス,DQレスポンスで取得)
    private String cardType;                //カードタイプ(DQレスポンスで取得)
    private String productId;               //商品ID(DINotifyレスポンス,DQレスポンス[downloadPlan]で取得)
    private String productName;             //商品名(DINotifyレスポンス,DQレスポンス[downloadPlan]で取得)
    private int downloadSlot;               //ダウンロードスロット
    private String downloadMSISDN;         //ダウンロードMSISDN(DINotifyレスポンス,DQレスポンス[downloadPlan]で取得)
    private String downloadIMSI;            //ダウンロードIMSI(DINotifyレスポンス,DQレスポンス[downloadPlan]で取得)
    private int purchaseDays;              //購入日数(DIレスポンス,DQレスポンス[downloadPlan]で取得)
    private Date expireDate;                //中継器ダウンロード期限
    private String tranNo;                  //トランザクションNo(DINotifyレスポンス,DQレスポンス[downloadPlan]で取得)
    private Date purchaseDate;              //購入日時
    private String planStatus;              //中継器側プランステータス(DQレスポンス[downloadPlan]で取得)
    private long planStartDate;            //プラン有効開始日時(DQレスポンス[downloadPlan]で取得, 未設定は0, "0000-00-00T00:00:00"は-1)
    private String apn;                     //APN(DQレスポンス[downloadPlan]で取得)
    private String osType;                  //OSType(DQレスポンス[downloadPlan]で取得)
    private String appSDKData;              //AppSDKData(DQレスポンス[downloadPlan]で取得)
    private boolean isDownloaded;          //ダウンロード済みフラグ(中継器ダウンロードの有無)
    private Date useStartDate;              //使用開始日時[useStart](ダウンロードプランが利用を開始した場合のみ値を持つ)
    private int planDataStatus;             //プランデータステータス[AVAILABLE, NOT_AVAILABLE, USING, INVALID, REDOWNLOADABLE, REDOWNLOADABLE_OVERRIDE]

    /**
     * Builds the key only when it is null or empty, so changing any of the four fields later
     * through the setters keeps the old key. Example: masterId "M1", subscriberId "S1", productId
     * "P1" and purchaseDays 30 give "M1-S1-P1-30".
     */
    public void setupCompositePrimaryKey() {
        if (realmGet$mCompositePrimaryKey() == null || TextUtils.isEmpty(realmGet$mCompositePrimaryKey())) {
            realmSet$mCompositePrimaryKey(TextUtils.join("-", primaryKeyArray()));
        }
    }

    /**
     * The list order fixes the order of parts in the key. purchaseDays is turned into text, so the
     * default -1 gives a key ending in "P1--1".
     */
    public List<String> primaryKeyArray() {
        return Arrays.asList(realmGet$masterId(), realmGet$subscriberId(), realmGet$productId(), String.valueOf(realmGet$purchaseDays()));
    }

    /**
     * Defaults are empty strings, -1 for slot and purchase days, not downloaded, and status
     * INVALID. The dates, apn, osType and appSDKData stay null, and planStartDate stays 0, which
     * getUseEndDate treats as not started. No key is built here, so it stays null until
     * setupCompositePrimaryKey is called.
     */
    public PlanData() {
        this.subscriberId = "";
        this.masterId = "";
        this.cardType = "";
        this.productId = "";
        this.productName = "";
        this.downloadSlot = -1;
        this.downloadMSISDN = "";
        this.downloadIMSI = "";
        this.purchaseDays = -1;
        this.tranNo = "";
        this.planStatus = "";
        this.isDownloaded = false;
        this.planDataStatus = INVALID;
    }

    /**
     * Builds a record from a DI reply (IDs and purchase days) and its DINotify reply (product,
     * slot, MSISDN, IMSI, transaction number). expireDate and purchaseDate are both set to the
     * creation time, and osType is fixed to "Android". cardType and planStatus stay empty, and
     * planStartDate stays 0. The default block first sets fields that the later lines overwrite.
     * Only isDownloaded false and status INVALID survive from it.
     */
    public PlanData(DIRes res, DINotifyRes notifyRes) {
        this.subscriberId = "";
        this.masterId = "";
        this.cardType = "";
        this.productId = "";
        this.productName = "";
        this.downloadSlot = -1;
        this.downloadMSISDN = "";
        this.downloadIMSI = "";
        this.purchaseDays = -1;
        this.tranNo = "";
        this.planStatus = "";
        this.isDownloaded = false;
        this.planDataStatus = INVALID;

        this.subscriberId = res.subscriberId;
        this.masterId = res.masterId;
        this.cardType = "";
        this.productId = notifyRes.productId;
        this.productName = notifyRes.productName;
        this.downloadSlot = notifyRes.downloadSlot;
        this.downloadMSISDN = notifyRes.downloadMSISDN;
        this.downloadIMSI = notifyRes.downloadIMSI;
        this.purchaseDays = res.purchaseDays;
        this.expireDate = new Date(System.currentTimeMillis());
        this.tranNo = notifyRes.tranNo;
        this.purchaseDate = new Date(System.currentTimeMillis());
        this.planStatus = "";
        this.apn = "";
        this.osType = "Android";

        // Runs last so all four key fields are already filled when the key is joined.
        setupCompositePrimaryKey();
    }

    /**
     * DQレスポンス時点でPlanDataを作成します。
     *
     * @param dqRes                      DQレスポンス
     * @param downloadPlan               DQレスポンス[downloadPlan]
     */
    public PlanData(DQRes dqRes, DQResDownload downloadPlan) {
        this.subscriberId = "";
        this.masterId = "";
        this.cardType = "";
        this.productId = "";
        this.productName = "";
        this.downloadSlot = -1;
        this.downloadMSISDN = "";
        this.downloadIMSI = "";
        this.purchaseDays = -1;
        this.tranNo = "";
        this.planStatus = "";
        this.isDownloaded = false;
        this.planDataStatus = INVALID;

        // cardType is taken only from the DQ reply; the other building constructors leave it
        // empty.
        this.subscriberId = dqRes.subscriberId;
        this.masterId = dqRes.masterId;
        this.cardType = dqRes.cardType;

        this.productId = downloadPlan.productId;
        this.productName = downloadPlan.productName;
        this.downloadSlot = downloadPlan.downloadSlot;
        this.downloadMSISDN = downloadPlan.downloadMSISDN;
        this.downloadIMSI = downloadPlan.downloadIMSI;
        this.purchaseDays = downloadPlan.purchaseDays;
        // Both dates go through convertStringToDate and become null when the text does not match
        // the expected pattern.
        this.expireDate = convertStringToDate(downloadPlan.expireDate);
        this.tranNo = downloadPlan.tranNo;
        this.purchaseDate = convertStringToDate(downloadPlan.purchaseDate);
        this.planStatus = downloadPlan.planStatus;
        this.apn = downloadPlan.apn;
        this.osType = downloadPlan.osType;
        this.appSDKData = downloadPlan.appSDKData;

        // planStartDate is mapped as follows. Empty text gives 0 (not set). The all-zero date text
        // gives -1. Text that fails to parse also gives 0. Any other text gives its epoch
        // milliseconds.
        if (TextUtils.isEmpty(downloadPlan.planStartDate)) {
            this.planStartDate = 0L;
        } else if (downloadPlan.planStartDate.equals("0000-00-00T00:00:00")) {
            this.planStartDate = -1L;
        } else {
            Date planStartDate = convertStringToDate(downloadPlan.planStartDate);
            if (planStartDate == null) {
                this.planStartDate = 0L;
            } else {
                this.planStartDate = planStartDate.getTime();
            }
        }


        setupCompositePrimaryKey();
    }

    /**
     * Same field mapping as the DI constructor, with the IDs and purchase days taken from an RD
     * reply instead.
     */
    public PlanData(RDRes res, DINotifyRes notifyRes) {
        this.subscriberId = "";
        this.masterId = "";
        this.cardType = "";
        this.productId = "";
        this.productName = "";
        this.downloadSlot = -1;
        this.downloadMSISDN = "";
        this.downloadIMSI = "";
        this.purchaseDays = -1;
        this.tranNo = "";
        this.planStatus = "";
        this.isDownloaded = false;
        this.planDataStatus = INVALID;

        this.subscriberId = res.subscriberId;
        this.masterId = res.masterId;
        this.cardType = "";
        this.productId = notifyRes.productId;
        this.productName = notifyRes.productName;
        this.downloadSlot = notifyRes.downloadSlot;
        this.downloadMSISDN = notifyRes.downloadMSISDN;
        this.downloadIMSI = notifyRes.downloadIMSI;
        this.purchaseDays = res.purchaseDays;
        this.expireDate = new Date(System.currentTimeMillis());
        this.tranNo = notifyRes.tranNo;
        this.purchaseDate = new Date(System.currentTimeMillis());
        this.planStatus = "";
        this.apn = "";
        this.osType = "Android";

        setupCompositePrimaryKey();
    }

    /**
     * Copies every persisted field except the key, reading through the accessors so a
     * Realm-managed source is read from the database. It then rebuilds the key from the copied
     * fields, so the new unmanaged object gets a key equal to one built from the same four values.
     */
    public PlanData(@NonNull PlanData planData) {
        this.subscriberId = planData.realmGet$subscriberId();
        this.masterId = planData.realmGet$masterId();
        this.cardType = planData.realmGet$cardType();
        this.productId = planData.realmGet$productId();
        this.productName = planData.realmGet$productName();
        this.downloadSlot = planData.realmGet$downloadSlot();
        this.downloadMSISDN = planData.realmGet$downloadMSISDN();
        this.downloadIMSI = planData.realmGet$downloadIMSI();
        this.purchaseDays = planData.realmGet$purchaseDays();
        this.expireDate = planData.realmGet$expireDate();
        this.tranNo = planData.realmGet$tranNo();
        this.purchaseDate = planData.realmGet$purchaseDate();
        this.planStatus = planData.realmGet$planStatus();
        this.planStartDate = planData.realmGet$planStartDate();
        this.apn = planData.realmGet$apn();
        this.osType = planData.realmGet$osType();
        this.appSDKData = planData.realmGet$appSDKData();
        this.isDownloaded = planData.realmGet$isDownloaded();
        this.useStartDate = planData.realmGet$useStartDate();
        this.planDataStatus = planData.realmGet$planDataStatus();

        setupCompositePrimaryKey();
    }

    /**
     * Parses the "yyyy-MM-dd'T'HH:mm:ss" form used in DQ replies, in the device's default time
     * zone. On a ParseException it prints the stack trace and returns null, and callers store that
     * null.
     */
    private Date convertStringToDate(String dateString) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.JAPAN);
        Date convertDate = null;
        try {
            convertDate = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertDate;
    }

    /**
     * Public getters and setters go through the realmGet$ and realmSet$ methods so Realm's proxy
     * subclass can send them to the database for managed objects. On a managed object the setters
     * must run inside a write transaction.
     */
    public String getSubscriberId() {
        return realmGet$subscriberId();
    }

    public void setSubscriberId(String subscriberId) {
        realmSet$subscriberId(subscriberId);
    }

    public String getMasterId() {
        return realmGet$masterId();
    }

    public void setMasterId(String masterId) {
        realmSet$masterId(masterId);
    }

    public String getCardType() {
        return realmGet$cardType();
    }

    public void setCardType(String cardType) {
        realmSet$cardType(cardType);
    }

    public String getProductId() {
        return realmGet$productId();
    }

    public void setProductId(String productId) {
        realmSet$productId(productId);
    }

    public String getProductName() {
        return realmGet$productName();
    }

    public void setProductName(String productName) {
        realmSet$productName(productName);
    }

    public int getDownloadSlot() {
        return realmGet$downloadSlot();
    }

    public void setDownloadSlot(int downloadSlot) {
        realmSet$downloadSlot(downloadSlot);
    }

    public String getDownloadMSISDN() {
        return realmGet$downloadMSISDN();
    }

    public void setDownloadMSISDN(String downloadMSISDN) {
        realmSet$downloadMSISDN(downloadMSISDN);
    }

    public String getDownloadIMSI() {
        return realmGet$downloadIMSI();
    }

    public void setDownloadIMSI(String downloadIMSI) {
        realmSet$downloadIMSI(downloadIMSI);
    }

    public int getPurchaseDays() {
        return realmGet$purchaseDays();
    }

    public void setPurchaseDays(int purchaseDays) {
        realmSet$purchaseDays(purchaseDays);
    }

    public Date getExpireDate() {
        return realmGet$expireDate();
    }

    public String getExpireDateText() {

        // The format has no zero padding on month or day; a null expireDate gives "".
        DateFormat dtFormat = new SimpleDateFormat("yyyy年M月d日", Locale.JAPAN);
        return realmGet$expireDate() == null ? "" : dtFormat.format(realmGet$expireDate());
    }

    public void setExpireDate(Date expireDate) {
        realmSet$expireDate(expireDate);
    }

    public String getTranNo() {
        return realmGet$tranNo();
    }

    public void setTranNo(String tranNo) {
        realmSet$tranNo(tranNo);
    }

    public Date getPurchaseDate() {
        return realmGet$purchaseDate();
    }

    public void setPurchaseDate(Date purchaseDate) {
        realmSet$purchaseDate(purchaseDate);
    }

    public String getPlanStatus() {
        return realmGet$planStatus();
    }

    public void setPlanStatus(String planStatus) {
        realmSet$planStatus(planStatus);
    }

    public boolean isDownloaded() {
        return realmGet$isDownloaded();
    }

    public void setDownloaded(boolean downloaded) {
        realmSet$isDownloaded(downloaded);
    }

    public Date getUseStartDate() {
        return realmGet$useStartDate();
    }

    public void setUseStartDate(Date useStartDate) {
        realmSet$useStartDate(useStartDate);
    }

    public int getPlanDataStatus() {
        return realmGet$planDataStatus();
    }

    public void setPlanDataStatus(int planDataStatus) {
        realmSet$planDataStatus(planDataStatus);
    }

    /**
     * Returns the raw stored value, including the 0 and -1 markers, which getUseEndDate treats as
     * no start time.
     */
    public long getPlanStartDate() {
        return realmGet$planStartDate();
    }

    public void setPlanStartDate(long planStartDate) {
        realmSet$planStartDate(planStartDate);
    }

    @NonNull
    public String getApn() {
        return realmGet$apn();
    }

    @NonNull
    public String getOsType() {
        return realmGet$osType();
    }

    @NonNull
    public String getAppSDKData() {
        return realmGet$appSDKData();
    }

    /**
     * PlanData オブジェクトを購入DESC順でリストで取得します。
     */
    public static ArrayList<PlanData> getAll() {


        // Uses the IDs saved in app preferences. When a key is missing, the empty default matches
        // only records whose ID is also empty, such as those built by the no-argument constructor.
        SharedPreferences sharedPreferences = BaseApplication.getAppPreferences();
        String masterId = sharedPreferences.getString("MASTER_ID", "");
        String subscriberId = sharedPreferences.getString("SUBSCRIBER_ID", "");

        Realm realm = BaseApplication.getAppDatabase();
        RealmResults<PlanData> results = realm.where(PlanData.class).equalTo("masterId", masterId).equalTo("subscriberId", subscriberId).findAll();
        // Sorting by purchaseDate descending puts the newest purchase first. The ArrayList holds
        // the query's Realm objects, so its entries are still managed objects.
        ArrayList<PlanData> planList = new ArrayList<>(results.sort("purchaseDate", Sort.DESCENDING));

        return planList;
    }

    /**
     * PlanData オブジェクトを取得します。
     * 検索条件一致するオブジェクトが無い場合は、nullを返します。
     */
    public static PlanData getPlanData(String masterId, String subscriberId, String productId, int purchaseDays) {

        // Matches on the same four fields that make up the composite key, and findFirst returns
        // the first match.
        Realm realm = BaseApplication.getAppDatabase();
        PlanData planData = realm.where(PlanData.class)
                .equalTo("masterId", masterId)
                .equalTo("subscriberId", subscriberId)
                .equalTo("productId", productId)
                .equalTo("purchaseDays", purchaseDays).findFirst();
        return planData;
    }

    /**
     * PlanData オブジェクトを取得します。
     * 検索条件一致するオブジェクトが無い場合は、nullを返します。
     */
    public static PlanData getPlanData(@NonNull String tranNo) {

        Realm realm = BaseApplication.getAppDatabase();
        // Searches by transaction number only. Records from the no-argument constructor have an
        // empty tranNo, so an empty argument can match them.
        PlanData planData = realm.where(PlanData.class).equalTo("tranNo", tranNo).findFirst();
        return planData;
    }

    /**
     * 使用終了日時
     */
    public Date getUseEndDate() {

        // A real plan start time wins; 0 (not set) and -1 (all-zero date from the reply) both fall
        // through to useStartDate. Example: with purchaseDays 30, the end is the start plus 30
        // calendar days, counted in the default time zone. With neither start present, the end is
        // unknown and null is returned.
        if(getPlanStartDate() != -1L && getPlanStartDate() != 0L) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(realmGet$planStartDate());
            calendar.add(Calendar.DATE, realmGet$purchaseDays());
            return calendar.getTime();
        } else if(getUseStartDate() != null){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(realmGet$useStartDate());
            calendar.add(Calendar.DATE, realmGet$purchaseDays());
            return calendar.getTime();
        } else {
            return null;
        }
    }

    public String getUseEndDateText() {
        // Formats the end without zero padding, down to minutes, and returns an empty string when
        // getUseEndDate gives null.
        Date endDate = getUseEndDate();

        if (endDate != null) {
            DateFormat dtFormat = new SimpleDateFormat("yyyy年M月d日H時m分", Locale.JAPAN);
            return dtFormat.format(getUseEndDate());
        }else {
            return "";
        }
    }

    /**
     * PlanData オブジェクトのプランデータステータスのバリデート
     * プランデータ毎に期限切れのものは無効、使用中以外のものはダウンロード状況に応じたステータスとする。
     */
    public void validatePlanDataStatus() {

        // Call this on the thread that owns the app Realm, because status changes are made inside
        // its write transactions. The steps run in order and the first one that applies wins.
        Date nowDate = new Date();
        Realm realm = BaseApplication.getAppDatabase();

        Date endDate = getUseEndDate();
        // Once a plan has started, its end is the start plus purchaseDays. Before that, expireDate
        // is the deadline; a null expireDate (an unreadable date in the reply) sets none.
        if(endDate != null)
        {
            // An expired plan becomes INVALID whatever its current status, including USING, and
            // the method stops there.
            if(endDate.before(nowDate)) {
                //有効期限切れ判定の対象

                realm.beginTransaction();
                setPlanDataStatus(INVALID);
                realm.commitTransaction();
                return;
            }
        } else {
            // The comparison is to the millisecond, so an expiry equal to the current instant does
            // not count as expired.
            if(getExpireDate() != null && getExpireDate().before(nowDate)) {
                //有効期限切れ判定の対象

                realm.beginTransaction();
                setPlanDataStatus(INVALID);
                realm.commitTransaction();
                return;
            }
        }

        //判定対象のPlanDataステータスが、「使用中」じゃない場合
        if (!(getPlanDataStatus() == PlanData.USING)) {
            //スロット使用情報を取得する（未選択は255)
            int slot = PlanData.AVAILABLE;
            // A plan that is USING and not expired keeps its status. Otherwise, with SELECTED_SLOT
            // unset or 255 a downloaded plan becomes NOT_AVAILABLE, and with any other value it
            // becomes AVAILABLE.
            int slotIndex = BaseApplication.getAppPreferences().getInt("SELECTED_SLOT", 255);
            if (slotIndex == 255) {
                slot = PlanData.NOT_AVAILABLE;
            }

            // One transaction covers both branches. A plan that is not downloaded and is marked
            // REDOWNLOADABLE_OVERRIDE keeps that status, and the transaction commits with no
            // change.
            realm.beginTransaction();
            //isDownloadedがfalseの場合は中継器へダウンロードされていない
            if (isDownloaded()) {
                //選択スロットの有無でステータスを設定
                setPlanDataStatus(slot);
            } else {
                //再ダウンロード上書き以外は再ダウンロード可能へ
                if(!(getPlanDataStatus() == PlanData.REDOWNLOADABLE_OVERRIDE))
                setPlanDataStatus(PlanData.REDOWNLOADABLE);
            }
            realm.commitTransaction();
        }
    }

    /**
     * Logs only when Const.isProduct() is false. The key, masterId, subscriberId, cardType,
     * purchaseDate, useStartDate, appSDKData and planDataStatus are not logged.
     */
    public void outputLogcat(@NonNull String message) {
        if (!Const.isProduct()) {
            Log.d("PlanData", "#### ######## " + message);
            Log.d("PlanData", "#### productId = " + realmGet$productId());
            Log.d("PlanData", "#### purchaseDays = " + realmGet$purchaseDays());
            Log.d("PlanData", "#### --------");
            Log.d("PlanData", "#### productName = " + realmGet$productName());
            Log.d("PlanData", "#### downloadSlot = " + realmGet$downloadSlot());
            Log.d("PlanData", "#### downloadMSISDN = " + realmGet$downloadMSISDN());
            Log.d("PlanData", "#### downloadIMSI = " + realmGet$downloadIMSI());
            Log.d("PlanData", "#### isDownloaded = " + realmGet$isDownloaded());
            Log.d("PlanData", "#### expireDate = " + realmGet$expireDate());
            Log.d("PlanData", "#### tranNo = " + realmGet$tranNo());
            Log.d("PlanData", "#### planStatus = " + realmGet$planStatus());
            Log.d("PlanData", "#### planStartDate = " + realmGet$planStartDate());
            Log.d("PlanData", "#### apn = " + realmGet$apn());
            Log.d("PlanData", "#### osType = " + realmGet$osType());
        }
    }

    /**
     * These methods implement the Realm proxy interface by plain field access. For a managed
     * object Realm's proxy overrides them, so methods outside the constructors read and write
     * fields through them rather than directly.
     */
    @Override
    public String realmGet$apn() {
        return apn;
    }

    @Override
    public String realmGet$appSDKData() {
        return appSDKData;
    }

    @Override
    public String realmGet$cardType() {
        return cardType;
    }

    @Override
    public String realmGet$downloadIMSI() {
        return downloadIMSI;
    }

    @Override
    public String realmGet$downloadMSISDN() {
        return downloadMSISDN;
    }

    @Override
    public int realmGet$downloadSlot() {
        return downloadSlot;
    }

    @Override
    public Date realmGet$expireDate() {
        return expireDate;
    }

    @Override
    public boolean realmGet$isDownloaded() {
        return isDownloaded;
    }

    @Override
    public String realmGet$mCompositePrimaryKey() {
        return mCompositePrimaryKey;
    }

    @Override
    public String realmGet$masterId() {
        return masterId;
    }

    @Override
    public String realmGet$osType() {
        return osType;
    }

    @Override
    public int realmGet$planDataStatus() {
        return planDataStatus;
    }

    @Override
    public long realmGet$planStartDate() {
        return planStartDate;
    }

    @Override
    public String realmGet$planStatus() {
        return planStatus;
    }

    @Override
    public String realmGet$productId() {
        return productId;
    }

    @Override
    public String realmGet$productName() {
        return productName;
    }

    @Override
    public Date realmGet$purchaseDate() {
        return purchaseDate;
    }

    @Override
    public int realmGet$purchaseDays() {
        return purchaseDays;
    }

    @Override
    public String realmGet$subscriberId() {
        return subscriberId;
    }

    @Override
    public String realmGet$tranNo() {
        return tranNo;
    }

    @Override
    public Date realmGet$useStartDate() {
        return useStartDate;
    }

    @Override
    public void realmSet$apn(String apn) {
        this.apn = apn;
    }

    @Override
    public void realmSet$appSDKData(String appSDKData) {
        this.appSDKData = appSDKData;
    }

    @Override
    public void realmSet$cardType(String cardType) {
        this.cardType = cardType;
    }

    @Override
    public void realmSet$downloadIMSI(String downloadIMSI) {
        this.downloadIMSI = downloadIMSI;
    }

    @Override
    public void realmSet$downloadMSISDN(String downloadMSISDN) {
        this.downloadMSISDN = downloadMSISDN;
    }

    @Override
    public void realmSet$downloadSlot(int downloadSlot) {
        this.downloadSlot = downloadSlot;
    }

    @Override
    public void realmSet$expireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    @Override
    public void realmSet$isDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    /**
     * Setting the key here skips setupCompositePrimaryKey, so a key set this way is kept even if
     * it no longer matches the four fields.
     */
    @Override
    public void realmSet$mCompositePrimaryKey(String mCompositePrimaryKey) {
        this.mCompositePrimaryKey = mCompositePrimaryKey;
    }

    @Override
    public void realmSet$masterId(String masterId) {
        this.masterId = masterId;
    }

    @Override
    public void realmSet$osType(String osType) {
        this.osType = osType;
    }

    @Override
    public void realmSet$planDataStatus(int planDataStatus) {
        this.planDataStatus = planDataStatus;
    }

    @Override
    public void realmSet$planStartDate(long planStartDate) {
        this.planStartDate = planStartDate;
    }

    @Override
    public void realmSet$planStatus(String planStatus) {
        this.planStatus = planStatus;
    }

    @Override
    public void realmSet$productId(String productId) {
        this.productId = productId;
    }

    @Override
    public void realmSet$productName(String productName) {
        this.productName = productName;
    }

    @Override
    public void realmSet$purchaseDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    @Override
    public void realmSet$purchaseDays(int purchaseDays) {
        this.purchaseDays = purchaseDays;
    }

    @Override
    public void realmSet$subscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    @Override
    public void realmSet$tranNo(String tranNo) {
        this.tranNo = tranNo;
    }

    @Override
    public void realmSet$useStartDate(Date useStartDate) {
        this.useStartDate = useStartDate;
    }
}
