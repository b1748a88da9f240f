package com.zenlara.shop.wallet.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.zenlara.shop.wallet.Const;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks Const.APP_REQUIRED_PERMISSIONS for the given activity and starts one request for all
 * permissions still missing.
 */
final class PermissionHelper {

    /**
     * The activity's onRequestPermissionsResult must match this code to pick up the answer.
     */
    static final int REQUEST_CODE_PERMISSION = 1;
    private final Activity mActivity;

    PermissionHelper(@NonNull Activity activity) {
        mActivity = activity;
    }

    /**
     * Check if the permissions required for the app itself has been granted.
     *
     * @param showDialog true if you want to show a dialog with a system default request
     *                   if any of the permission has not been granted yet.
     * @return false if a permission request has been started, true otherwise.
     */
    boolean checkRuntimePermissions(boolean showDialog) {
        // Below Android M, permissions are granted at install time, so the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            for (String permission : Const.APP_REQUIRED_PERMISSIONS) {
                if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission);
                }
            }
            // No request is made from a finishing activity or when showDialog is false; in those
            // cases it returns true even if permissions are missing.
            if (!permissions.isEmpty() && showDialog && !mActivity.isFinishing()) {
                mActivity.requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_PERMISSION);
                return false;
            }
        }
        return true;
    }
}
