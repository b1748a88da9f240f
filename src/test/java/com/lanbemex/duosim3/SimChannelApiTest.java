package com.lanbemex.duosim3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.zenlara.shop.wallet.BaseApplication;
import com.zenlara.shop.wallet.Const;
import com.zenlara.shop.wallet.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.JciProxyServer;

/**
 * SimChannelApi's card calls as a caller uses them, over the Open Mobile API stand-in and the
 * overlay SIM card stand-in, and the rules of its reply parsers and reconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class SimChannelApiTest {

    private JciProxyServer mServer;
    private SimChannelApi mApi;
    /**
     * Every report of the support listener passed to Connect, in order, so tests can check that
     * later calls add nothing to it.
     */
    private final List<Boolean> mSupported = new ArrayList<>();

    @Before
    public void setUp() {
        mServer = Host.setUp();
        mApi = BaseApplication.getInstance().getSimChannelApi(true);
    }

    @After
    public void tearDown() {
        // Runs after every test, even a failed one, so the next test starts from a fresh server.
        mApi.close();
        mServer.stop();
    }

    /**
     * Waits up to 5 s for the first support report but asserts nothing; each test checks
     * mSupported itself.
     */
    private void connect() {
        mApi.Connect(SmartCardUtils.getSEAIDWithString(), "", mSupported::add);
        Host.runUntil(() -> !mSupported.isEmpty(), 5000);
    }

    /**
     * Builds a one-message profile with a fixed MSISDN. The message id is "M" plus the service
     * order, so "SO1" gives "MSO1".
     */
    private static String profile(String serviceOrder, String type, String apduHex) {
        String apdu = Base64.encodeToString(SmartCardUtils.HexStringToByteArray(apduHex), Base64.NO_WRAP);
        return "{\"resultCode\":200,\"serviceOrder\":\"" + serviceOrder + "\",\"msisdn\":\"819011112222\","
                + "\"sms\":[{\"messageId\":\"M" + serviceOrder + "\",\"type\":\"" + type + "\","
                + "\"content\":[{\"apdu\":\"" + apdu + "\"}]}]}";
    }

    /**
     * Fails the test if no WriteData arrives within 10 s.
     */
    private WriteData write(String json) {
        WriteData[] result = new WriteData[1];
        mApi.writeDataToSim(json, data -> result[0] = data);
        assertTrue(Host.runUntil(() -> result[0] != null, 10000));
        return result[0];
    }

    /**
     * Returns null on a 15 s timeout, so assertEquals(true, ...) then fails instead of hanging.
     */
    private Boolean await(Boolean[] result) {
        Host.runUntil(() -> result[0] != null, 15000);
        return result[0];
    }

    @Test
    public void cardCallsReadTheCard() {
        connect();
        assertEquals(Arrays.asList(true), mSupported);
        String masterId = mApi.getMasterId();
        // 20 hex digits, that is, 10 bytes of master ID.
        assertTrue(masterId.matches("[0-9A-F]{20}"));
        CardInfo card = mApi.getCardStatus();
        assertFalse(card.isActivated());
        assertTrue(card.isQueen());
        assertEquals(19, card.getTotalSlot());
        assertEquals(1, card.getUsedSlot());
        SlotInfo pseudo = mApi.getSlotInfo(18);
        assertTrue(pseudo.isInUsed());
        assertTrue(pseudo.getIMSI().matches("00101\\d{10}"));
        assertTrue(pseudo.getMSISDN().matches("8170\\d{8}"));
        String queen = mApi.getQueenIMSI();
        assertTrue(queen.matches("00101\\d{10}"));
        assertEquals(queen, mApi.getCurrentIMSI());

        // The callback forms give the same answers.
        List<Object> got = new ArrayList<>();
        mApi.getMasterId(got::add);
        mApi.getQueenIMSI(got::add);
        mApi.getCurrentIMSI(got::add);
        mApi.getCardStatus(info -> got.add(info.getTotalSlot()));
        mApi.getSlotInfo(18, slot -> got.add(slot.getMSISDN()));
        mApi.changeHomeSlot(got::add);
        Host.runUntil(() -> got.size() == 6, 5000);
        // Expects the answers in the order the calls were made; changeHomeSlot reports 0.
        assertEquals(Arrays.asList(masterId, queen, queen, 19, pseudo.getMSISDN(), 0), got);

        KingInfo[] king = new KingInfo[1];
        mApi.getKingInfo(info -> king[0] = info);
        Host.runUntil(() -> king[0] != null, 5000);
        assertEquals(masterId, king[0].getMasterId());
        assertEquals(pseudo.getIMSI(), king[0].getLastSlotInfo().getIMSI());
        assertEquals(queen, king[0].getCurrentImsi());
        assertEquals(19, king[0].getCardInfo().getTotalSlot());
    }

    @Test
    public void writeSwitchAndReset() {
        connect();
        WriteData activated = write(profile("SO1", "activate", "91B2000100"));
        assertTrue(activated.isSuccess());
        assertEquals("SO1", activated.getServiceOrder());
        assertEquals("MSO1", activated.getActivateMessageId());
        assertEquals("819011112222", activated.getMsisdn());
        assertTrue(mApi.getCardStatus().isActivated());

        String queen = mApi.getQueenIMSI();
        String numbers = SmartCardUtils.ByteArrayToHexString("001019876543210,819011112222".getBytes());
        assertTrue(write(profile("SO2", "must", "91B20302" + "1C" + numbers)).isSuccess());
        Boolean[] switched = new Boolean[1];
        mApi.SwitchSlot(3, ok -> switched[0] = ok);
        assertEquals(true, await(switched));
        assertTrue(mApi.isSupported());
        assertEquals("001019876543210", mApi.getCurrentIMSI());
        // The switch lands on slot 3 with the IMSI written by the SO2 profile.
        assertEquals(3, mApi.getCardStatus().getCurrentUsedSlot());

        Boolean[] home = new Boolean[1];
        mApi.SwithHome(ok -> home[0] = ok);
        assertEquals(true, await(home));
        assertEquals(queen, mApi.getCurrentIMSI());

        Boolean[] reset = new Boolean[1];
        mApi.doReset(ok -> reset[0] = ok);
        assertEquals(true, await(reset));
        assertTrue(mApi.isSupported());
        // Reset and switch results never reach the support listener.
        assertEquals(Arrays.asList(true), mSupported);
    }

    @Test
    public void refusedWritesAndSwitch() {
        connect();
        // No profile (resultCode other than 200): answered at once with null.
        WriteData[] none = {new WriteData()};
        mApi.writeDataToSim("{\"resultCode\":500}", data -> none[0] = data);
        assertNull(none[0]);
        // The card refuses the APDU (install into the pseudo slot).
        String numbers = SmartCardUtils.ByteArrayToHexString("001019876543210,819011112222".getBytes());
        WriteData refused = write(profile("SO3", "must", "91B21202" + "1C" + numbers));
        assertFalse(refused.isSuccess());
        assertEquals("SO3", refused.getServiceOrder());
        // A slot without a plan: the switch fails without a reset, and the support listener
        // hears nothing of it.
        Boolean[] switched = new Boolean[1];
        // Nothing has been written to slot 5 in this test.
        mApi.SwitchSlot(5, ok -> switched[0] = ok);
        assertEquals(false, await(switched));
        assertTrue(mApi.isSupported());
        assertTrue(mApi.getCardStatus().isQueen());
        assertEquals(Arrays.asList(true), mSupported);
    }

    @Test
    public void reconnectReportsOnlyWhenRetryingStops() {
        // An absent SIM in slot 0 makes the connect fail.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        connect();
        // A first failure is reported at once; calls then answer null without the card.
        assertEquals(Arrays.asList(false), mSupported);
        assertNull(mApi.getMasterId());
        mApi.doReConnect();
        // Attempts at 1, 3, 7 ... 63 s stay silent; the last one, at 127 s, reports.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertTrue(mApi.isReConnecting());
        assertEquals(Arrays.asList(false), mSupported);
        // 100 + 30 = 130 s passes the attempt at 127 s. The gaps double, 1, 2, 4 ... 64 s, over
        // seven attempts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Arrays.asList(false, false), mSupported);
        // The chain has ended, so a later SIM reload may start a new one.
        assertFalse(mApi.isReConnecting());
    }

    @Test
    public void channelOnlyForTheRequestedApplet() {
        // The card has the hub applet but not this one: no channel, so not supported.
        mApi.Connect("A000000018475041432D32", "", mSupported::add);
        Host.runUntil(() -> !mSupported.isEmpty(), 5000);
        assertEquals(Arrays.asList(false), mSupported);
    }

    @Test
    public void smsChannelWithTheAppsPermissions() {
        // The SIM access method chosen is SMS, and the app's permissions are granted.
        BaseApplication.getAppPreferences().edit().putInt("SIM_API_METHOD", 2).commit();
        mApi = BaseApplication.getInstance().getSimChannelApi(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Const.APP_REQUIRED_PERMISSIONS);
        // Without the card probe, the SMS channel then opens.
        SimChannelApi.setCheckCardFound(false);
        // The flag is static, so it is restored even when the test fails; otherwise it would carry
        // into later tests.
        try {
            connect();
        } finally {
            SimChannelApi.setCheckCardFound(true);
        }
        assertEquals(Arrays.asList(true), mSupported);
        assertEquals(CardManager.STEP_SMS, mApi.getOtiType());
    }

    @Test
    public void parsersCheckStatusAndLength() {
        // Master ID: 10 bytes at least, and 90 00.
        assertEquals("00112233445566778899", mApi.procMasterIdResponse(hex("001122334455667788999000")));
        assertNull(mApi.procMasterIdResponse(hex("0011223344556677889000")));
        assertNull(mApi.procMasterIdResponse(hex("001122334455667788996A86")));
        assertNull(mApi.procMasterIdResponse(null));
        // IMSI: without FF FF padding the hex is returned whole.
        assertEquals("90010112345678901234", mApi.procIMSIResponse(hex("900101123456789012349000"), 0));
        // A status word other than 90 00 gives null, whatever the data.
        assertNull(mApi.procIMSIResponse(hex("9001011234567890FFFF6D00"), 1));
        // Slot info: IMSI unpadded; MSISDN nibble-swapped and cut at F; an empty slot; too short.
        SlotInfo slot = mApi.procSlotInfoResponse(
                hex("01" + "9001011234567890" + "08" + "91" + "180921436587F7" + "FFFFFF" + "9000"));
        assertTrue(slot.isInUsed());
        assertEquals("001011234567890", slot.getIMSI());
        assertEquals("8190123456787", slot.getMSISDN());
        SlotInfo empty = mApi.procSlotInfoResponse(hex("00" + "FFFFFFFFFFFFFFFF" + "00" + "FFFFFFFFFFFFFFFFFFFFFF" + "9000"));
        assertFalse(empty.isInUsed());
        assertEquals("", empty.getIMSI());
        assertEquals("", empty.getMSISDN());
        // One byte shorter than the empty-slot reply above (22 against 23 bytes), so the result is
        // null.
        assertNull(mApi.procSlotInfoResponse(hex("00FFFFFFFFFFFFFFFF00FFFFFFFFFFFFFFFFFFFF9000")));
        // Card status: a plan slot in use is not the queen; too short gives null.
        CardInfo card = mApi.proCardInfoResponse(hex("01021303009000"));
        assertTrue(card.isActivated());
        assertFalse(card.isQueen());
        assertEquals(3, card.getCurrentUsedSlot());
        assertEquals(2, card.getUsedSlot());
        assertNull(mApi.proCardInfoResponse(hex("010213039000")));
        // Change slot: the card's byte, or -1 without a good answer.
        assertEquals(2, mApi.procChangeSlotResponse(hex("029000")));
        assertEquals(-1, mApi.procChangeSlotResponse(hex("6A86")));
        assertEquals(-1, mApi.procChangeSlotResponse(null));
    }

    private static byte[] hex(String s) {
        return SmartCardUtils.HexStringToByteArray(s);
    }
}
