package com.zenlara.shop.wallet;

import android.support.annotation.NonNull;

import com.lanbemex.duosim3.SlotInfo;

import java.io.Serializable;

/**
 * 1 スロットの IMSI、MSISDN と使用中かどうか.
 */
public class InternalSlotInfoEntry implements Serializable {
    /**
     * Every field must remain Serializable, since entries go through the Intent inside
     * InternalSlotInfo.
     */
    private static final long serialVersionUID = 1L;

    private String mImsi;
    private String mMsIsdn;
    private boolean mInUsed;

    /**
     * SIM から読んだスロット情報から作成する.
     * @param slotInfo スロット情報
     */
    public InternalSlotInfoEntry(@NonNull SlotInfo slotInfo) {
        // Copies the values slotInfo returns now; later changes to slotInfo do not reach this
        // entry.
        this(slotInfo.getIMSI(), slotInfo.getMSISDN(), slotInfo.isInUsed());
    }

    /**
     * 値を指定して作成する.
     * @param imsi IMSI
     * @param msisdn MSISDN
     * @param inUsed 使用中のとき true
     */
    public InternalSlotInfoEntry(String imsi, String msisdn, boolean inUsed) {
        mImsi = imsi;
        mMsIsdn = msisdn;
        mInUsed = inUsed;
    }

    /**
     * @return MSISDN
     */
    public String getMsIsdn() {
        return mMsIsdn;
    }

    /**
     * @param imsi IMSI
     */
    public void setImsi(String imsi) {
        mImsi = imsi;
    }

    /**
     * @param msisdn MSISDN
     */
    public void setMsIsdn(String msisdn) {
        mMsIsdn = msisdn;
    }

    /**
     * @param inUsed 使用中のとき true
     */
    public void setInUsed(boolean inUsed) {
        mInUsed = inUsed;
    }
}
