package com.zenlara.shop.wallet.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanbemex.duosim3.SlotInfo;
import com.zenlara.shop.wallet.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

/**
 * SlotInfoData as the start stores the pseudo slot (18): one per master ID, found for the stored
 * master ID, replaced when read again, deleted on a master ID change.
 */
@RunWith(RobolectricTestRunner.class)
public class SlotInfoDataTest {

    /**
     * Slot 18 is the pseudo slot. Each store replaces any record for the same master ID.
     */
    private static void store(String masterId, String imsi, String msisdn) {
        SlotInfo slotInfo = new SlotInfo();
        slotInfo.setInUsed(true);
        slotInfo.setIMSI(imsi);
        slotInfo.setMSISDN(msisdn);
        Realm realm = BaseApplication.getAppDatabase();
        realm.beginTransaction();
        realm.insertOrUpdate(new SlotInfoData(masterId, 18, slotInfo));
        realm.commitTransaction();
    }

    @Test
    public void pseudoSlotPerMasterId() {
        BaseApplication.getAppEditor().putString("MASTER_ID", "M1").commit();
        // With nothing stored, deletion returns null without throwing.
        assertNull(SlotInfoData.deletePseudoSlot());
        store("M1", "440100000000001", "09000000001");
        store("M2", "440100000000002", "09000000002");
        // Replaces M1's earlier pseudo slot. M2 keeps its own.
        store("M1", "440100000000003", "09000000003");
        assertEquals("09000000003", SlotInfoData.getPseudoSlot().getMsisdn());
        assertEquals("440100000000003", SlotInfoData.getPseudoSlot().getImsi());
        assertEquals(2, BaseApplication.getAppDatabase().where(SlotInfoData.class).findAll().size());

        // Deletes only the pseudo slot of the stored master ID, M1. M2's is found once MASTER_ID
        // switches.
        SlotInfoData.deletePseudoSlot();
        assertNull(SlotInfoData.getPseudoSlot());
        BaseApplication.getAppEditor().putString("MASTER_ID", "M2").commit();
        assertEquals("09000000002", SlotInfoData.getPseudoSlot().getMsisdn());
    }
}
