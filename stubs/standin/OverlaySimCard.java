package standin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

/**
 * Stand-in for the overlay SIM card (a device): one card in the phone, answering APDUs from its
 * own state. The Open Mobile API stand-in (org.simalliance.openmobileapi) reaches it through
 * {@link #transmit(byte[])}.
 *
 * <p>State: master ID (10 bytes), ICCID, activated flag (a new card is not activated), slots 0 to
 * 17 for plans and the pseudo slot 18 (holding the card's own IMSI and MSISDN from the start), the
 * home (base) SIM's IMSI, the current slot (0xFF = base SIM) and the download-result register;
 * the preload status is always 0 (nothing preloaded).
 *
 * <p>Applets (AIDs a logical channel can be opened to): the hub A000000701000104000601 and the
 * SDK's 01A404000BA000000018475041432D31 (the AID string SimChannelApi passes). Both answer the
 * same commands. Every answer ends in a status word:
 * <pre>
 * 91 B0 55 AA 1A     probe: ASCII "OTI-JCS-01-" + ICCID (10 bytes BCD, F-padded) + 90 00
 * 91 B0 00 01 0A     master ID: 10 bytes + 90 00
 * 91 B0 00 02 05     card status: activated (1/0), used slots, total slots (19), current slot
 *                    (FF = base SIM), preload status + 90 00
 * 91 B0 ss 03 15     slot ss (0..18) info, 21 bytes: in use (1/0); IMSI in 8 bytes ("9" + 15
 *                    digits, all F when empty); MSISDN length byte (1 + BCD bytes, 0 when empty);
 *                    TON/NPI 91; MSISDN in nibble-swapped BCD, F-padded to 10 bytes + 90 00;
 *                    other slots 6A 86
 * 91 B0 00 05 ..     queen (base SIM) IMSI: "9" + 15 digits in 8 bytes, FF FF + 90 00
 * 91 B0 00 06 0A     current IMSI (the current slot's, the base SIM's at FF), as above
 * 91 B0 ss 04 01     change slot: 00 switched (ss = FF, or a slot in use), 02 no such slot + 90 00
 * 91 B0 00 00 6F     download-result register: length byte + ASCII result + 90 00, then cleared;
 *                    FF + 90 00 while empty
 * B0 F6 07 ..        reset: the card reloads and, a moment later, the phone broadcasts
 *                    android.intent.action.SIM_STATE_CHANGED with extra "ss" = "LOADED" + 90 00
 * anything else      6D 00
 * </pre>
 *
 * <p>Profile APDUs (issued by the JCI proxy server stand-in inside ServiceProfile JSON, each
 * answered 90 00):
 * <pre>
 * 91 B2 00 01 00             activation: sets the activated flag
 * 91 B2 ss 02 Lc "IMSI,MSISDN"  install: ASCII, IMSI of 15 digits, MSISDN of 1 to 20 digits; puts
 *                            them in slot ss and marks it in use (6A 86 for ss outside 0..17,
 *                            6A 80 for other data)
 * </pre>
 * After one runs, the download-result register holds "ACT,18,&lt;imsi&gt;,&lt;msisdn&gt;,&lt;masterId&gt;,0" (the
 * pseudo slot's numbers) or "INS,&lt;slot&gt;,&lt;imsi&gt;,&lt;msisdn&gt;,&lt;masterId&gt;,0".
 */
public final class OverlaySimCard {

    private static final int SLOT_COUNT = 19;
    private static final int PSEUDO_SLOT = 18;
    private static final int BASE_SIM = 0xFF;
    private static final long RELOAD_MILLIS = 500;
    private static final byte[][] AIDS = {
            hex("A000000701000104000601"), hex("01A404000BA000000018475041432D31")};
    private static final byte[] ATR = {0x3B, 0x00};
    private static final byte[] SW_OK = {(byte) 0x90, 0x00};
    /** No profile is preloaded on this card. */
    private static final int PRELOAD_STATUS = 0;

    private static final OverlaySimCard sInstance = new OverlaySimCard();

    private final Random mRandom = new Random();
    private Context mPhone;
    private byte[] mMasterId;
    private String mIccid;
    private boolean mActivated;
    private String mBaseImsi;
    private final String[] mImsi = new String[SLOT_COUNT];
    private final String[] mMsisdn = new String[SLOT_COUNT];
    private int mCurrentSlot;
    private String mDownloadResult;
    /** P2 of a 91 B0 command that the card answers once with 6F 00 (no precise diagnosis), or -1. */
    private int mFailingP2;

    private OverlaySimCard() {
        newCard();
    }

    /**
     * @return the card in the phone
     */
    public static OverlaySimCard getInstance() {
        return sInstance;
    }

    /**
     * Puts a new card in the phone: new master ID, ICCID and numbers, not activated, no plans, the
     * base SIM in use.
     */
    public static void reset() {
        synchronized (sInstance) {
            sInstance.newCard();
        }
    }

    private void newCard() {
        mMasterId = new byte[10];
        mRandom.nextBytes(mMasterId);
        mIccid = "89" + digits(17);
        mActivated = false;
        mBaseImsi = "00101" + digits(10);
        Arrays.fill(mImsi, null);
        Arrays.fill(mMsisdn, null);
        mImsi[PSEUDO_SLOT] = "00101" + digits(10);
        mMsisdn[PSEUDO_SLOT] = "8170" + digits(8);
        mCurrentSlot = BASE_SIM;
        mDownloadResult = null;
        mFailingP2 = -1;
    }

    /**
     * Makes the card fail the next 91 B0 command with this P2 (for example 0x02, the card status),
     * as a card that fails one command does: it answers 6F 00.
     */
    public synchronized void failNext(int p2) {
        mFailingP2 = p2;
    }

    /**
     * Tells the card which phone it sits in, so that phone can announce a reset.
     */
    public synchronized void attach(Context phone) {
        mPhone = phone.getApplicationContext();
    }

    /**
     * @return the card's answer to reset
     */
    public byte[] getAtr() {
        return ATR.clone();
    }

    /**
     * @return whether the card holds an applet with this AID
     */
    public boolean hasApplet(byte[] aid) {
        for (byte[] a : AIDS) {
            if (Arrays.equals(a, aid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs one command APDU.
     * @return the response data followed by the status word
     */
    public synchronized byte[] transmit(byte[] apdu) {
        if (apdu.length >= 3 && apdu[0] == (byte) 0xB0 && apdu[1] == (byte) 0xF6 && apdu[2] == 0x07) {
            reload();
            return SW_OK.clone();
        }
        if (apdu.length < 5 || apdu[0] != (byte) 0x91) {
            return sw(0x6D00);
        }
        int ins = apdu[1] & 0xFF;
        int p1 = apdu[2] & 0xFF;
        int p2 = apdu[3] & 0xFF;
        if (ins == 0xB2) {
            return runProfile(p1, p2, Arrays.copyOfRange(apdu, 5, apdu.length));
        }
        if (ins != 0xB0) {
            return sw(0x6D00);
        }
        if (p1 == 0x55 && p2 == 0xAA) {
            return ok(concat(ascii("OTI-JCS-01-"), hex(mIccid + "F")));
        }
        if (p2 == mFailingP2) {
            mFailingP2 = -1;
            return sw(0x6F00);
        }
        switch (p2) {
            case 0x00:
                byte[] result = mDownloadResult == null ? new byte[]{(byte) 0xFF}
                        : concat(new byte[]{(byte) mDownloadResult.length()}, ascii(mDownloadResult));
                mDownloadResult = null;
                return ok(result);
            case 0x01:
                return ok(mMasterId.clone());
            case 0x02:
                int used = 0;
                for (String imsi : mImsi) {
                    used += imsi != null ? 1 : 0;
                }
                return ok(new byte[]{(byte) (mActivated ? 1 : 0), (byte) used, (byte) SLOT_COUNT,
                        (byte) mCurrentSlot, (byte) PRELOAD_STATUS});
            case 0x03:
                return p1 < SLOT_COUNT ? ok(slotInfo(p1)) : sw(0x6A86);
            case 0x04:
                boolean exists = p1 == BASE_SIM || (p1 < SLOT_COUNT && mImsi[p1] != null);
                if (exists) {
                    mCurrentSlot = p1;
                }
                return ok(new byte[]{(byte) (exists ? 0 : 2)});
            case 0x05:
                return ok(concat(imsi(mBaseImsi), new byte[]{(byte) 0xFF, (byte) 0xFF}));
            case 0x06:
                String current = mCurrentSlot == BASE_SIM ? mBaseImsi : mImsi[mCurrentSlot];
                return ok(concat(imsi(current), new byte[]{(byte) 0xFF, (byte) 0xFF}));
            default:
                return sw(0x6D00);
        }
    }

    private byte[] runProfile(int slot, int type, byte[] data) {
        String masterId = toHex(mMasterId);
        if (type == 0x01) {
            mActivated = true;
            mDownloadResult = "ACT," + PSEUDO_SLOT + "," + mImsi[PSEUDO_SLOT] + "," + mMsisdn[PSEUDO_SLOT]
                    + "," + masterId + ",0";
            return SW_OK.clone();
        }
        if (type != 0x02) {
            return sw(0x6D00);
        }
        if (slot >= PSEUDO_SLOT) {
            return sw(0x6A86);
        }
        String[] numbers = new String(data, StandardCharsets.US_ASCII).split(",");
        if (numbers.length != 2 || !numbers[0].matches("\\d{15}") || !numbers[1].matches("\\d{1,20}")) {
            return sw(0x6A80);
        }
        mImsi[slot] = numbers[0];
        mMsisdn[slot] = numbers[1];
        mDownloadResult = "INS," + slot + "," + numbers[0] + "," + numbers[1] + "," + masterId + ",0";
        return SW_OK.clone();
    }

    private byte[] slotInfo(int slot) {
        byte[] info = new byte[21];
        Arrays.fill(info, (byte) 0xFF);
        info[0] = 0;
        info[9] = 0;
        if (mImsi[slot] != null) {
            info[0] = 1;
            System.arraycopy(imsi(mImsi[slot]), 0, info, 1, 8);
            String bcd = mMsisdn[slot] + (mMsisdn[slot].length() % 2 == 1 ? "F" : "");
            info[9] = (byte) (1 + bcd.length() / 2);
            info[10] = (byte) 0x91;
            for (int i = 0; i < bcd.length(); i += 2) {
                info[11 + i / 2] = (byte) Integer.parseInt("" + bcd.charAt(i + 1) + bcd.charAt(i), 16);
            }
        }
        return info;
    }

    /** Sends the card's reload through the phone: SIM_STATE_CHANGED with "ss" = "LOADED". */
    private void reload() {
        final Context phone = mPhone;
        if (phone == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                phone.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
            }
        }, RELOAD_MILLIS);
    }

    private String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(mRandom.nextInt(10));
        }
        return sb.toString();
    }

    private static byte[] imsi(String imsi) {
        return hex("9" + imsi);
    }

    private static byte[] ok(byte[] data) {
        return concat(data, SW_OK);
    }

    private static byte[] sw(int sw) {
        return new byte[]{(byte) (sw >> 8), (byte) sw};
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }
}
