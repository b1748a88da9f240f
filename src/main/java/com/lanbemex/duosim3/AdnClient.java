package com.lanbemex.duosim3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * SIM phonebook (ADN) channel. A command goes to the card as hex text in the alpha tags of ADN
 * records written through content://icc/adn, tagLen characters to a record, the record's number
 * giving its place ("1", "2", ...). The card answers with records of the same form whose numbers
 * start with 0 ("01", "02", ...). Built like SmsCardHelper: the constructor probes on a worker
 * thread and reports once through the handler; a device without ADN records reports failure.
 */
public class AdnClient {

    /**
     * Queried with the columns name and number; inserts on the same URI take tag and number
     * instead, as the ICC provider expects.
     */
    private static final Uri ADN_URI = Uri.parse("content://icc/adn");

    /**
     * Characters of hex text in one alpha tag; SimChannelApi sets 14.
     */
    private static int tagLen = 14;

    /**
     * When false, the card probe is skipped and a readable phonebook counts as success.
     */
    private static boolean testMode = true;

    public final int MSG_SUCCESS = 0;
    public final int MSG_FAILURE = 1;
    protected Context context;
    private String tar;
    private AdnListener listener;
    private CardInfo2 cardInfo;
    /**
     * Set once by the worker thread from the phonebook read, before the probe writes anything.
     * Stays -1 when that read fails.
     */
    private int count = -1;
    private byte[] response = null;

    // Forwards the probe result to the listener on the constructing thread.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (listener != null) {
                listener.onResult(msg.what == MSG_SUCCESS);
            }
        }
    };

    /**
     * Receives the probe result.
     */
    public interface AdnListener {
        void onResult(boolean isSuccess);
    }

    /**
     * Starts the probe: reads the phonebook, then asks the card what it is.
     *
     * @param context the application context
     * @param tar     the TAR put before every command but the probe
     * @param listener told once whether the channel works
     */
    public AdnClient(Context context, String tar, AdnListener listener) {
        this.context = context;
        this.tar = tar;
        this.listener = listener;
        cardInfo = new CardInfo2();

        // The provider queries and card exchanges block, so they run off the constructing thread.
        // That thread needs a Looper, because the handler field binds to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts as a failure, so a phone without the records reports failure.
                Message msg = Message.obtain(handler, MSG_FAILURE);
                List<String[]> records = readRecords();
                if (records != null) {
                    count = records.size();
                    if (probe()) {
                        msg = Message.obtain(handler, MSG_SUCCESS);
                    }
                }
                // Exactly one message per probe, success or failure.
                msg.sendToTarget();
            }
        }).start();
    }

    public static void setTagLen(int len) {
        tagLen = len;
    }

    public static void setTestMode(boolean isTest) {
        testMode = isTest;
    }

    private boolean probe() {
        if (!testMode) {
            return true;
        }
        // Written raw: the probe is the one command sent without the TAR.
        write(SmartCardUtils.ISSLIMDUET);
        byte[] res = getResponse();
        // The last two bytes are the status word and are cut off, so a 10-byte reply leaves 8
        // bytes for parse.
        if (res != null && SmartCardUtils.isOKSW(res)) {
            byte[] data = new byte[res.length - 2];
            System.arraycopy(res, 0, data, 0, data.length);
            cardInfo.parse(data);
        }
        // Without an OK reply, the card type stays as CardInfo2 started, and CARD_NONE there fails
        // the probe.
        return cardInfo.getCardType() != CardInfo2.CARD_NONE;
    }

    /**
     * Sends a command and reads the card's reply.
     *
     * @return the reply, or null when there is none
     */
    public byte[] transmit(byte[] cmd) {
        send(cmd);
        return getResponse();
    }

    /**
     * Sends a command, with the TAR before it, without reading a reply.
     */
    public void send(byte[] cmd) {
        write(SmartCardUtils.procTAR(tar, cmd));
    }

    /**
     * Replaces the channel's records by the command's.
     */
    private void write(byte[] cmd) {
        // Clears old commands and replies first, so numbering restarts at 1 and no stale
        // higher-numbered piece stays behind.
        reset();
        String hex = SmartCardUtils.ByteArrayToHexString(cmd);
        // Example: with tagLen 14, a 20-byte command gives 40 hex characters in records 1, 2 and
        // 3, holding 14, 14 and 12. An empty command writes nothing.
        for (int i = 0; i * tagLen < hex.length(); i++) {
            insertRecord(hex.substring(i * tagLen, Math.min(hex.length(), (i + 1) * tagLen)), String.valueOf(i + 1));
        }
    }

    /**
     * Reads the card's reply records.
     *
     * @return the reply, or null when there is none
     */
    public byte[] getResponse() {
        response = null;
        List<String[]> records = readRecords();
        if (records != null) {
            TreeMap<Integer, String> reply = new TreeMap<Integer, String>();
            for (String[] record : records) {
                // Command records have numbers without a leading 0, so only the card's records
                // pass.
                if (isChannelRecord(record) && record[1].startsWith("0")) {
                    // Keyed by value, so "010" sorts after "09". Of two records with the same
                    // number, the one read later wins.
                    reply.put(Integer.parseInt(record[1]), record[0]);
                }
            }
            StringBuilder hex = new StringBuilder();
            for (String piece : reply.values()) {
                hex.append(piece);
            }
            // An empty or odd-length text gives null rather than a partial byte array.
            if (hex.length() > 0 && hex.length() % 2 == 0) {
                response = SmartCardUtils.HexStringToByteArray(hex.toString());
            }
        }
        return response;
    }

    /**
     * Removes the channel's records, commands and replies.
     */
    public void reset() {
        List<String[]> records = readRecords();
        if (records != null) {
            for (String[] record : records) {
                // Any phonebook record matching the pattern is removed, whoever wrote it.
                if (isChannelRecord(record)) {
                    deleteRecord(record[0], record[1]);
                }
            }
        }
        response = null;
    }

    public void close() {
        reset();
    }

    private static boolean isChannelRecord(String[] record) {
        // Tags must be uppercase hex. Numbers run from 1 to 9999, optionally with one leading 0;
        // "0", "00" and "001" are rejected.
        return record[0] != null && record[1] != null
                && record[0].matches("[0-9A-F]+") && record[1].matches("0?[1-9][0-9]{0,3}");
    }

    /**
     * @return the card type of the probe reply, CardInfo2.CARD_NONE when none
     */
    public int getState() {
        return cardInfo.getCardType();
    }

    public CardInfo2 getCardInfo() {
        return cardInfo;
    }

    /**
     * @return the records found by the probe, -1 before it
     */
    public int getCount() {
        return count;
    }

    /**
     * @return the characters of hex text one record carries
     */
    public int getCapacity() {
        return tagLen;
    }

    /**
     * @return every record as {tag, number}, or null when the phonebook cannot be read
     */
    protected List<String[]> readRecords() {
        return readRecords(ADN_URI, new String[]{"name", "number"});
    }

    /**
     * @return every record of the provider as {tag, number} (the projection's two columns), or null
     * when it cannot be read
     */
    protected final List<String[]> readRecords(Uri uri, String[] projection) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, projection, null, null, null);
        } catch (Exception e) {
            SmartCardUtils.printStackElement(e.getStackTrace());
        }
        if (c == null) {
            return null;
        }
        List<String[]> records = new ArrayList<String[]>();
        while (c.moveToNext()) {
            records.add(new String[]{c.getString(0), c.getString(1)});
        }
        c.close();
        return records;
    }

    protected void insertRecord(String tag, String number) {
        ContentValues values = new ContentValues();
        values.put("tag", tag);
        values.put("number", number);
        // A failed insert is only logged, and write goes on with the next piece.
        try {
            context.getContentResolver().insert(ADN_URI, values);
        } catch (Exception e) {
            SmartCardUtils.printStackElement(e.getStackTrace());
        }
    }

    protected void deleteRecord(String tag, String number) {
        // The ICC provider takes no selection arguments; both values were checked to be hex
        // digits by isChannelRecord.
        try {
            context.getContentResolver().delete(ADN_URI, "tag='" + tag + "' AND number='" + number + "'", null);
        } catch (Exception e) {
            SmartCardUtils.printStackElement(e.getStackTrace());
        }
    }
}
