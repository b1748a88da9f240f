package com.zenlara.shop.wallet.host;

import android.content.Intent;
import android.content.SharedPreferences;

import com.lanbemex.duosim3.CardInfo;
import com.lanbemex.duosim3.SimChannelApi;
import com.zenlara.shop.wallet.BaseApplication;
import com.zenlara.shop.wallet.activity.MainActivity;
import com.zenlara.shop.wallet.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.JciProxyServer;

/**
 * The start: Robolectric is the phone. A new user launches the app from the launcher, allows the
 * permission request, and the app runs until MainActivity shows. Prints what happened and saves
 * pictures of the splash and the main screen to target/screens/. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Runs this test outside a build tool. The exit code is 0 only when it passes.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        JciProxyServer server = Host.setUp();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ActivityController<SplashActivity> splash =
                    Robolectric.buildActivity(SplashActivity.class, launcher).setup();
            // The splash requests permissions during setup(), so the answer comes before the
            // screen is saved.
            Host.answerPermissions(splash.get(), true);
            System.out.println("splash: " + Host.saveScreen(splash.get(), new File("target/screens/splash.png")));

            // Allows up to 60 seconds for the splash's network and SIM work. Null means it never
            // moved on.
            Intent main = Host.runUntilStarted(splash.get(), 60000);
            SimChannelApi api = BaseApplication.getInstance().getSimChannelApi();
            SharedPreferences prefs = BaseApplication.getAppPreferences();
            System.out.println("SIM channel: " + (api != null && api.isSupported() ? "supported" : "not supported"));
            // Prints an empty ID when none was stored.
            System.out.println("master ID: " + prefs.getString("MASTER_ID", ""));
            // The API may be null or unsupported. The card status is read only when both checks
            // pass.
            CardInfo card = api != null && api.isSupported() ? api.getCardStatus() : null;
            System.out.println("card: " + (card != null && card.isActivated() ? "activated" : "not activated")
                    + ", subscriber ID: " + prefs.getString("SUBSCRIBER_ID", ""));
            if (main == null) {
                System.out.println("screen: " + splash.get().getClass().getSimpleName() + " (MainActivity did not start)");
                return;
            }
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
            // The condition never holds, so this always runs the full 2 seconds to let the main
            // screen settle before the picture.
            Host.runUntil(() -> false, 2000);
            System.out.println("screen: " + activity.getClass().getSimpleName());
            System.out.println("main: " + Host.saveScreen(activity, new File("target/screens/main.png")));
        } finally {
            server.stop();
        }
    }
}
