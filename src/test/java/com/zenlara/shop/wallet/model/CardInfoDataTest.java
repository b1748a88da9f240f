package com.zenlara.shop.wallet.model;

import static org.junit.Assert.assertEquals;

import com.lanbemex.duosim3.CardInfo;
import com.zenlara.shop.wallet.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.realm.Realm;

/**
 * CardInfoData as the start stores it: one record per master ID, replaced by the latest read.
 */
@RunWith(RobolectricTestRunner.class)
public class CardInfoDataTest {

    /**
     * Each store is its own transaction. insertOrUpdate replaces any record with the same master
     * ID.
     */
    private static void store(String masterId, boolean activated, int currentSlot) {
        CardInfo cardInfo = new CardInfo();
        cardInfo.setActivated(activated);
        cardInfo.setCurrentUsedSlot(currentSlot);
        Realm realm = BaseApplication.getAppDatabase();
        realm.beginTransaction();
        realm.insertOrUpdate(new CardInfoData(masterId, cardInfo));
        realm.commitTransaction();
    }

    @Test
    public void oneRecordPerMasterId() {
        store("M1", false, 255);
        store("M2", false, 255);
        // Replaces M1's first record with the activated one on slot 3. M2's record is untouched.
        store("M1", true, 3);
        List<CardInfoData> cards = BaseApplication.getAppDatabase().where(CardInfoData.class)
                .equalTo("masterId", "M1").findAll();
        assertEquals(1, cards.size());
        assertEquals(true, cards.get(0).realmGet$isActivation());
        assertEquals(3, cards.get(0).realmGet$selectedSlot());
        // Two records in all: one for M1 and one for M2.
        assertEquals(2, BaseApplication.getAppDatabase().where(CardInfoData.class).findAll().size());
    }
}
