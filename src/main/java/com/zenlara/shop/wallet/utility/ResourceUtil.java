package com.zenlara.shop.wallet.utility;

import android.content.Context;

public class ResourceUtil {

    /**
     * stringsの識別子を取得する
     *
     * @param context     コンテキスト
     * @param strResource strings内のリソース名
     * @return 識別子
     */
    public static int getStringIdentifier(Context context, String strResource) {

        // getIdentifier returns 0 when no resource has that name, so callers must check for 0
        // before using the id.
        return context.getResources().getIdentifier(
            strResource,
            "string",
            context.getPackageName());
    }

    /**
     * drawableの識別子を取得する
     *
     * @param context     コンテキスト
     * @param strResource drawable内のリソース名
     * @return 識別子
     */
    public static int getDrawableIdentifier(Context context, String strResource) {

        // A return of 0 means no drawable with this name exists in the app package.
        return context.getResources().getIdentifier(
            strResource,
            "drawable",
            context.getPackageName());
    }

    /**
     * colorの識別子を取得する
     *
     * @param context     コンテキスト
     * @param strResource color内のリソース名
     * @return 識別子
     */
    public static int getColorIdentifier(Context context, String strResource) {

        // A return of 0 means no color with this name exists in the app package.
        return context.getResources().getIdentifier(
            strResource,
            "color",
            context.getPackageName());
    }

}
