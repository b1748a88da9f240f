package com.zenlara.shop.wallet.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ViewUtil {

    /**
     * dp をピクセルに変換する (端末の画面密度を使う)
     *
     * @param dp dp 値
     * @return ピクセル値
     */
    public static int dpToPx(int dp) {
        // Uses the system display density, not the activity's. For example, 16 dp at density 2.75
        // gives 44 px, and 3 dp gives 8.25, rounded to 8.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * ソフトキーボードを閉じる
     *
     * @param activity アクティビティ
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to use, so the keyboard is left as it is.
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
