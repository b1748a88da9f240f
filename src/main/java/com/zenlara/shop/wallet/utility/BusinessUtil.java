/*
 * Decides from the stored CARD_TYPE whether the line is an overlay SIM type, picks the matching
 * bundled help page, and checks the length of a master id.
 */
package com.zenlara.shop.wallet.utility;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class BusinessUtil {

    private static final String CLASS_NAME = "BusinessUtil";

    /**
     * 回線契約タイプがオーバーレイSIMであるかを判定する
     * @param sp SharedPreferences
     * @return true: オーバーレイSIM（HM） / false: HANEY BOX（PRA）
     */

    public static boolean isOverlaySimType(@NonNull SharedPreferences sp) {
        // An absent CARD_TYPE is read as "" and so gives false.
        String cardType = sp.getString("CARD_TYPE", "");
        return isOverlaySimType(cardType);
    }

    /**
     * 回線契約タイプがオーバーレイSIMであるかを判定する
     * @param cardType 契約タイプ
     * @return true: オーバーレイSIM（HM） / false: HANEY BOX（PRA）
     */
    public static boolean isOverlaySimType(@Nullable String cardType) {
        if (cardType == null) return false;

        boolean result;
        // Only "OVERLAY" and "OVERLAY_CP" return true. The other listed types, unknown values and
        // null all return false.
        switch (cardType) {
            case "OVERLAY":
            case "OVERLAY_CP":
                result = true;
                break;
            case "PLASTIC":
            case "PT_PREPAID":
            case "PLASTIC_CP":
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * オーバーレイSIMが設定方法のURLを返す
     * @param sp SharedPreferences
     * @return URL
     */
    @NonNull
    public static String getHowToSettingUrl(@NonNull SharedPreferences sp) {
        String htmlUrl;
        // The overlay check chooses between the two bundled HTML pages in the app assets.
        if (BusinessUtil.isOverlaySimType(sp)) {
            htmlUrl = "file:///android_asset/Offline/docs/HMhaSupportSettingHmAndroid.html";
        } else {
            htmlUrl = "file:///android_asset/Offline/docs/HMhaSupportSettingPraAndroid.html";
        }
        return htmlUrl;
    }

    /**
     * Checks length only: any 20-character string passes, and null fails.
     */
    public static boolean isValidMasterId(@Nullable String masterId) {
        // masterId is 20 characters long
        return (masterId != null && masterId.length() == 20);
    }

    @NonNull
    public static String getApiKey() {
        return "YOUR_API_KEY";
    }
}
