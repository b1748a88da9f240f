package com.zenlara.shop.wallet.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * PermissionUtil: all permissions must be granted, the storage permission is asked with the
 * caller's code, and only a denial in the results counts as refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    @Test
    public void permissionsCheckedAndRequested() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Robolectric grants no runtime permission until told to, so the storage check starts out
        // false.
        assertFalse(PermissionUtil.checkPermissionWriteExternalStorage(activity));
        // The request passes the caller's code through unchanged and asks for the storage
        // permission alone.
        PermissionUtil.requestPermissionWriteExternalStorage(activity, 1007);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1007, request.requestCode);
        assertArrayEquals(new String[]{storage}, request.requestedPermissions);

        shadowOf(activity.getApplication()).grantPermissions(storage);
        assertTrue(PermissionUtil.checkPermissionWriteExternalStorage(activity));
        // Every listed permission must be held, so one missing permission makes the whole check
        // false.
        assertFalse(PermissionUtil.hasPermissions(activity, storage, Manifest.permission.READ_PHONE_STATE));
        assertTrue(PermissionUtil.hasPermissions(activity, storage));

        assertFalse(PermissionUtil.hasAllPermissionsGranted(
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        // An empty results array counts as all granted. Only a denial that is present fails the
        // check.
        assertTrue(PermissionUtil.hasAllPermissionsGranted(new int[0]));
    }
}
