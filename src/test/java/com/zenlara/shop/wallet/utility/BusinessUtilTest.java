package com.zenlara.shop.wallet.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.zenlara.shop.wallet.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * BusinessUtil: which card types are overlay SIMs (and so which setting page is shown), and the
 * master ID check.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessUtilTest {

    @Test
    public void cardTypeChoosesSettingPage() {
        SharedPreferences prefs = BaseApplication.getAppPreferences();
        // No stored CARD_TYPE gives the Pra page. OVERLAY_CP gives the Hm page.
        assertTrue(BusinessUtil.getHowToSettingUrl(prefs).endsWith("/HMhaSupportSettingPraAndroid.html"));
        prefs.edit().putString("CARD_TYPE", "OVERLAY_CP").commit();
        assertTrue(BusinessUtil.getHowToSettingUrl(prefs).endsWith("/HMhaSupportSettingHmAndroid.html"));

        assertTrue(BusinessUtil.isOverlaySimType("OVERLAY"));
        // The match is exact and case-sensitive, and null is not overlay.
        for (String other : new String[]{null, "PLASTIC", "overlay"}) {
            assertFalse(other, BusinessUtil.isOverlaySimType(other));
        }
    }

    @Test
    public void masterIdHasTwentyCharacters() {
        assertTrue(BusinessUtil.isValidMasterId("89811000000000000001"));
        // Exactly 20 characters pass: 19 or 21 fail, and null fails without throwing.
        assertFalse(BusinessUtil.isValidMasterId("8981100000000000001"));
        assertFalse(BusinessUtil.isValidMasterId("898110000000000000012"));
        assertFalse(BusinessUtil.isValidMasterId(null));
    }
}
