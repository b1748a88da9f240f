/*
 * Stores one SIM slot's state for a master id as a Realm row, keyed by a composite string built
 * from masterId and slotNo. The three-argument constructor copies the in-use flag, IMSI and MSISDN
 * from a SlotInfo and then builds the key, so the key matches the fields it was built from. The
 * static helpers look up and delete the row with slot number 18 for the master id saved in app
 * preferences, through the shared Realm from BaseApplication.
 */
package com.zenlara.shop.wallet.model;

import com.zenlara.shop.wallet.BaseApplication;
import com.lanbemex.duosim3.SlotInfo;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Arrays;
import java.util.List;

public class SlotInfoData extends RealmObject {

    /**
     * Realm primary key, filled only by setupCompositePrimaryKey, so a row made with the
     * no-argument constructor keeps it null until that method runs.
     */
    @PrimaryKey
    private String mCompositePrimaryKey;

    private String masterId;

    private int slotNo;

    private boolean used;

    private String imsi;

    private String msisdn;

    private boolean isError;


    /**
     * 必要な属性からcompositeKey属性を作成する
     * 並びを決める場合はprimaryKeyArrayメソッドの影響を受けるので
     * そちらのメソッドでカスタマイズ出来ます
     * <P></P>
     * MEMO: このメソッドを上位クラスで定義して子クラスで呼び出す場合、上位のここで定義しているStringが格納させるので注意する
     */
    public void setupCompositePrimaryKey() {
        // A key that is already set is kept, so later changes to masterId or slotNo do not change
        // it.
        if (mCompositePrimaryKey != null && mCompositePrimaryKey.length() > 0) {
            return;
        }

        List<String> primaryKeys = primaryKeyArray();

        //配列要素を連結して文字列にする
        StringBuilder s = new StringBuilder();
        for(String pkStr : primaryKeys) {
            s.append(pkStr + "-");
        }

        // Joining and then cutting the last character drops the trailing "-": masterId "AB" with
        // slotNo 2 gives "AB-2-", then "AB-2".
        String resultStr = s.toString();

        //pkStr.length()-1: 文字列の終端1手前までが対象
        mCompositePrimaryKey = resultStr.substring(0, resultStr.length()-1);
    }

    public List<String> primaryKeyArray() {
        List<String> primaryKeyArray = null;
        String strField1 = masterId;
        String strField2 = "" +  slotNo;  // 数値型で作成する場合は「""」をくっつけて文字型への強制型変換を行う

        // The order of this array sets the order of the parts in the key. Arrays.asList gives a
        // fixed-size list, so callers cannot add or remove elements.
        primaryKeyArray = Arrays.asList(new String[] { strField1, strField2 });

        return primaryKeyArray;
    }


    // CONSTRUCTORS.


    public SlotInfoData() {
        masterId = "";
        slotNo = -1;
        used = false;
        imsi = "";
        msisdn = "";
        isError = false;
    }

    /**
     * Defaults are set and then overwritten, and isError stays false. setupCompositePrimaryKey
     * must run last because it reads masterId and slotNo. simInfo must not be null.
     */
    public SlotInfoData(String masterId, int slotNo, SlotInfo simInfo) {
        this.masterId = "";
        this.slotNo = -1;
        this.used = false;
        this.imsi = "";
        this.msisdn = "";
        this.isError = false;

        this.masterId = masterId;
        this.slotNo = slotNo;
        this.used = simInfo.isInUsed();
        this.imsi = simInfo.getIMSI();
        this.msisdn = simInfo.getMSISDN();

        setupCompositePrimaryKey();
    }


    // PUBLIC METHODS.


    public String getMasterId() {
        return masterId;
    }

    public int getSlotNo() {
        return slotNo;
    }

    public boolean used() {
        return used;
    }

    public String getImsi() {
        return imsi;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public boolean isError() {
        return isError;
    }

    /**
     * Returns null when no row matches, as findFirst does.
     */
    public static SlotInfoData getPseudoSlot() {
        String masterId = BaseApplication.getAppPreferences().getString("MASTER_ID", "");

        Realm realm = BaseApplication.getAppDatabase();
        return realm.where(SlotInfoData.class)
                .equalTo("masterId", masterId)
                .equalTo("slotNo", 18)
                .findFirst();
    }

    /**
     * The delete runs in its own write transaction. After deleteFromRealm the returned object is
     * no longer valid in Realm, so it only tells the caller whether a row existed.
     */
    public static SlotInfoData deletePseudoSlot() {
        SlotInfoData pseudoSlot = getPseudoSlot();
        if (pseudoSlot != null) {
            Realm realm = BaseApplication.getAppDatabase();
            realm.beginTransaction();
            pseudoSlot.deleteFromRealm();
            realm.commitTransaction();
        }
        return pseudoSlot;
    }
}
