package com.zenlara.shop.wallet;

import java.io.Serializable;

/**
 * SIM のスロット 0〜17 の情報. SplashActivity から MainActivity へ Intent の KEY_SLOTINFOS で渡す.
 */
public class InternalSlotInfo implements Serializable {
    /**
     * Entries travel inside this object, so InternalSlotInfoEntry must stay Serializable.
     */
    private static final long serialVersionUID = 1L;

    /** スロット番号ごとの情報. 読み取っていないスロットは null. */
    public InternalSlotInfoEntry[] mSlotInfos = new InternalSlotInfoEntry[18];
}
