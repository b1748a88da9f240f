/*
 * Wraps a CardManager connection to a SIM applet in one Android object: it connects, reports
 * support through callbacks delivered on its Handler, and reconnects after SIM state broadcasts or
 * resets. Requests are 5-byte commands, sent either synchronously through sendAPDU or
 * asynchronously through the client, and the proc methods parse the replies, whose last two bytes
 * are the status word. The state it shares includes the current client, the supported flag, the
 * pending callbacks and an onSwitch flag kept in default SharedPreferences, which tells the SIM
 * receiver that a reset or switch is in progress. A slot switch or reset sends its command, drops
 * the client and waits for the SIM to reload, or for a timeout, before connectDuosim runs again.
 */
package com.lanbemex.duosim3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.List;

public class SimChannelApi {
    private final String logTag = "SCApi";
    private Context context;
    /**
     * Every constructor sets this to the newest object, so getInstance returns null until one is
     * built.
     */
    private static SimChannelApi instance = null;

    /**
     * Null before the first connect and after disconnectDuosim, which reset and close call;
     * getOtiType, the async getters and the ADN and SMS getters call it without a check, so they
     * need a live client.
     */
    private CardManager apduClient;
    /**
     * SC_SUPPORTED and SC_NO_SUPPORT also serve as Handler message codes; as final ints with
     * constant initialisers they can be switch labels.
     */
    public final int SC_SUPPORTED = 0;
    public final int SC_NO_SUPPORT = 1;
    private boolean initialized = true;
    /**
     * True only after the latest CardManager reported found; the sendAPDU variants send nothing
     * while it is false.
     */
    private boolean supported;

    /**
     * Backoff for the reconnect chain: 0 means no chain is running; doReConnect starts it at 1000
     * ms and reconnectRunnable grows it before each attempt.
     */
    private long reconnectDelay;
    private long lastConnectTime;
    private long lastActionTime;
    private long simLoadedTime;
    /**
     * new Handler() binds to the Looper of the thread that builds this object, so construction
     * needs a thread with a Looper, and every callback below runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A connect result goes to at most one callback: a pending reset callback first, then
            // a pending switch callback, each cleared after one use, and only otherwise to
            // scSupportedCallback, which is kept for later results.
            switch (msg.what) {
                case SC_SUPPORTED:
                    if (resetCallback != null) {
                        resetCallback.OnResetCallback(true);
                        resetCallback = null;
                        break;
                    }
                    if (switchCallback != null) {
                        switchCallback.OnSwitchCallback(true);
                        switchCallback = null;
                        break;
                    }
                    if (scSupportedCallback != null) {
                        scSupportedCallback.isSupported(true);
                    }
                    break;
                case SC_NO_SUPPORT:
                    if (resetCallback != null) {
                        resetCallback.OnResetCallback(false);
                        resetCallback = null;
                        break;
                    }
                    if (switchCallback != null) {
                        switchCallback.OnSwitchCallback(false);
                        switchCallback = null;
                        break;
                    }
                    if (scSupportedCallback != null) {
                        scSupportedCallback.isSupported(false);
                    }
                    break;
                // downloadCallback is not cleared after use, so each sendDownloadData call
                // replaces it.
                case MSG_DOWNLOAD_FAILED:
                    if (downloadCallback != null) {
                        downloadCallback.downloadCallback(false, null);
                    }
                    break;
                case MSG_DOWNLOAD_SUCCESS:
                    if (downloadCallback != null) {
                        downloadCallback.downloadCallback(true, (String) msg.obj);
                    }
                    break;
                // msg.obj is null when getKingInfo gave up after its retries.
                case MSG_KING_INFO:
                    if (kingInfoCallback != null) {
                        kingInfoCallback.OnKingInfoCallback((KingInfo) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private boolean connecting;
    private SCSupported scSupportedCallback;
    private SwitchCallback switchCallback;
    private String applicationId;
    private String applicationKey;

    /**
     * OTI type handed to each new CardManager. It stays -1 until a successful connect stores the
     * reported type, which happens only while useBackupOtiType is set, and is then reused on every
     * reconnect of this instance.
     */
    private int backupOtiType = -1;
    /**
     * Static, so setUseBackupOTIType affects every instance.
     */
    private static boolean useBackupOtiType;
    private final static int MSG_DOWNLOAD_FAILED = 10;
    private final static int MSG_DOWNLOAD_SUCCESS = 11;
    private final static int MSG_KING_INFO = 21;

    /**
     * Set by switchTimeoutRunnable. It stops a failing reconnect chain and cancels one
     * reload-triggered reconnect. It is cleared when a timed switch or reset starts, on success,
     * or after it has suppressed that reconnect.
     */
    private boolean switchTimedOut;
    /**
     * Extra wait before the reset in SwitchSlot, applied only when the client mode is neither
     * STEP_OMA nor STEP_UICC.
     */
    private static final long SWITCH_SLEEP_MS = 5 * 1000;
    /**
     * Guards doReConnect so that only one backoff chain runs; cleared on a successful connect or
     * when a failed chain ends with delay 0.
     */
    private boolean reConnecting;
    private static final long POLL_INTERVAL_MS = 1000;
    /**
     * Limit for both the OMA/UICC poll of readDownloadData and the resend window in
     * SendDataThread.
     */
    private static final long DOWNLOAD_TIMEOUT_MS = 30 * 1000;
    private DownloadCallback downloadCallback = null;
    private ResetCallback resetCallback;
    private KingInfoCallback kingInfoCallback;
    private WriteDataResponse writeDataCallback = null;

    /**
     * These setters write static fields of CardManager, so they act process-wide rather than per
     * instance.
     */
    public static void setOpenMobileUsed(boolean use) {
        CardManager.ENABLE_OMA = use;
    }

    public static void setCarrierSerivceUsed(boolean use) {
        CardManager.ENABLE_USIM = use;
    }

    public static void setSmsUsed(boolean use) {
        CardManager.ENABLE_SMS = use;
    }

    public static void setAdnUsed(boolean use) {
        CardManager.ENABLE_CONTACTS = use;
    }

    public static void setMustCheckSimState(boolean check) { CardManager.CHECK_SIM_STATE = check; }

    public static void setUseBackupOTIType(boolean use) { useBackupOtiType = use; }

    public static SimChannelApi getInstance() {
        return instance;
    }

    public static void setCheckCardFound(boolean check) { CardManager.setTestMode(check); }

    /**
     * Only stores the pair; it takes effect on the next connectDuosim.
     */
    public void setApplicationId(String ownerIdStr, String applicationKey) {
        this.applicationId = ownerIdStr;
        this.applicationKey = applicationKey;
    }

    /**
     * Writes static tag lengths on AdnClient and PhonebookClient, so all instances share them; the
     * constructor sets 14.
     */
    public void setADNTagLen(int tagLen) {
        AdnClient.setTagLen(tagLen);
        PhonebookClient.setTagLen(tagLen);
    }

    /**
     * Builds the object without connecting or registering the SIM receiver; connectDuosim does
     * both. It also clears the persisted onSwitch flag, so a reset left pending by an earlier
     * instance does not trigger a reconnect here.
     */
    public SimChannelApi(Context context) {
        this.context = context;
        reConnecting = false;
        supported = false;
        connecting = true;
        reconnectDelay = 0;
        lastConnectTime = 0;
        simLoadedTime = 0;
        switchTimedOut = false;
        scSupportedCallback = null;
        switchCallback = null;
        resetCallback = null;
        // Default id used until Connect or setApplicationId supplies one.
        this.applicationId = SmartCardUtils.getSEAIDWithString();
        this.applicationKey = null;
        setADNTagLen(14);
        instance = this;

        backupOtiType = -1;
        saveSwitchState(false);
        this.receiverRegistered = false;
    }

    /**
     * Same as the one-argument constructor followed by Connect, so a connect attempt starts at
     * once.
     */
    public SimChannelApi(Context context, String applicationId, String applicationKey, SCSupported scSupportedCallback) {
        this(context);
        Connect(applicationId, applicationKey, scSupportedCallback);
    }

    public void Connect(String applicationId, String applicationKey, SCSupported scSupportedCallback) {
        setSCSupported(scSupportedCallback);
        Connect(applicationId, applicationKey);
    }

    public void setSCSupported(SCSupported scSupportedCallback) {
        this.scSupportedCallback = scSupportedCallback;
    }

    /**
     * Each call tears down the current client and starts a fresh attempt whose result arrives
     * through the handler.
     */
    public void Connect(String applicationId, String applicationKey) {
        setApplicationId(applicationId, applicationKey);
        connectDuosim();
    }

    private boolean receiverRegistered;

    /**
     * Called from connectDuosim only while receiverRegistered is false, so the same receiver is
     * not registered twice.
     */
    private void registerSimReceiver() {
        IntentFilter imfilter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
        context.registerReceiver(simStateReceiver, imfilter);
        receiverRegistered = true;
        SmartCardUtils.printLog("Registed SIM_CHANGED");
    }

    private void unregisterSimReceiver() {
        if (receiverRegistered) {
            context.unregisterReceiver(simStateReceiver);
            receiverRegistered = false;
            SmartCardUtils.printLog("UnRegister SIM_CHANGED");
        }
    }

    /**
     * Starts a backoff chain unless one is already running. Traced: the first attempt comes 1000
     * ms later with the delay doubled to 2000, and each failure reposts at the current delay, so
     * the waits are 1, 2, 4, 8, 16, 32 and 64 s. The run after the 64 s wait adds 10 s instead
     * (74000). Since that is not below 65000, a failure then sets the delay to 0, ending the chain
     * after seven attempts with SC_NO_SUPPORT.
     */
    public void doReConnect() {
        if (!reConnecting) {
            SmartCardUtils.printLog("reConnecting.....");
            reConnecting = true;
            reconnectDelay = 1000;
            handler.postDelayed(reconnectRunnable, reconnectDelay);
        }
    }

    /**
     * commit writes synchronously, so the receiver's next getSimState call sees the saved state.
     */
    private void saveSimState(String simState) {
        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("simState", simState).commit();
    }

    /**
     * Last state saved by the receiver, or the given default when none has been saved.
     */
    public String getSimState() {
        return PreferenceManager.getDefaultSharedPreferences(this.context).getString("simState", "");
    }

    /**
     * The onSwitch flag marks a reset in progress and is persisted, so it outlives this object.
     * Only doReset sets it; the constructor, the receiver, the timeout, a successful connect and
     * the end of a failed chain clear it.
     */
    private void saveSwitchState(Boolean onSwitch) {
        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putBoolean("onSwitch", onSwitch).commit();
    }

    public boolean getSwitch() {
        return  PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("onSwitch", false);
    }

    /**
     * Returns -1 when there is no client, for example between a reset and the next connect.
     */
    public int getCardType() {
        if (apduClient != null) {
            return apduClient.getCardState();
        }
        return -1;
    }

    /**
     * Reads the state from the "ss" extra. A LOADED state triggers a reconnect when the onSwitch
     * flag is set or when the previously saved state was IMSI; for example IMSI followed by LOADED
     * reconnects even with no switch pending.
     */
    private BroadcastReceiver simStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.SIM_STATE_CHANGED")) {
                Bundle bundle = intent.getExtras();
                String simState = bundle.getString("ss");
                SmartCardUtils.printLog("sim state=" + simState);
                boolean doReconnect = false;
                if (simState.equals("LOADED") &&
                        getSwitch()) {
                    if (simLoadedTime > 0) {
                        SmartCardUtils.printLog("Sim Loaded Time=" + (System.currentTimeMillis() - simLoadedTime));
                        simLoadedTime = System.currentTimeMillis();
                    }
                    doReconnect = true;
                    SmartCardUtils.printLog("reconnecting");
                } else if (getSimState().equals("IMSI") &&
                        simState.equals("LOADED")) {
                    doReconnect = true;
                }
                // A timed-out switch has already reconnected through switchTimeoutRunnable, so the
                // next qualifying broadcast is ignored once.
                if (switchTimedOut) {
                    doReconnect = false;
                    switchTimedOut = false;
                }
                // Saved only after the IMSI comparison above, which must read the previous state.
                saveSimState(simState);
                if (doReconnect) {
                    // The SIM reloaded in time, so the pending switch timeout is cancelled and the
                    // flag is cleared before the backoff chain starts.
                    handler.removeCallbacks(switchTimeoutRunnable);
                    saveSwitchState(false);
                    doReConnect();
                }
            }
        }
    };

    /**
     * Posted by the timed doReset and SwitchSlot. If it fires first, it connects at once instead
     * of waiting for the SIM reload, and it marks the timeout so that a failure ends without
     * retries and a late LOADED broadcast is ignored.
     */
    private Runnable switchTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            SmartCardUtils.printLog("<<<<<<<<>>>>>>>>>>>>>>>>> switch Time Out!!!!!!");
            switchTimedOut = true;
            saveSwitchState(false);
            connectDuosim();
        }
    };

    /**
     * Grows the delay before connecting, so onResult reposts with the new value: doubled while at
     * most 60 s, otherwise plus 10 s.
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (reconnectDelay > 60 * 1000) {
                reconnectDelay = reconnectDelay + 10 * 1000;
            } else {
                reconnectDelay = reconnectDelay * 2;
            }
            SmartCardUtils.printLog("Reconning Timer=" + reconnectDelay);
            connectDuosim();
        }
    };

    /**
     * Releases any previous client first so that only one exists; the receiver is registered on
     * the first call and stays registered until close or Destroy.
     */
    private void connectDuosim() {
        SmartCardUtils.printLog("check duosim");
        disconnectDuosim();
        if (!receiverRegistered) {
            registerSimReceiver();
        }
        supported = false;
        connecting = true;
        // Results reach user callbacks only through handler messages, so those callbacks run on
        // the handler's thread.
        this.apduClient = new CardManager(context, backupOtiType, applicationId, applicationKey, new CardManager.ResultListener() {
            @Override
            public void onResult(boolean found, int backupType) {
                SmartCardUtils.printLog("duosim supported=" + found);
                connecting = false;
                if (found == true) {
                    reconnectDelay = 0;
                    supported = found;
                    reConnecting = false;
                    switchTimedOut = false;
                    saveSwitchState(false);
                    // With useBackupOtiType off, the stored type stays as it was, which is -1
                    // unless it was set earlier.
                    if (useBackupOtiType) {
                        backupOtiType = backupType;
                    }
                    SmartCardUtils.printLog("OTIType=" + backupType);
                    if (simLoadedTime > 0) {
                        SmartCardUtils.printLog("Bind Channel Time=" + (System.currentTimeMillis() - simLoadedTime));
                    }
                    Message.obtain(handler, SC_SUPPORTED).sendToTarget();
                } else {
                    // Retries only inside a doReConnect chain (delay above 0) that has not timed
                    // out; a plain Connect failure has delay 0 and reports at once.
                    if (reconnectDelay > 0 && !switchTimedOut) {
                        SmartCardUtils.printLog("reConnecting Timer=" + reconnectDelay);
                        // As traced in doReConnect, 64000 still reposts and 74000 ends the chain.
                        if (reconnectDelay < 65 * 1000) {
                            SmartCardUtils.printLog("post reconnecting");
                            handler.postDelayed(reconnectRunnable, reconnectDelay);
                        } else {
                            reconnectDelay = 0;
                        }
                    } else {
                        reconnectDelay = 0;
                    }
                }
                // Reached both for a plain failure and for the last failure of a chain; a reposted
                // retry keeps the delay above 0 and reports nothing yet.
                if (found == false && reconnectDelay == 0) {
                        // The chain has ended, so a later doReConnect (a SIM reload) may start a new one.
                        reConnecting = false;
                        Message msg = Message.obtain(handler, SC_NO_SUPPORT);
                        saveSwitchState(false);
                        msg.sendToTarget();
                }

            }
        });
    }

    public boolean isReConnecting() {
        return this.reConnecting;
    }

    /**
     * Delegates to the client's mode and needs a live client.
     */
    public int getOtiType() {
        return this.apduClient.getMode();
    }

    /**
     * Returns null without sending while unsupported, and the proc methods turn that into a null
     * or -1 result.
     */
    public byte[] sendAPDU(byte[] apdu) {
        if (supported) {
            return apduClient.transceive(apdu);
        }
        return null;
    }

    /**
     * Reads no reply, and sends nothing while unsupported.
     */
    public void sendAPDUOnly(byte[] apdu) {
        if (supported) {
            apduClient.send(apdu);
        }
    }

    /**
     * An unsupported request is answered with null at once, on the calling thread.
     */
    public void sendAPDU(byte[] apdu, ApduCallback callback) {
        if (supported) {
            apduClient.transceiveAsync(apdu, callback);
        } else {
            callback.onResponse(null);
        }
    }

    public boolean isSupported() {
        return supported;
    }

    public boolean isConnecting() {
        return connecting;
    }

    private void disconnectDuosim() {
        if (apduClient != null) {
            apduClient.release();
            apduClient = null;
        }
    }

    /**
     * Cancels both pending runnables before dropping the client, so no reconnect or timeout fires
     * afterwards.
     */
    public void close() {
        handler.removeCallbacks(reconnectRunnable);
        handler.removeCallbacks(switchTimeoutRunnable);
        disconnectDuosim();
        unregisterSimReceiver();
    }

    /**
     * Unlike close, leaves the client and any pending reconnect or timeout runnable in place.
     */
    public void Destroy() {
        unregisterSimReceiver();
    }

    /**
     * Returns the client's getContactCount value; like the three getters below, it needs a live
     * client.
     */
    public int getADNTagLen() {
        return apduClient.getContactCount();
    }

    public int getADNWriteMode() {
        return apduClient.getContactCapacity();
    }

    public int getSMSWriteMode() {
        return apduClient.getSmsWriteMode();
    }

    public int getWorkSlot() {
        return apduClient.getRecordLength();
    }

    /**
     * Process MasterId response.
     *
     * @param rspData response data
     * @return MasterId string
     */
    public String procMasterIdResponse(byte[] rspData) {
        // With an OK status and at least 10 data bytes, all the data bytes become a hex string;
        // for example a 12-byte reply gives 10 data bytes and 20 hex digits. Anything else gives
        // null.
        String masterId = null;
        if (rspData == null)
            return masterId;
        SmartCardUtils.printLog("MasterID:" + SmartCardUtils.ByteArrayToHexString(rspData));
        if (SmartCardUtils.isOKSW(rspData)) {
            int DataLen = rspData.length - 2;
            if (DataLen >= 10) {
                byte[] mid = new byte[DataLen];
                System.arraycopy(rspData, 0, mid, 0, mid.length);
                masterId = SmartCardUtils.ByteArrayToHexString(mid);
            }
        }
        return masterId;
    }

    /**
     * Process IMSI response.
     *
     * @param rspData response data
     * @param type    0 for the Queen IMSI, otherwise the current King IMSI
     * @return IMSI string
     */
    public String procIMSIResponse(byte[] rspData, int type) {
        // type only changes the log label. At least 10 data bytes are needed. When the last two
        // are both 0xFF, the hex string loses its first digit and goes through filterFF; otherwise
        // the full hex is returned. For 10 data bytes the full hex has 20 digits, or 19 after the
        // first is dropped.
        String imsi = null;
        if (rspData == null)
            return imsi;

        if (type == 0) {
            SmartCardUtils.printLog("Queen IMSI:" + SmartCardUtils.ByteArrayToHexString(rspData));
        } else {
            SmartCardUtils.printLog("Current King IMSI:" + SmartCardUtils.ByteArrayToHexString(rspData));
        }
        if (SmartCardUtils.isOKSW(rspData)) {
            int DataLen = rspData.length - 2;
            if (DataLen >= 10) {
                byte[] mid = new byte[DataLen];
                System.arraycopy(rspData, 0, mid, 0, mid.length);
                int llen = mid[DataLen - 1] & 0xFF;
                if (llen == 0xFF && (mid[DataLen - 2] & 0xFF) == 0xFF) {
                    imsi = SmartCardUtils.ByteArrayToHexString(mid);
                    imsi = imsi.substring(1);
                    imsi = SmartCardUtils.filterFF(imsi);
                } else {
                    imsi = SmartCardUtils.ByteArrayToHexString(mid);
                }
            }
        }
        return imsi;
    }

    /**
     * Process Slot Info response.
     *
     * @param rspData response data
     * @return SlotInfo object
     */
    public SlotInfo procSlotInfoResponse(byte[] rspData) {
        // Data layout read below: byte 0 is the in-use flag (1 means in use), bytes 1 to 8 the
        // IMSI, byte 9 the MSISDN length and bytes from 11 the MSISDN. Fewer than 21 data bytes or
        // a bad status give null.
        SlotInfo result = null;
        if (rspData == null) {
            return result;
        }

        SmartCardUtils.printLog("Slot Info:" + SmartCardUtils.ByteArrayToHexString(rspData));
        if (SmartCardUtils.isOKSW(rspData)) {
            int DataLen = rspData.length - 2;
            if (DataLen >= 21) {
                byte[] mid = new byte[DataLen];
                System.arraycopy(rspData, 0, mid, 0, mid.length);
                result = new SlotInfo();
                if (mid[0] == 1) {
                    result.setInUsed(true);
                }
                byte[] imsi = new byte[8];
                System.arraycopy(mid, 1, imsi, 0, imsi.length);
                // The IMSI hex always loses its first digit; filterFF runs only when the last two
                // IMSI bytes are 0xFF.
                if ((imsi[7] & 0xFF) == 0xff && (imsi[6] & 0xFF) == 0xff) {
                    result.setIMSI(SmartCardUtils.filterFF(SmartCardUtils.ByteArrayToHexString(imsi).substring(1)));
                } else {
                    result.setIMSI(SmartCardUtils.ByteArrayToHexString(imsi).substring(1));
                }
                // Java bytes are signed, so a length byte of 0x80 or more is negative and is
                // treated as no MSISDN.
                int msisdnLen = mid[9];
                if (msisdnLen > 0) {
                    byte bcdCodeLen = mid[10];
                    // The length counts byte 10 too, so length 7 copies six bytes, from index 11
                    // to 16; reBytes then reverses them before filterF is applied.
                    byte[] msisdnBcdCode = new byte[msisdnLen - 1];
                    System.arraycopy(mid, 11, msisdnBcdCode, 0, msisdnBcdCode.length);
                    String bcd = SmartCardUtils.ByteArrayToHexString(SmartCardUtils.reBytes(msisdnBcdCode));
                    bcd = SmartCardUtils.filterF(bcd);
                    result.setMSISDN(bcd);
                } else {
                    result.setMSISDN("");
                }
            }
        }
        return result;
    }

    /**
     * Process Card Info response.
     *
     * @param rspData response data
     * @return CardInfo object
     */
    public CardInfo proCardInfoResponse(byte[] rspData) {
        // At least 5 data bytes are needed: activated flag, used slots, total slots, current slot
        // and preload status, each read unsigned from bytes 0 to 4.
        CardInfo result = null;

        if (rspData == null) {
            return result;
        }

        SmartCardUtils.printLog("Card Info:" + SmartCardUtils.ByteArrayToHexString(rspData));
        if (SmartCardUtils.isOKSW(rspData)) {
            int DataLen = rspData.length - 2;
            if (DataLen >= 5) {
                byte[] mid = new byte[DataLen];
                System.arraycopy(rspData, 0, mid, 0, mid.length);
                result = new CardInfo();

                if ((mid[0] & 0xFF) == 1) {
                    result.setActivated(true);
                }
                result.setUsedSlot(mid[1] & 0xFF);
                result.setTotalSlot(mid[2] & 0xFF);
                int curSlot = mid[3] & 0xFF;
                SmartCardUtils.logv("curSlot=" + curSlot);
                result.setCurrentUsedSlot(curSlot);
                // A current slot of 0xFF, the same 255 that changeHomeSlot sends, marks the result
                // as Queen.
                if (result.getCurrentUsedSlot() == 0xFF || result.getCurrentUsedSlot() == -1) {
                    result.setQueen(true);
                }
                result.setPreloadStatus(mid[4] & 0xFF);
            }
        }
        return result;
    }

    /**
     * Process Change Slot response.
     *
     * @param rspData response data
     * @return slot
     */
    public int procChangeSlotResponse(byte[] rspData) {
        // Returns the first data byte as a signed value, so 0xFF reads as -1, the same value
        // returned for a null, failed or empty reply; SwitchSlot treats any value below 1 as the
        // go-ahead for the reset.
        if (rspData != null) {
            SmartCardUtils.printLog("Change Slot:" + SmartCardUtils.ByteArrayToHexString(rspData));
            if (SmartCardUtils.isOKSW(rspData)) {
                int DataLen = rspData.length - 2;
                if (DataLen >= 1) {
                    byte[] m = new byte[DataLen];
                    System.arraycopy(rspData, 0, m, 0, m.length);
                    byte slot = m[0];
                    SmartCardUtils.printLog("change Slot response value=" + slot);
                    return slot;
                }
            }
        } else {
            SmartCardUtils.printLog("Change Slot response NULL");
        }
        return -1;
    }


    /**
     * Receives connect outcomes that no pending reset or switch callback claims, on the handler
     * thread.
     */
    public interface SCSupported {
        void isSupported(boolean supported);
    }

    /**
     * Called once, with the result of the reconnect after a switch, or with false when the card
     * answers the change with 1 or more.
     */
    public interface SwitchCallback {
        void OnSwitchCallback(boolean success);
    }

    /**
     * Called once, with the first connect outcome after a reset.
     */
    public interface ResetCallback {
        void OnResetCallback(boolean success);
    }

    public interface KingInfoCallback {
        void OnKingInfoCallback(KingInfo kingInfo);
    }

    public interface StringResponse {
        void stringResponse(String response);
    }

    public interface SlotInfoResponse {
        void slotInfoResponse(SlotInfo response);
    }

    public interface CardInfoResponse {
        void cardInfoResponse(CardInfo response);
    }

    public interface IntegerResponse {
        void integerResponse(int response);
    }


    /*
     * 取得 King Master ID。
     */
    public void getMasterId(final StringResponse callback) {
        // Unlike the synchronous getMasterId, this sends through the client directly without the
        // supported check, so it needs a live client; the callback gets null for a short or failed
        // reply.
        byte[] apdu = new byte[5];
        apdu[0] = (byte) 0x91;
        apdu[1] = (byte) 0xB0;
        apdu[3] = 0x01;  //         Master ID 長度為 10個bytes
        apdu[4] = 0x0A;

        apduClient.transceiveAsync(apdu, new ApduCallback() {
            @Override
            public void onResponse(byte[] response) {
                callback.stringResponse(procMasterIdResponse(response));
            }
        });
    }

    /*
     * 取得 King Queen IMSI。
     */
    public void getQueenIMSI(final StringResponse callback) {
        // Sends only the 10-byte form; the synchronous getQueenIMSI falls back to an 8-byte
        // request as well.
        byte[] apdu = new byte[5];
        apdu[0] = (byte) 0x91;
        apdu[1] = (byte) 0xB0;
        apdu[3] = 0x05;  //         取得 King Queen IMSI
        apdu[4] = 0x0A;

        apduClient.transceiveAsync(apdu, new ApduCallback() {
            @Override
            public void onResponse(byte[] response) {
                callback.stringResponse(procIMSIResponse(response, 0));
            }
        });
    }

    /*
     * 取得 King 目前 IMSI。
     */
    public void getCurrentIMSI(final StringResponse callback) {
        // Passes type 1, which only selects the log label in procIMSIResponse.
        byte[] apdu = new byte[5];
        apdu[0] = (byte) 0x91;
        apdu[1] = (byte) 0xB0;
        apdu[3] = 0x06;  //           取得 King 目前 IMSI
        apdu[4] = 0x0A;

        apduClient.transceiveAsync(apdu, new ApduCallback() {
            @Override
            public void onResponse(byte[] response) {
                callback.stringResponse(procIMSIResponse(response, 1));
            }
        });
    }

    /*
     * 取得 Slot 資訊。
     */
    public void getSlotInfo(int slot, final SlotInfoResponse callback) {
        // Byte 2 carries the slot number cut to a byte, so 255 becomes 0xFF.
        byte[] apdu = new byte[5];
        apdu[0] = (byte) 0x91;
        apdu[1] = (byte) 0xb0;
        apdu[2] = (byte) slot;
        apdu[3] = 0x03;   // Occupied Profiles 資訊長度為 21個bytes
        apdu[4] = 0x15;

        apduClient.transceiveAsync(apdu, new ApduCallback() {
            @Override
            public void onResponse(byte[] response) {
                callback.slotInfoResponse(procSlotInfoResponse(response));
            }
        });
    }

    /*
     * 取得 card status （Total slot 、 Occupied slot、 目前使用中 slot）。
     */
    public void getCardStatus(final CardInfoResponse callback) {
        // The callback receives null unless the reply has an OK status and 5 data bytes.
        byte[] apdu = new byte[5];
        apdu[0] = (byte) 0x91;
        apdu[1] = (byte) 0xB0;
        apdu[3] = 0x02;  //         長度為 5個bytes
        apdu[4] = 0x05;

        apduClient.transceiveAsync(apdu, new ApduCallback() {
            @Override
            public void onResponse(byte[] response) {
                callback.cardInfoResponse(proCardInfoResponse(response));
            }
        });
    }

    /*
     * 切換 Home SIM Profile
     */
    public void changeHomeSlot(final IntegerResponse callback) {
        // 255 is sent as 0xFF, the current-slot value that proCardInfoResponse reads as Queen.
        changeSlot(255, callback);
    }

    /*
     * 切換 Slot，回覆 1 個 byte。
     */
    public void changeSlot(int slot, final IntegerResponse callback) {
        // The result comes through procChangeSlotResponse: the first reply byte, or -1 when there
        // is none.
        byte[] apdu = new byte[5];
        apdu[0] = (byte) 0x91;
        apdu[1] = (byte) 0xb0;
        apdu[2] = (byte) slot;
        apdu[3] = 0x04;
        apdu[4] = 1;
        // 切換Slot 的資料長度為 1
        apduClient.transceiveAsync(apdu, new ApduCallback() {
            @Override
                    public void onResponse(byte[] response) {
                callback.integerResponse(procChangeSlotResponse(response));
            }
        });
    }

    /**
     * Sets the onSwitch flag before sending, so the LOADED broadcast after the reset triggers a
     * reconnect. The command is sent without reading a reply, and then the client is dropped. It
     * needs a live client and reports nothing itself; the result comes from the next connect.
     */
    public void doReset() {
        saveSwitchState(true);

        byte[] apdu = new byte[5];
        apdu[0] = (byte) 0xB0;
        apdu[1] = (byte) 0xF6;
        apdu[2] = (byte) 0x07;
        apduClient.send(apdu);

        SmartCardUtils.printLog("doReset");
        disconnectDuosim();
        supported = false;
    }

    /**
     * Runs the reset on a new thread; the callback fires from the handler when a later connect
     * succeeds or finally fails.
     */
    public void doReset(ResetCallback callback) {
        resetCallback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                doReset();
            }
        }).start();
    }
    /**
     * Arms the timeout before resetting, so the object reconnects anyway if no LOADED broadcast
     * arrives within timeout ms; a value of 0 or less disables it.
     */
    public void doReset(long timeout, ResetCallback callback) {
        switchTimedOut = false;

        if (timeout > 0) {
            handler.postDelayed(switchTimeoutRunnable, timeout);
        }
        doReset(callback);
    }

    /**
     * Switches to slot 255, which proCardInfoResponse reads back as Queen.
     */
    public void SwithHome(final SwitchCallback callback) {
        SwitchSlot(255, callback);
    }

    /**
     * Sends changeSlot asynchronously. A result below 1, including -1 for no answer, makes a new
     * thread reset the card, and the switch callback later gets the reconnect result unless a
     * reset callback is still pending. A result of 1 or more cancels the timeout and reports false
     * at once.
     */
    public void SwitchSlot(int slot, final SwitchCallback callback) {
        switchCallback = callback;

        changeSlot(slot, new IntegerResponse() {
            @Override
            public void integerResponse(int response) {
                if (response < 1) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Modes other than STEP_OMA and STEP_UICC wait 5 s before the reset;
                            // getOtiType still needs the client here.
                            if (getOtiType() != CardManager.STEP_OMA && getOtiType() != CardManager.STEP_UICC) {
                                try {
                                    Thread.sleep(SWITCH_SLEEP_MS);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            doReset();
                        }
                    }).start();
                } else {
                    handler.removeCallbacks(switchTimeoutRunnable);
                    Message.obtain(handler, SC_NO_SUPPORT).sendToTarget();
                }
            }
        });
    }

    /**
     * Same timeout handling as the timed doReset, armed before the change command is sent.
     */
    public void SwitchSlot(int slot, long timeout, final SwitchCallback callback) {
        switchTimedOut = false;

        if (timeout > 0) {
            handler.postDelayed(switchTimeoutRunnable, timeout);
        }
        SwitchSlot(slot, callback);
    }

    /*
     * 取得 King 相關資訊。
     */
    public void getKingInfo(KingInfoCallback callback) {
        // Polls on a new thread up to 10 times, sleeping one second after each incomplete try. A
        // try is complete only with a non-empty master id, the card status, and the info of the
        // last slot, which is total slots minus one (e.g. slot 4 of 5). The current IMSI is read
        // once and may be null. The KingInfo, or null after 10 tries, reaches the callback on the
        // handler thread.
        kingInfoCallback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String masterId = null;
                CardInfo cardInfo = null;
                SlotInfo lastSlotInfo = null;
                String currentImsi = null;
                for (int i = 0; i < 10; i++) {
                    masterId = getMasterId();
                    if (!TextUtils.isEmpty(masterId)) {
                        cardInfo = getCardStatus();
                        if (cardInfo != null) {
                            int lastSlot = cardInfo.getTotalSlot() - 1;
                            lastSlotInfo = getSlotInfo(lastSlot);
                            if (lastSlotInfo != null) {
                                currentImsi = getCurrentIMSI();
                                break;
                            }
                        }
                    }
                    try {
                        Thread.sleep(POLL_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Message msg = Message.obtain(handler, MSG_KING_INFO);
                if (!TextUtils.isEmpty(masterId) && cardInfo != null && lastSlotInfo != null) {
                    KingInfo kingInfo = new KingInfo();
                    kingInfo.setMasterId(masterId);
                    kingInfo.setCardInfo(cardInfo);
                    kingInfo.setLastSlotInfo(lastSlotInfo);
                    kingInfo.setCurrentImsi(currentImsi);
                    msg.obj = kingInfo;
                } else {
                    msg.obj = null;
                }
                msg.sendToTarget();
            }
        }).start();
    }

    /*
     * 取得 King Master ID。
     */
    public String getMasterId() {
        // Goes through sendAPDU, so it returns null without sending while unsupported, and it
        // returns only after the reply arrives.
        byte[] apdu = new byte[5];
        apdu[0] = (byte) 0x91;
        apdu[1] = (byte) 0xB0;
        apdu[3] = 0x01;  //         Master ID 長度為 10個bytes
        apdu[4] = 0x0A;
        return procMasterIdResponse(sendAPDU(apdu));
    }

    /*
     * 切換 Home SIM Profile
     */
    public int changeHomeSlot() {
        // Synchronous change to slot 255; unlike SwitchSlot, it neither resets nor reconnects.
        return changeSlot(255);
    }

    /*
     * 切換 Slot，回覆 1 個 byte。
     */
    public int changeSlot(int slot) {
        byte[] apdu = new byte[5];
        apdu[0] = (byte) 0x91;
        apdu[1] = (byte) 0xb0;
        apdu[2] = (byte) slot;
        apdu[3] = 0x04;
        apdu[4] = 1;        // 切換Slot 的資料長度為 1

        // Returns -1 while unsupported, because sendAPDU then returns null.
        return procChangeSlotResponse(sendAPDU(apdu));
    }

    /*
     * 取得 Slot 資訊。
     */
    public SlotInfo getSlotInfo(int slot) {
        // The command table has one entry; the slot goes into byte 2 of each entry before it is
        // sent, and the first non-null parse is returned.
        byte[][] cmds = new byte[1][];
        cmds[0] = new byte[5];
        cmds[0][0] = (byte) 0x91;
        cmds[0][1] = (byte) 0xb0;
        cmds[0][3] = 0x03;   // Occupied Profiles 資訊長度為 21個bytes
        cmds[0][4] = 0x15;

        for (int i = 0; i < cmds.length; i++) {
            cmds[i][2] = (byte) slot;
            SlotInfo slotInfo = procSlotInfoResponse(sendAPDU(cmds[i]));
            if (slotInfo != null) {
                return slotInfo;
            }
        }
        return null;
    }

    /*
     * 取得 King Queen IMSI。
     */
    public String getQueenIMSI() {
        // Tries the 10-byte request first, then the 8-byte one, and returns the first non-null
        // IMSI.
        byte[][] cmds = new byte[2][];

        cmds[0] = new byte[5];
        cmds[0][0] = (byte) 0x91;
        cmds[0][1] = (byte) 0xB0;
        cmds[0][3] = 0x05;  //       取得 King Queen IMSI
        cmds[0][4] = 0x0A;

        cmds[1] = new byte[5];
        cmds[1][0] = (byte) 0x91;
        cmds[1][1] = (byte) 0xB0;
        cmds[1][3] = 0x05;  //       取得 King Queen IMSI
        cmds[1][4] = 0x08;
        for (int i = 0; i < cmds.length; i++) {
            String imsi = procIMSIResponse(sendAPDU(cmds[i]), 0);
            if (imsi != null) {
                return imsi;
            }
        }
        return null;
    }

    /*
     * 取得 King 目前 IMSI。
     */
    public String getCurrentIMSI() {
        byte[] apdu = new byte[5];
        apdu[0] = (byte) 0x91;
        apdu[1] = (byte) 0xB0;
        apdu[3] = 0x06;  //     取得 King 目前 IMSI
        apdu[4] = 0x0A;
        return procIMSIResponse(sendAPDU(apdu), 1);
    }

    /*
     * 取得 card status （Total slot 、 Occupied slot、 目前使用中 slot）。
     */
    public CardInfo getCardStatus() {
        byte[] apdu = new byte[5];
        apdu[0] = (byte) 0x91;
        apdu[1] = (byte) 0xB0;
        apdu[3] = 0x02;  //     長度為 5個bytes
        apdu[4] = 0x05;
        return proCardInfoResponse(sendAPDU(apdu));
    }

    /*
     * Read download data from SIM Card.
     *
     * @return download data
     */
    private String readDownloadData() {
        // Polled by SendDataThread. The first reply byte is the data length, and 0xFF means
        // nothing is ready. Otherwise that many following bytes are decoded with the platform
        // default charset; for example a first byte of 5 returns bytes 1 to 5 as text.
        byte[] apdu = new byte[5];
        apdu[0] = (byte) 0x91;
        apdu[1] = (byte) 0xB0;
        apdu[4] = 0x6F;
        byte[] rsp = sendAPDU(apdu);
        SmartCardUtils.printLog("check download:" + SmartCardUtils.ByteArrayToHexString(rsp));
        if (SmartCardUtils.isOKSW(rsp) && rsp[0] != (byte) 0xFF) {
            byte len = rsp[0];
            byte[] data = new byte[len];
            System.arraycopy(rsp, 1, data, 0, data.length);
            return new String(data);
        }
        return null;
    }

    /**
     * 將一筆Local Profile 的內容傳到 SIM Card 裡執行。
     */
    public void sendDownloadData(List<byte[]> dataList, boolean doWait,
                                 DownloadCallback callback) {
        // Runs the send on a SendDataThread; the outcome reaches the callback on the handler
        // thread, either success with the reply text or failure with null.
        downloadCallback = callback;
        new SendDataThread(this.handler, dataList, doWait).start();
    }

    /**
     * With no APDUs in the parsed profile, it answers null at once on the calling thread.
     * Otherwise the download's reply text decides success: it must split on commas into exactly
     * six fields whose last is 0 or 4, so a,b,c,d,e,4 succeeds and a,b,c,d,e,2 fails. With no
     * reply text, the download's own success flag stands.
     */
    public void writeDataToSim(String localDataStr, WriteDataResponse callback) {
        writeDataCallback = callback;
        final ServiceProfile profile = new ServiceProfile(localDataStr);
        if (profile.getApdus() == null) {
            if (writeDataCallback != null) {
                writeDataCallback.writeDataResponse(null);
            }
        } else {
            sendDownloadData(profile.getApdus(), true, new DownloadCallback() {
                @Override
                public void downloadCallback(boolean success, String data) {
                    if (data != null) {
                        String[] resp = data.split(",");
                        if (resp.length == 6 && (Integer.parseInt(resp[5]) == 4 || Integer.parseInt(resp[5]) == 0)) {
                            success = true;
                        } else {
                            success = false;
                        }
                    }
                    // The profile fields are copied whether or not the write succeeded, so every
                    // response carries them.
                    final WriteData writeData = new WriteData();
                    writeData.setSuccess(success);
                    writeData.setActivateMessageId(profile.getActivateMessageId());
                    writeData.setMsisdn(profile.getMsisdn());
                    writeData.setServiceOrder(profile.getServiceOrder());
                    if (writeDataCallback != null) {
                        writeDataCallback.writeDataResponse(writeData);
                    }
                }
            });
        }

    }

    /**
     * Receives null when the profile had no APDUs, and otherwise a WriteData built on the handler
     * thread.
     */
    public interface WriteDataResponse {
        void writeDataResponse(WriteData data);
    }

    /**
     * Sends the list on its own thread and always ends with exactly one message:
     * MSG_DOWNLOAD_SUCCESS with the reply text, or the MSG_DOWNLOAD_FAILED prepared at the start.
     */
    private class SendDataThread extends Thread {
        private Handler handler;
        private boolean doWait;
        private List<byte[]> dataList;

        public SendDataThread(Handler handler, List<byte[]> dataList, boolean doWait) {
            this.handler = handler;
            this.dataList = dataList;
            this.doWait = doWait;
        }

        @Override
        public void run() {
            Message msg = Message.obtain(handler, MSG_DOWNLOAD_FAILED);
            if (dataList != null) {
                long firstSent = System.currentTimeMillis();
                boolean done = true;
                // Repeats only in the resend case at the bottom; every other path leaves done
                // true.
                do {
                    boolean sendFail = false;
                    done = true;
                    for (int i = 0; i < dataList.size(); i++) {
                        byte[] data = dataList.get(i);
                        // Modes other than STEP_OMA and STEP_UICC send only the part of each item
                        // from the hex marker AABBDD on, without reading a reply; an item whose
                        // hex lacks the marker or starts with it sends nothing. For example hex
                        // 0102AABBDD03 sends AABBDD03.
                        if (apduClient.getMode() != CardManager.STEP_OMA
                                && apduClient.getMode() != CardManager.STEP_UICC) {
                            SmartCardUtils.printLog("org=" + SmartCardUtils.ByteArrayToHexString(data));
                            String hex = SmartCardUtils.ByteArrayToHexString(data);
                            int idx = hex.indexOf("AABBDD");
                            if (idx > 0) {
                                hex = hex.substring(idx);
                                SmartCardUtils.printLog("apdu len=" + hex.length() + ", apdu=" + hex);
                                byte[] apdu = SmartCardUtils.HexStringToByteArray(hex);
                                sendAPDUOnly(apdu);
                            }
                        } else {
                            // OMA and UICC modes send each item whole and stop at the first reply
                            // without an OK status, which keeps the failure message.
                            byte[] response = sendAPDU(data);
                            if (!SmartCardUtils.isOKSW(response)) {
                                sendFail = true;
                                break;
                            }
                        }
                    }

                    if (!sendFail) {
                        if (apduClient.getMode() == CardManager.STEP_OMA
                                || apduClient.getMode() == CardManager.STEP_UICC) {
                            // Without doWait, nothing replaces the failure message on this path.
                            if (doWait) {
                                long started = System.currentTimeMillis();
                                // Polls readDownloadData once per second and gives up after more
                                // than 30 s since polling began; a reply replaces the failure
                                // message.
                                while (true) {
                                    try {
                                        sleep(POLL_INTERVAL_MS);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    String result = readDownloadData();
                                    if (result != null) {
                                        msg = Message.obtain(handler,
                                                MSG_DOWNLOAD_SUCCESS, result);
                                        break;
                                    }

                                    long now = System.currentTimeMillis();
                                    if ((now - started) > DOWNLOAD_TIMEOUT_MS) {
                                        break;
                                    }
                                }
                            }
                            done = true;
                        } else {
                            // Other modes read the client's pending response. An OK status strips
                            // the 2-byte status word (4 hex digits), and the alternative check
                            // strips 4 bytes (8 hex digits), before the rest is decoded as text.
                            byte[] response = apduClient.getResponse();
                            boolean isOk = false;
                            String result = null;
                            if (response != null) {
                                String hex = SmartCardUtils.ByteArrayToHexString(response);
                                if (SmartCardUtils.isOKSW(response)) {
                                    isOk = true;
                                    hex = hex.substring(0, hex.length() - 4);
                                    result = new String(SmartCardUtils.HexStringToByteArray(hex));
                                } else if (SmartCardUtils.isOKSWWithString(response)) {
                                    isOk = true;
                                    hex = hex.substring(0, hex.length() - 8);
                                    result = new String(SmartCardUtils.HexStringToByteArray(hex));
                                }
                                if (isOk) {
                                    msg = Message.obtain(handler,
                                            MSG_DOWNLOAD_SUCCESS, result);
                                }
                            }

                            int contactCapacity = apduClient.getContactCapacity();
                            // In modes 3 and 4, with a contact capacity that is a multiple of 10,
                            // an unanswered send resets the client and resends the whole list,
                            // until 30 s have passed since the first send.
                            if (!isOk
                                    && (apduClient.getMode() == CardManager.STEP_PHONEBOOK
                                    || apduClient.getMode() == CardManager.STEP_CONTACTS)
                                    && contactCapacity % 10 == 0
                                    && System.currentTimeMillis() - firstSent <= DOWNLOAD_TIMEOUT_MS) {
                                // reset is called before the resend. The 30 s window counts from
                                // firstSent, which is taken once before the first pass, so all
                                // resends share one deadline.
                                apduClient.reset();
                                done = false;
                            } else {
                                done = true;
                            }
                        }
                    }
                } while (!done);
            }
            msg.sendToTarget();
        }
    }
}
