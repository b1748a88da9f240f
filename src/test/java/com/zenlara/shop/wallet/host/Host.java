package com.zenlara.shop.wallet.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.zenlara.shop.wallet.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.AndroidKeyStoreProvider;
import standin.JciProxyServer;
import standin.OverlaySimCard;

/**
 * The host's part, shared by the start and the tests: the device (SIM ready in slot 0, the Open
 * Mobile API service installed, a new overlay SIM card, the keystore), the network (the JCI proxy
 * server stand-in on this machine, with the app's URL setting pointed at it) and the user's
 * answers to system dialogs.
 */
public final class Host {

    private Host() {
    }

    /**
     * Prepares the device and starts the server stand-in.
     * @return the running server; the caller stops it
     */
    public static JciProxyServer setUp() {
        // Static state left by an earlier test is cleared first, before any of this test's device
        // or network setup.
        newProcess();
        Context context = RuntimeEnvironment.getApplication();
        AndroidKeyStoreProvider.register();
        OverlaySimCard.reset();
        // Slot 0's SIM is reported ready. The rest of the device setup assumes this phone state.
        shadowOf(context.getSystemService(TelephonyManager.class))
                .setSimState(0, TelephonyManager.SIM_STATE_READY);
        PackageInfo service = new PackageInfo();
        // An installed package with this name is all that is set up. It counts as the Open Mobile
        // API service being present.
        service.packageName = "org.simalliance.openmobileapi.service";
        shadowOf(context.getPackageManager()).installPackage(service);
        JciProxyServer server = new JciProxyServer();
        System.setProperty("wallet.jci_proxy_api_url", server.start());
        return server;
    }

    /**
     * Each test is a new process of the app, but static fields live on in this JVM: lets go of what
     * a restart would clear and an earlier test may have left, the last main screen's shared
     * fragments and ButterKnife's static guard against double taps.
     */
    private static void newProcess() {
        MainActivity old = MainActivity.getInstance();
        if (old != null) {
            FragmentTransaction transaction = old.getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : old.getSupportFragmentManager().getFragments()) {
                if (fragment != null) {
                    transaction.remove(fragment);
                }
            }
            // The commit runs at once, so the old fragments are gone before the next activity is
            // built. Loss of state is allowed because the old activity may already have saved its
            // state, and a plain commit would then throw.
            transaction.commitNowAllowingStateLoss();
        }
        try {
            // The flag is reset to true. If a tap in an earlier test left it false, with no looper
            // run to set it back, the next click in this JVM would be swallowed.
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            // Fails loudly if ButterKnife's field is renamed, rather than carrying a stale guard
            // into the test.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers the activity's last permission request as the system dialog would.
     * @param allow true for "allow", false for "deny"
     */
    public static void answerPermissions(Activity activity, boolean allow) {
        // Precondition: the activity has made a permission request. Without one this is null and
        // the next line throws.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Granting happens before the callback, so permission checks inside it already see
        // "allow". On deny, nothing is granted.
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Lets the app run (main looper, its delays, and real time for worker threads and the
     * network) until the condition holds or the time passes.
     * @return whether the condition holds
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        // Frames come only with the clock here, so an endless animation (the download arrow)
        // cannot hold the looper.
        boolean paused = ShadowChoreographer.isPaused();
        ShadowChoreographer.setPaused(true);
        try {
            while (!condition.getAsBoolean()) {
                // The deadline is checked only between rounds, so a run can overrun by about one
                // round (100 ms of looper time plus a 20 ms sleep).
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                // Advances the main looper's clock by 100 ms per round, so posted delays fire.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Real time, so worker threads and the network can make progress.
                Thread.sleep(20);
            }
            return true;
        } catch (InterruptedException e) {
            // Keeps the interrupt visible to the caller, and reports the condition as not met.
            Thread.currentThread().interrupt();
            return false;
        } finally {
            // Restores the caller's pause state, whether the loop returns or throws.
            ShadowChoreographer.setPaused(paused);
        }
    }

    /**
     * Closes the activity and makes it again, as on a rotation. Frames come only with the clock, as
     * in {@link #runUntil}, so the download arrow cannot hold the looper.
     */
    public static void recreate(ActivityController<?> controller) {
        boolean paused = ShadowChoreographer.isPaused();
        ShadowChoreographer.setPaused(true);
        try {
            controller.recreate();
        } finally {
            ShadowChoreographer.setPaused(paused);
        }
    }

    /**
     * Runs the app until the activity starts another of the app's activities (the system's
     * permission dialog is passed over).
     * @return the started activity's intent, or null when none started in time
     */
    public static Intent runUntilStarted(Activity activity, long timeoutMillis) {
        Intent[] started = new Intent[1];
        runUntil(() -> {
            started[0] = shadowOf(activity).getNextStartedActivity();
            // Started intents with no component, such as the permission dialog's, are taken off
            // and skipped.
            while (started[0] != null && started[0].getComponent() == null) {
                started[0] = shadowOf(activity).getNextStartedActivity();
            }
            return started[0] != null;
        }, timeoutMillis);
        // Null when the time ran out before an app activity started.
        return started[0];
    }

    /**
     * Saves what the activity shows as a PNG picture.
     */
    public static File saveScreen(Activity activity, File file) throws IOException {
        View view = activity.getWindow().getDecorView();
        // Precondition: the decor view is laid out. A zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The file needs a parent directory in its path; a bare name has no parent and would throw
        // here.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
