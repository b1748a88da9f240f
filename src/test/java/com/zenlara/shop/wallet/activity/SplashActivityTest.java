package com.zenlara.shop.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.lanbemex.duosim3.SimChannelApi;
import com.zenlara.shop.wallet.BaseApplication;
import com.zenlara.shop.wallet.InternalSlotInfo;
import com.zenlara.shop.wallet.R;
import com.zenlara.shop.wallet.host.Host;
import com.zenlara.shop.wallet.model.SlotInfoData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.JciProxyServer;
import standin.OverlaySimCard;

/**
 * Start-up (job 1): permissions, SIM connect, master-ID sync, card and slot read, first-run
 * activation, MainActivity; the denied-permission dialogs and the "not supported" path.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private JciProxyServer mServer;

    @Before
    public void setUp() {
        // Each test starts a fresh server, and tearDown stops it.
        mServer = Host.setUp();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Launches the splash, allows the permissions if asked and returns the intent it starts. */
    private static Intent start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The permission request appears only when permissions are not yet held, so it is answered
        // only then.
        if (shadowOf(splash).getLastRequestedPermission() != null) {
            Host.answerPermissions(splash, true);
        }
        // Start-up runs connect, sync, card read and activation in turn before MainActivity
        // starts, so this allows up to 60 s.
        Intent main = Host.runUntilStarted(splash, 60000);
        assertNotNull("MainActivity did not start", main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    @Test
    public void firstStartActivatesCardAndOpensMainWithSlots() {
        Intent main = start();

        SharedPreferences prefs = BaseApplication.getAppPreferences();
        // The master ID stored on first start is always 20 characters long.
        assertEquals(20, prefs.getString("MASTER_ID", "").length());
        assertFalse(prefs.getString("SUBSCRIBER_ID", "").isEmpty());
        assertEquals("OVERLAY", prefs.getString("CARD_TYPE", ""));
        assertNotNull(SlotInfoData.getPseudoSlot());
        SimChannelApi api = BaseApplication.getInstance().getSimChannelApi();
        assertTrue(api.getCardStatus().isActivated());

        InternalSlotInfo slots = (InternalSlotInfo) main.getSerializableExtra("KEY_SLOTINFOS");
        assertNotNull(slots.mSlotInfos[17]);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // MainActivity keeps the same number of slots it was handed in the intent.
        assertEquals(slots.mSlotInfos.length, activity.getInternalSlotInfo().mSlotInfos.length);
    }

    @Test
    public void swappedCardIsActivatedAgainUnderItsOwnMasterId() {
        start();
        SharedPreferences prefs = BaseApplication.getAppPreferences();
        String masterId = prefs.getString("MASTER_ID", "");
        String subscriberId = prefs.getString("SUBSCRIBER_ID", "");

        // The card is reset, so the second start must activate it again under a new master ID and
        // subscriber ID.
        OverlaySimCard.reset();
        start();

        assertNotEquals(masterId, prefs.getString("MASTER_ID", ""));
        assertNotEquals(subscriberId, prefs.getString("SUBSCRIBER_ID", ""));
        assertTrue(BaseApplication.getInstance().getSimChannelApi().getCardStatus().isActivated());
    }

    @Test
    public void activationErrorStillOpensMainWithoutSubscriber() {
        // With the server down, activation fails but start-up still goes on to MainActivity.
        mServer.stop();
        start();

        SharedPreferences prefs = BaseApplication.getAppPreferences();
        assertEquals(20, prefs.getString("MASTER_ID", "").length());
        assertEquals("", prefs.getString("SUBSCRIBER_ID", ""));
        assertFalse(BaseApplication.getInstance().getSimChannelApi().getCardStatus().isActivated());
    }

    @Test
    public void cardStatusErrorStillOpensMainWithoutSlots() {
        // The card's next reply fails, so the status read gives no slots, yet MainActivity still
        // opens.
        OverlaySimCard.getInstance().failNext(0x02);
        assertNull(start().getSerializableExtra("KEY_SLOTINFOS"));
    }

    @Test
    public void deniedPermissionShowsItsGroupsDialogThenMainWithoutSim() {
        int denied = PackageManager.PERMISSION_DENIED;
        int granted = PackageManager.PERMISSION_GRANTED;
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.WRITE_CONTACTS};
        // Each row grants one more permission than the row before. The dialog names the first one
        // still denied.
        int[][] answers = {{denied, denied, denied}, {granted, denied, denied}, {granted, granted, denied}};
        int[] messages = {R.string.permission_read_phone_state_denied, R.string.permission_read_sms_denied,
                R.string.permission_read_contacts_denied};
        for (int i = 0; i < answers.length; i++) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            splash.onRequestPermissionsResult(1, asked, answers[i]);

            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(splash.getString(messages[i]),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Nothing starts while the dialog is up.
            assertNull(Host.runUntilStarted(splash, 0));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent main = Host.runUntilStarted(splash, 1000);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            // Denied permissions open MainActivity without reading the card, so no slots are
            // passed.
            assertNull(main.getSerializableExtra("KEY_SLOTINFOS"));
        }
        // No SIM channel API is built when a permission was denied.
        assertNull(BaseApplication.getInstance().getSimChannelApi());
    }

    @Test
    public void noOmaServiceAndNoCarrierPrivilegesIsNotSupported() {
        // With the OMA service gone and no carrier privileges, the channel is not supported.
        shadowOf(BaseApplication.getInstance().getPackageManager())
                .deletePackage("org.simalliance.openmobileapi.service");
        // A master ID is stored first so the test can see it cleared.
        BaseApplication.getAppEditor().putString("MASTER_ID", "01234567890123456789").commit();

        Intent main = start();

        assertFalse(BaseApplication.getInstance().getSimChannelApi().isSupported());
        // The default is null, so this passes only if the key is kept and holds an empty string,
        // not if it is removed.
        assertEquals("", BaseApplication.getAppPreferences().getString("MASTER_ID", null));
        assertNull(main.getSerializableExtra("KEY_SLOTINFOS"));
    }
}
