package com.lanbemex.duosim3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * SMS card communication helper using Java reflection on SmsManager.
 */
@SuppressLint("NewApi")
public class SmsCardHelper {

    public static final int GSM_MODE = 10;
    public static final int CDMA_MODE = 20;

    /**
     * When false, the slot and write-mode probe is skipped and treated as successful.
     */
    private static boolean enabled = true;

    public final int MSG_SUCCESS = 0;
    public final int MSG_FAILURE = 1;
    private Context context;
    private String tar;

    private Method getAllMessagesMethod;
    private Method updateMessageMethod;
    // support dual sim;
    private SmsManager[] smsManagers;
    private String[] imsis;

    private List<SlotInfo2> simSlots = null;

    private CardInfo2 responseBuffer;
    private int writeMode = GSM_MODE;
    private ResultCallback callback;
    private String lastHexData = null;
    private int currentSlot = -1;

    /**
     * Runs the slot and write-mode probe off the calling thread, because reflection calls and ICC
     * reads block. It posts exactly one message to replyHandler.
     */
    class SmsLoadThread extends Thread {

        private Handler replyHandler;

        public SmsLoadThread(Handler handler) {
            replyHandler = handler;
        }

        @Override
        public void run() {

            // Starts as a failure so every early exit still reports. It is replaced only when both
            // initSubscriptions and tryWriteModes succeed.
            Message msg = Message.obtain(replyHandler, MSG_FAILURE);
            // 先拿到對應的 smsManager。
            SmartCardUtils.printLog("open smsHelper");
            if (initSubscriptions()) {
                SmartCardUtils.printLog("smsHelper open ok");
                // 測試 GSM 與 CDMA 哪一個可以通訊
                if (tryWriteModes()) {
                    msg = Message.obtain(replyHandler, MSG_SUCCESS);
                }
            }
            // Always sent once, so the callback fires exactly once for each constructed helper.
            msg.sendToTarget();
        }
    }

    /**
     * Callback interface for SmsCardHelper operations.
     */
    public interface ResultCallback {
        void onResult(boolean isSuccess);
    }

    /**
     * Constructs a SmsCardHelper with the given context, TAR value, and callback.
     *
     * @param context the application context
     * @param tar the Tar string for command processing
     * @param callback the result callback to receive success/failure notifications
     */
    public SmsCardHelper(Context context, String tar, ResultCallback callback) {
        this.context = context;
        this.tar = tar;
        this.callback = callback;
        // 要回傳的物件，基本上只會有一個。
        responseBuffer = new CardInfo2();
        currentSlot = -1;

        // The list must exist before the thread starts, because initSubscriptions clears and fills
        // it on that thread.
        simSlots = new ArrayList<SlotInfo2>();

        // 在此設定 Session ID 預設為 1
        SmartCardUtils.mCmdSession = 1;

        // start read sms message
        new SmsLoadThread(handler).start();
    }

    /**
     * Sets whether SMS card operations are enabled.
     *
     * @param enabled true to enable, false to disable
     */
    public static void setEnabled(boolean enabled) {
        SmsCardHelper.enabled = enabled;
    }

    // Forwards the probe result to the callback on the main thread.
    private Handler handler = new Handler() {
        // The handler is built without a Looper argument, so it binds to the constructing thread's
        // looper. The helper must therefore be created on a thread that has one, and the callback
        // runs there.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    if (callback != null) {
                        callback.onResult(true);
                    }
                    break;
                case MSG_FAILURE:
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Gets the card type from the last response.
     *
     * @return the card type code
     */
    public int getResponseStatus() {
        // Returns -1 when the last parsed response was not recognised as a card; storeAndCheck
        // relies on that value.
        return responseBuffer.getCardType();
    }

    /**
     * Gets the full CardInfo2 response buffer.
     *
     * @return the CardInfo2 object
     */
    public CardInfo2 getResponseBuffer() {
        return responseBuffer;
    }

    /**
     * Gets the current write mode (GSM_MODE or CDMA_MODE).
     *
     * @return the write mode
     */
    public int getWriteMode() {
        return writeMode;
    }

    /**
     * Gets the current slot index.
     *
     * @return the slot index, or -1 if not set
     */
    public int getCurrentSlot() {
        return currentSlot;
    }

    private void storeResponse(byte[] data) {
        responseBuffer.parse(data);
    }

    /**
     * Always overwrites responseBuffer, even when the response turns out to be unrecognised.
     */
    private boolean storeAndCheck(byte[] data) {
        storeResponse(data);
        return responseBuffer.getCardType() != CardInfo2.CARD_NONE;
    }

    /**
     * Probes each slot in list order and stops at the first response that parses to a card type
     * other than -1. When probing is disabled it reports success without touching any slot.
     */
    private boolean tryWriteModes() {
        if (!enabled) {
            return true;
        }

        boolean result = false;
        SlotInfo2 slotInfo = null;

        for (int i = 0; i < simSlots.size(); i++) {
            // Reset for every slot, so a mode found on an earlier slot does not carry over.
            writeMode = GSM_MODE; // default
            byte[] cmd = SmartCardUtils.ISSLIMDUET;

            slotInfo = simSlots.get(i);
            SmartCardUtils.printLog("try slot " + slotInfo.slotIndex);

            currentSlot = slotInfo.slotIndex;

            // The IMSI decides the write mode; 1 = GSM, 2 = CDMA, otherwise try both.
            int status = SmartCardUtils.checkImsi(slotInfo.imsi);
            if (status == SmartCardUtils.ISGSM) {
                writeMode = GSM_MODE;
                SmartCardUtils.printLog("try writeMode=GSM");
                // Each mode gets two attempts, to allow for a first read that returns nothing
                // usable.
                for (int k = 0; k < 2; k++) {
                    byte[] resp = sendOnSlot(cmd, slotInfo.manager, true);
                    if ((resp != null) && storeAndCheck(resp)) {
                        result = true;
                        break;
                    }
                }
                if (result) {
                    break;
                }
            }
            else if (status == SmartCardUtils.ISCDMA) {
                writeMode = CDMA_MODE;
                SmartCardUtils.printLog("try writeMode=CDMA");
                for (int k = 0; k < 2; k++) {
                    byte[] resp = sendOnSlot(cmd, slotInfo.manager, true);
                    if ((resp != null) && storeAndCheck(resp)) {
                        result = true;
                        break;
                    }
                }
                if (result) {
                    break;
                }
            }
            else {
                // IMSI gave no answer, so GSM is tried before CDMA. If both fail, writeMode is
                // left at CDMA.
                int modes[] = {GSM_MODE, CDMA_MODE};
                for (int j = 0; j < modes.length; j++) {
                    writeMode = modes[j];
                    SmartCardUtils.printLog("try writeMode=" + ((writeMode == GSM_MODE) ? "GSM" : "CDMA"));
                    for (int k = 0; k < 2; k++) {
                        byte[] resp = sendOnSlot(cmd, slotInfo.manager, true);
                        if ((resp != null) && storeAndCheck(resp)) {
                            result = true;
                            break;
                        }
                    }
                    if (result) {
                        break;
                    }
                }

                if (result) {
                    break;
                }
            }
        }

        // On success the list is narrowed to the answering slot, so sendCommand and
        // sendSmsToAllSlots later reach only that slot. On failure the list is kept, and
        // currentSlot and writeMode hold the last attempt.
        if (result) {
            simSlots.clear();
            simSlots.add(slotInfo);
        }
        return result;
    }

    public void clearSmsManagers() {
        smsManagers = null;
    }

    /**
     * Reads the IMSI of a slot / subscription, using reflection depending on the SDK level.
     *
     * @return null or IMSI
     */
    @SuppressLint("NewApi")
    private String readImsi(int slotIndex, int subscriptionId) {

        // 先取得 TelephonyManager
        String imsi = null;

        // Any reflection failure is only logged, and the method then returns null. Callers get
        // null both for an unreadable IMSI and for a missing one.
        TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class telMgrClass = Class.forName("android.telephony.TelephonyManager");
            // Above API 21 the subscription id is passed as an int, and at API 21 as a long. Only
            // the older multi-SIM path uses the slot index instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                Method theMethod = telMgrClass.getMethod("getSubscriberId", new Class[]{int.class});
                imsi = (String)theMethod.invoke(tMgr, subscriptionId);
            }
            else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                // subscription id is a long here.
                Method theMethod = telMgrClass.getMethod("getSubscriberId", new Class[]{long.class});
                imsi = (String)theMethod.invoke(tMgr, (long)subscriptionId);
            }
            else {
                 // 舊版使用 MSimTelephonyManager 反射方式取得
                 Class msimMgrClass = Class.forName("android.telephony.MSimTelephonyManager");
                 Object theTM = context.getSystemService("phone_msim");
                 Method theMethod = msimMgrClass.getMethod("getSubscriberId", new Class[]{int.class});
                 imsi = (String)theMethod.invoke(theTM, slotIndex);
            }
        }
        catch (Exception e) {
            SmartCardUtils.printStackElement(e.getStackTrace());
        }

        SmartCardUtils.printLog("IMSI(" + slotIndex + ")=" + imsi);
        return imsi;
    }

    /**
     * Gets the SmsManager of the given subscription.
     *
     * @param subscriptionId
     * @return SmsManager.
     */
    @SuppressLint("NewApi")
    private SmsManager getSmsManager(int subscriptionId) {
        // From API 22 the public call is used. Below it, the default manager is used only when the
        // hidden call returns null; if the hidden call throws, this returns null.
        SmsManager sManager = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            sManager = SmsManager.getSmsManagerForSubscriptionId(subscriptionId);
        }
        else {
            try {
                Class smCls = Class.forName("android.telephony.SmsManager");
                Method getMethod = smCls.getMethod("getSmsManagerForSubscriber", new Class[]{long.class});
                sManager = (SmsManager)getMethod.invoke(null, (long)subscriptionId);
                SmartCardUtils.printLog("Get SmsManager with Subscriber >> index=" + subscriptionId);
                if (sManager == null) {
                    SmartCardUtils.printLog("SmsManager is null");
                    sManager = SmsManager.getDefault();
                }
            }
            catch (Exception e) {
                SmartCardUtils.printStackElement(e.getStackTrace());
            }
        }
        return sManager;
    }

    /*
     * Looks up the hidden SmsManager methods and collects the active SIM slots.
     */
    public boolean initSubscriptions() {
        // The return value reports only whether the hidden SmsManager methods were found. The slot
        // list is filled either way.
        boolean isFound = false;

        // 使用 java 的 reflection 機制
        try {
            Class SMCls = Class.forName("android.telephony.SmsManager");
            getAllMessagesMethod = SMCls.getMethod("getAllMessagesFromIcc");
            updateMessageMethod = SMCls.getMethod("updateMessageOnIcc", new Class[]{
                int.class, int.class, byte[].class
            });

            isFound = true;

        }
        catch (ClassNotFoundException e) {
            SmartCardUtils.printStackElement(e.getStackTrace());
        }
        catch (NoSuchMethodException e) {
            SmartCardUtils.printStackElement(e.getStackTrace());
        }

        // Cleared so that repeated calls do not add the same slots twice.
        simSlots.clear();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager sbManager = SubscriptionManager.from(context);
            List<SubscriptionInfo> subsInfoList = sbManager.getActiveSubscriptionInfoList();

            if (subsInfoList != null && subsInfoList.size() > 0) {

                int subIds[] = new int[subsInfoList.size()];
                for (int i = 0; i < subsInfoList.size(); i++) {

                    SubscriptionInfo subInfo = subsInfoList.get(i);
                    int slotIndex = subInfo.getSimSlotIndex();
                    int subscribersIndex = subInfo.getSubscriptionId();

                    SmartCardUtils.printLog("SlotIndex=" + slotIndex);
                    SmartCardUtils.printLog("SubId=" + subscribersIndex);

                    subIds[i] = subscribersIndex;

                    SlotInfo2 si = new SlotInfo2();
                    si.slotIndex = slotIndex;
                    si.subscriptionId = subscribersIndex;
                    si.manager = getSmsManager(subscribersIndex);

                    si.imsi = this.readImsi(slotIndex, subscribersIndex);
                    simSlots.add(si);
                }
            }
        }
        else {
            // 較舊的 SDK 以反射方式取得 SubscriptionManager 的資料

            try {
                Class SMCls = Class.forName("android.telephony.SubscriptionManager");
                Class SUCls = Class.forName("android.telephony.SubscriptionInfo");
                Method from = SMCls.getDeclaredMethod("from", Context.class);
                Method getActiveSubscriptionInfoList = SMCls.getMethod("getActiveSubscriptionInfoList");
                Method getSlotIndex = SUCls.getMethod("getSimSlotIndex");
                Method getSubscriptionId = SUCls.getMethod("getSubscriptionId");
                List subInfo = (List)getActiveSubscriptionInfoList.invoke(from.invoke(null, context));
                if (subInfo != null && subInfo.size() > 0) {

                    int subIds[] = new int[subInfo.size()];
                    for (int i = 0; i < subInfo.size(); i++) {
                        Object subInfoObject = subInfo.get(i);
                        int slotIndex = (Integer)getSlotIndex.invoke(subInfoObject);
                        int subscribersIndex = (Integer)getSubscriptionId.invoke(subInfoObject);

                        SmartCardUtils.printLog("SlotIndex=" + slotIndex);
                        SmartCardUtils.printLog("SubId=" + subscribersIndex);

                        subIds[i] = subscribersIndex;

                        SlotInfo2 si = new SlotInfo2();
                        si.slotIndex = slotIndex;
                        si.subscriptionId = subscribersIndex;
                        si.manager = getSmsManager(subscribersIndex);
                        si.imsi = this.readImsi(slotIndex, subscribersIndex);
                        simSlots.add(si);
                    }
                }
            }
            catch (Exception e) {
                SmartCardUtils.printStackElement(e.getStackTrace());
            }
        }

        // Ensures the list is never empty, so the probe loop runs at least once. The fallback
        // entry keeps slotIndex and subscriptionId at -1.
        if (simSlots.size() == 0) {

            SmartCardUtils.printLog("Get SmsManager from Default");

            SlotInfo2 si = new SlotInfo2();
            si.subscriptionId = -1;
            si.manager = SmsManager.getDefault();
            TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            si.imsi = tMgr.getSubscriberId();

            simSlots.add(si);
        }

        // When this is false the method fields stay null. fetchSmsList and updateSms then fail
        // inside their catch blocks and return null and false.
        return isFound;
    }

    /**
     * Reads the sms of each slot in turn and returns the first assembled response.
     *
     * @return null or the response data
     */
    public byte[] readFromAnySlot() {

        SmsManager smsM = null;
        byte retBuffer[] = null;

        // Slots without a manager are skipped. The first slot that yields assembled data wins.
        for (int i = 0; i < simSlots.size(); i++) {

            SlotInfo2 si = simSlots.get(i);
            smsM = si.manager;

            if (smsM == null) {
                continue;
            }

            retBuffer = readAllSms(smsM);
            if (retBuffer != null) {
                break;
            }
        }

        return retBuffer;
    }

    /**
     * read all sms and assemble the response data
     *
     * @param smsM
     * @return null or assembled response data
     */
    public byte[] readAllSms(SmsManager smsM) {

        byte retBuffer[] = null;
        // 1.讀取所有的 SMS
        List<SmsMessage> smsList = fetchSmsList(smsM);
        if (smsList != null) {
            // 2.取得組合好的資料
            retBuffer = SmsPduCodec.assembleMessages(smsList, lastHexData);
        }

        return retBuffer;
    }

    /**
     * get all sms list
     *
     * @param smsM single / dual
     * @return null or sms list
     */
    private List<SmsMessage> fetchSmsList(SmsManager smsM) {

        try {
            SmartCardUtils.printLog("Start read all sms");
            // 讀取所有的 SMS
            List<SmsMessage> smsMessages = (List<SmsMessage>)getAllMessagesMethod.invoke(smsM, (Object[])null);
            if (smsMessages != null) {
                SmartCardUtils.printLog("read sms list count=" + smsMessages.size());
                return smsMessages;
            }
            else {
                SmartCardUtils.printLog("read sms is null");
            }
        }
        catch (Exception e) {
            SmartCardUtils.printStackElement(e.getStackTrace());
        }
        // 讀取失敗則回傳 null
        return null;
    }

    public boolean updateSms(SmsManager smsM, int index, int status, byte[] pdu) {
        boolean r = false;
        Object params[] = new Object[]{
                index, status, pdu
        };

        // A null manager returns false without calling anything.
        if (smsM != null) {
            try {
                // 使用 reflection 機制呼叫 updateMessageOnIcc,寫入 fake sms
                r = (Boolean)updateMessageMethod.invoke(smsM, params);
                SmartCardUtils.printLog("update Message=" + r);
            }
            catch (IllegalArgumentException e) {
                SmartCardUtils.printStackElement(e.getStackTrace());

            }
            catch (IllegalAccessException e) {
                SmartCardUtils.printStackElement(e.getStackTrace());

            }
            catch (InvocationTargetException e) {
                SmartCardUtils.printStackElement(e.getStackTrace());

            }
            catch (SecurityException e) {
                SmartCardUtils.printStackElement(e.getStackTrace());
            }
            catch (Exception e) {
                SmartCardUtils.printStackElement(e.getStackTrace());
            }
        }

        return r;
    }

    /**
     * Tries the slots in order until one returns data. After a successful probe only one slot
     * remains in the list.
     */
    public byte[] sendCommand(byte[] cmd) {
        byte[] res = null;
        for (int i = 0; i < simSlots.size(); i++) {
            SlotInfo2 si = simSlots.get(i);
            res = sendOnSlot(cmd, si.manager, false);
            if (res != null) {
                break;
            }
        }
        return res;
    }

    /**
     * 送指令與收指令都在此 function
     *
     * @param cmd
     * @param smsM
     * @param isProb 確認是不是做 probe ,否則就把 tar 併進去
     * @return response data
     */
    public byte[] sendOnSlot(byte[] cmd, SmsManager smsM, boolean isProb) {

        byte[] res = null;
        byte[] pdu = null;

        // Only non-probe commands get the TAR applied. They are refused when the card type is 1
        // and no TAR is set.
        if (!isProb) {
            int state = getResponseStatus();
            if ((state == CardInfo2.CARD_JAVA) && TextUtils.isEmpty(tar)) {
                return null;
            }
            cmd = SmartCardUtils.procTAR(tar, cmd);
        }

        // Recorded before the write, so the read that follows can skip the echo of this command.
        lastHexData = SmartCardUtils.ByteArrayToHexString(cmd);
        // 156 byte 以內只需一筆 sms
        if (cmd.length <= 156) {
            pdu = SmsPduCodec.buildSmsPdu(cmd, SmartCardUtils.mCmdSession, 1, 1, writeMode);
            // The session number wraps within 0..99, matching the % 100 applied in buildSmsPdu.
            SmartCardUtils.mCmdSession = (SmartCardUtils.mCmdSession + 1) % 100;
            SmartCardUtils.printLog("fakeSms=" + SmartCardUtils.ByteArrayToHexString(pdu));
            // The command is written as record 1 with status 3. The reply is then collected from
            // the whole ICC message list.
            if (updateSms(smsM, 1, 3, pdu)) {
                res = readAllSms(smsM);
            }
        }
        else {
            // 超過 156 byte 分成兩筆 sms
            byte[] pdata = new byte[156];
            // A command over 156 bytes is sent as exactly two parts: the first 156 bytes, then the
            // rest. For example, a 200-byte command gives parts of 156 and 44 bytes.
            byte[] pdata2 = new byte[cmd.length - 156];
            System.arraycopy(cmd, 0, pdata, 0, 156);
            System.arraycopy(cmd, 156, pdata2, 0, cmd.length - 156);
            boolean result = false;

            // The session is not advanced yet, so both parts carry the same session id, with part
            // count 2 and part indexes 1 and 2.
            byte[] pdu1 = SmsPduCodec.buildSmsPdu(pdata, SmartCardUtils.mCmdSession, 2, 1, writeMode);
            // If part 1 is not written, part 2 is never sent and the result is null.
            result = updateSms(smsM, 1, 3, pdu1);

            if (result) {
                SmartCardUtils.printLog("_updateMessageOnIcc failed!");

                byte[] pdu2 = SmsPduCodec.buildSmsPdu(pdata2, SmartCardUtils.mCmdSession, 2, 2, writeMode);
                // Advanced only after part 2 is built, so the next command gets a new id.
                SmartCardUtils.mCmdSession = (SmartCardUtils.mCmdSession + 1) % 100;
                result = updateSms(smsM, 1, 3, pdu2);

                if (result) {
                    SmartCardUtils.printLog("_updateMessageOnIcc success!");
                    res = readAllSms(smsM);
                }
            }
        }
        return res;
    }

    /**
     * Writes the command to every slot without reading any reply. Individual write results are
     * ignored.
     */
    public void sendSmsToAllSlots(byte[] cmd) {

        int status = getResponseStatus();
        if ((status == CardInfo2.CARD_JAVA) && TextUtils.isEmpty(tar)) {
            return;
        }

        cmd = SmartCardUtils.procTAR(tar, cmd);
        lastHexData = SmartCardUtils.ByteArrayToHexString(cmd);
        SmsManager smsM;

        if (cmd.length <= 156) {

            // Built once, so every slot receives the same PDU, and the session advances once.
            byte[] pdu = SmsPduCodec.buildSmsPdu(cmd, SmartCardUtils.mCmdSession, 1, 1, writeMode);
            SmartCardUtils.mCmdSession = (SmartCardUtils.mCmdSession + 1) % 100;

            SmartCardUtils.printLog("fakeSms=" + SmartCardUtils.ByteArrayToHexString(pdu));

            for (int i = 0; i < simSlots.size(); i++) {
                SlotInfo2 si = simSlots.get(i);
                smsM = si.manager;
                if (smsM == null) {
                    continue;
                }
                SmartCardUtils.printLog("SMS use index:" + i);
                updateSms(smsM, 1, 3, pdu);
            }
        }
        else {

            byte[] pdata = new byte[156];
            byte[] pdata2 = new byte[cmd.length - 156];

            System.arraycopy(cmd, 0, pdata, 0, 156);
            System.arraycopy(cmd, 156, pdata2, 0, cmd.length - 156);

            for (int i = 0; i < simSlots.size(); i++) {

                SlotInfo2 si = simSlots.get(i);
                smsM = si.manager;
                if (smsM == null) {
                    continue;
                }
                SmartCardUtils.printLog("SMS use index:" + i);

                // In the split case the session advances for each slot that accepts part 1. Slots
                // therefore receive different session ids.
                byte[] pdu1 = SmsPduCodec.buildSmsPdu(pdata, SmartCardUtils.mCmdSession, 2, 1, writeMode);
                if (updateSms(smsM, 1, 3, pdu1)) {

                    byte[] pdu2 = SmsPduCodec.buildSmsPdu(pdata2, SmartCardUtils.mCmdSession, 2, 2, writeMode);
                    SmartCardUtils.mCmdSession = (SmartCardUtils.mCmdSession + 1) % 100;
                    updateSms(smsM, 1, 3, pdu2);
                }
            }
        }
    }

    /**
     * Defaults of -1 and null mark values that were never filled, as in the default-manager
     * fallback entry.
     */
    private class SlotInfo2 {

        int slotIndex = -1;
        int subscriptionId = -1;
        SmsManager manager = null;
        String imsi = null;
    }
}
