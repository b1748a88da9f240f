/*
 * Wraps ActivityCompat permission checks and requests: single checks for external-storage writing
 * and fingerprint use, a storage request whose answer is delivered to the activity under the given
 * request code, and two helpers that test several permissions or several grant results at once.
 * The checks compare against PERMISSION_GRANTED, whereas hasAllPermissionsGranted looks for
 * PERMISSION_DENIED.
 */
package com.zenlara.shop.wallet.utility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

public class PermissionUtil {

    /**
     * PDFファイルの外部ストレージの書き込み許可をチェックする
     *
     * @param activity アクティビティ
     * @return true：書き込み許可あり
     * false：書き込み許可なし
     */
    public static boolean checkPermissionWriteExternalStorage(AppCompatActivity activity) {

        // 外部ストレージの書き込み許可チェック
        int permission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Any result other than PERMISSION_GRANTED yields false.
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * PDFファイルの外部ストレージの許可リクエストを行う
     *
     * @param activity    許可の確認結果を返すアクティビティ
     * @param requestCode リクエストコード
     */
    public static void requestPermissionWriteExternalStorage(AppCompatActivity activity, int requestCode) {

        // Returns at once; the user's answer arrives later in the activity's
        // onRequestPermissionsResult together with requestCode.
        ActivityCompat.requestPermissions(activity,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                requestCode);
    }

    /**
     * 指紋認証の指紋センサの使用権限をチェックする
     *
     * @param activity アクティビティ
     * @return true：使用権限あり
     * false：使用権限なし
     */
    public static boolean checkPermissionUseFingerprint(AppCompatActivity activity) {

        // 指紋センサの使用権限チェック
        int permission = ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.USE_FINGERPRINT);

        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * すべての許可がされているかを確認する
     * 許可されていないものが1つでもあったらfalseを返す
     * 全て許可されていたらtrueを返す
     *
     * @param context コンテキスト
     * @param permissions 許可チェックを行う権限
     * @return false：許可されていないものあり
     * true：全て許可されている
     */
    public static boolean hasPermissions(Context context, String... permissions) {

        // ContextもしくはPermissionがnullの場合は権限チェックOKとみなす
        if (context != null && permissions != null) {

            // Stops at the first permission that is not granted; an empty permission list, like a
            // null context or array, returns true.
            for (String permission : permissions) {

                if (ActivityCompat.checkSelfPermission(context, permission)
                        != PackageManager.PERMISSION_GRANTED) {

                    return false;
                }
            }
        }

        return true;
    }

    /**
     * ユーザーが許可をしているかを示す。
     * @param grantResults 許可を求めた権限の結果
     * @return PackageManager.PERMISSION_DENIEDが1つも無い場合はtrue、
     *          それ以外はfalse
     */
    public static boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // An empty array returns true, since it holds no denied entry.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
