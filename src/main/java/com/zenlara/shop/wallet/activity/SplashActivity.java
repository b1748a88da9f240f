/*
 * Shows a spinner while it checks runtime permissions and queries the SIM through SimChannelApi.
 * When the card is not yet activated, it requests activation data from a proxy and writes that
 * data back to the SIM. Control moves through chained callbacks: isSupported, getMasterId,
 * getCardInfo, the slot reads, requestATReq and activate. Every branch of that chain ends in
 * endSplash, which keeps the splash up for at least two seconds before opening MainActivity. The
 * steps share the MASTER_ID, SUBSCRIBER_ID, SELECTED_SLOT and CARD_TYPE preferences, the Realm
 * records and the mMasterIdChanged flag. MASTER_ID must be stored before getCardInfo reads it.
 */
package com.zenlara.shop.wallet.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlara.shop.wallet.BaseApplication;
import com.zenlara.shop.wallet.Const;
import com.zenlara.shop.wallet.InternalSlotInfo;
import com.zenlara.shop.wallet.InternalSlotInfoEntry;
import com.zenlara.shop.wallet.R;
import com.zenlara.shop.wallet.jciproxyapi.Request.ATReq;
import com.zenlara.shop.wallet.jciproxyapi.Response.ATRes;
import com.zenlara.shop.wallet.model.CardInfoData;
import com.zenlara.shop.wallet.model.SlotInfoData;
import com.zenlara.shop.wallet.utility.BusinessUtil;
import com.zenlara.shop.wallet.utility.Logger;
import com.lanbemex.duosim3.CardInfo;
import com.lanbemex.duosim3.KingInfo;
import com.lanbemex.duosim3.SimChannelApi;
import com.lanbemex.duosim3.SlotInfo;
import com.lanbemex.duosim3.SmartCardUtils;
import com.lanbemex.duosim3.WriteData;
import com.wang.avi.AVLoadingIndicatorView;

import io.realm.Realm;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements SCSupported so connectToSim can pass this activity to Connect and receive the answer
 * in isSupported.
 */
public class SplashActivity extends AppCompatActivity implements SimChannelApi.SCSupported {

    private static final String CLASS_NAME = "SplashActivity";
    /**
     * Request code sent by checkRuntimePermissions and matched in onRequestPermissionsResult; any
     * other code goes to the superclass.
     */
    private static final int REQUEST_CODE_PERMISSION = 1;
    @BindView(R.id.avi)
    AVLoadingIndicatorView avi;
    private SimChannelApi mSimChannelApi;


    /**
     * Holds the slot entries 0 to 17 gathered by getMultiSlotInfos. It stays null if the flow ends
     * before card status arrives, and is passed to MainActivity as it stands.
     */
    private InternalSlotInfo mInternalSlotInfo;
    /**
     * Start of the splash, set in onCreate; endSplash measures the minimum display time from it.
     */
    private long mStartupTime;

    /**
     * Set when the master id read from the SIM differs from the stored one; processCardInfo then
     * reports the card as not activated.
     */
    private boolean mMasterIdChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Binding must come before avi.show, since avi stays null until ButterKnife fills it.
        ButterKnife.bind(this);

        avi.show();
        // Taken before the permission check, so time spent in the permission prompt counts toward
        // the two-second minimum.
        mStartupTime = System.currentTimeMillis();

        startCheckPermission();
    }

    /**********************************************************************************************
     *
     * Permission handling
     *
     **********************************************************************************************/

    private void startCheckPermission() {
        // When a permission request is started this returns false, and the flow resumes in
        // onRequestPermissionsResult instead.
        if (checkRuntimePermissions()) {
            connectToSim();
        }
    }

    private void connectToSim() {
        mSimChannelApi = BaseApplication.getInstance().getSimChannelApi(true);
        if (mSimChannelApi == null) {
            Logger.v("on Create get simChannelApi is NULL!!!!!");
        }

        if (mSimChannelApi.getSwitch()) {
            Logger.v("getSwitch() is true");
        }

        // The AID passed to Connect is the hex string form of the bytes from
        // SmartCardUtils.getSEAID.
        String strAID = SmartCardUtils.ByteArrayToHexString(SmartCardUtils.getSEAID());
        Logger.v("AID (Application ID) : " + strAID);
        try {
            // Connect answers through isSupported on this activity; a thrown exception skips the
            // SIM flow and goes straight to endSplash.
            mSimChannelApi.Connect(strAID, "", this);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.v("mSimChannelApi.Conntect failed.");
            endSplash();
        }
    }

    @Override
    public void isSupported(boolean ret) {
        // A supported SIM starts the chain getMasterId, getCardInfo, slot reads and activation.
        if (ret) {
            Logger.v("SimChannelApi is supported.");
            Const.Toast.showShort(getApplicationContext(), "supported");

            getMasterId();
        } else {
            Logger.v("SimChannelApi is NOT supported.");
            Const.Toast.showShort(getApplicationContext(), "NOT supported");

            // Storing an empty MASTER_ID makes goToMain report the user as not logged in.
            BaseApplication.getAppEditor().putString("MASTER_ID", "").commit();

            endSplash();
        }
    }

    /**********************************************************************************************
     *
     * JCI (start from isSupported)
     *
     **********************************************************************************************/

    private void getMasterId() {
        mSimChannelApi.getMasterId(new SimChannelApi.StringResponse() {
            @Override
            public void stringResponse(String masterID) {
                // The comparison runs before validation, so an invalid id that differs from the
                // stored one still sets mMasterIdChanged and clears the associated data.
                if (masterID.equals(BaseApplication.getAppPreferences().getString("MASTER_ID", ""))) {
                    Logger.v("mSimChannelApi MasterID: " + masterID);
                    Const.Toast.showShort(getApplicationContext(), "MasterID: " + masterID);
                } else {
                    mMasterIdChanged = true;
                    Logger.v("mSimChannelApi MasterID: " + masterID + " (changed)");
                    Const.Toast.showShort(getApplicationContext(), "MasterID: " + masterID + " (changed)");
                    clearMasterIdAssociatedData();
                }

                // An id rejected by isValidMasterId is stored as empty. The commit must finish
                // before getCardInfo, which reads MASTER_ID back from preferences.
                if (!BusinessUtil.isValidMasterId(masterID)) {
                    masterID = "";
                    clearMasterIdAssociatedData();
                }
                BaseApplication.getAppEditor().putString("MASTER_ID", masterID).commit();
                getCardInfo();
            }
        });
    }

    /**
     * Does in one callback what getMasterId, getCardInfo and getSlot18Info do in three. It applies
     * the same master id check, saves the card info and, when the card is not activated, saves the
     * last slot info and requests activation. It never fills mInternalSlotInfo.
     */
    private void getKingInfo() {
        mSimChannelApi.getKingInfo(new SimChannelApi.KingInfoCallback() {
            @Override
            public void OnKingInfoCallback(KingInfo kingInfo) {
                String masterId = kingInfo.getMasterId();
                if (masterId.equals(BaseApplication.getAppPreferences().getString("MASTER_ID", ""))) {
                    Logger.v("mSimChannelApi MasterID: " + masterId);
                    Const.Toast.showShort(getApplicationContext(), "MasterID: " + masterId);
                } else {
                    mMasterIdChanged = true;
                    Logger.v("mSimChannelApi MasterID: " + masterId + " (changed)");
                    Const.Toast.showShort(getApplicationContext(), "MasterID: " + masterId + " (changed)");
                    clearMasterIdAssociatedData();
                }

                if (!BusinessUtil.isValidMasterId(masterId)) {
                    masterId = "";
                    clearMasterIdAssociatedData();
                }
                BaseApplication.getAppEditor().putString("MASTER_ID", masterId).commit();
                boolean isActivated = processCardInfo(masterId, kingInfo.getCardInfo());
                if (!isActivated) {
                    processSlotInfo(masterId, kingInfo.getLastSlotInfo());
                    requestATReq();
                }
            }
        });

    }

    /**
     * Clearing SUBSCRIBER_ID and the pseudo slot makes processCardInfo return false afterwards,
     * which forces a new activation request.
     */
    private void clearMasterIdAssociatedData() {
        BaseApplication.getAppEditor().putString("SUBSCRIBER_ID", "").commit();
        SlotInfoData.deletePseudoSlot();
    }


    private void getCardInfo() {
        mSimChannelApi.getCardStatus(new SimChannelApi.CardInfoResponse() {
            @Override
            public void cardInfoResponse(CardInfo cardInfo) {
                // A null card info means the status read failed, and the splash ends without
                // touching any stored data.
                if (cardInfo != null) {
                    String masterID = BaseApplication.getAppPreferences().getString("MASTER_ID", "");
                    boolean isActivated = processCardInfo(masterID, cardInfo);

                    // On this path the field is still null, so slots are read starting at 0; the
                    // first argument is true when activation is needed.
                    if (null == mInternalSlotInfo){
                        mInternalSlotInfo = new InternalSlotInfo();

                        getMultiSlotInfos(!isActivated, 0);
                    } else {
                        if (!isActivated) {
                            getSlot18Info();

                        } else {
                            Logger.v("Skip activation.");
                            endSplash();
                        }
                    }
                } else {
                    Logger.v("getCardStatus() fail");
                    endSplash();
                }
            }
        });
    }

    /**
     * Persists the card record and the currently used slot, then decides whether activation can be
     * skipped. It returns true only if the master id did not change, the card reports activated, a
     * pseudo slot exists and SUBSCRIBER_ID is non-empty. For example, an activated card whose
     * master id changed returns false, because clearMasterIdAssociatedData emptied SUBSCRIBER_ID.
     */
    private boolean processCardInfo(String masterId, CardInfo cardInfo) {
        // Save the card information to the database.
        CardInfoData cardInfoData = new CardInfoData(masterId, cardInfo);
        Realm db = BaseApplication.getAppDatabase();
        // Realm rejects writes made outside a transaction, so the insert is wrapped in begin and
        // commit.
        db.beginTransaction();
        db.insertOrUpdate(cardInfoData);
        db.commitTransaction();

        SharedPreferences.Editor editor = BaseApplication.getAppEditor();
        // commit writes synchronously, so the selected slot is saved before the method returns.
        editor.putInt("SELECTED_SLOT", cardInfo.getCurrentUsedSlot());
        editor.commit();

        return !mMasterIdChanged && cardInfo.isActivated() && SlotInfoData.getPseudoSlot() != null &&
                BaseApplication.getAppPreferences().getString("SUBSCRIBER_ID", "").length() != 0;
    }

    private void getSlot18Info() {
        // Reads slot 18 only, for the case where mInternalSlotInfo already exists.
        mSimChannelApi.getSlotInfo(18, new SimChannelApi.SlotInfoResponse() {
            @Override
            public void slotInfoResponse(SlotInfo slotInfo) {
                if (slotInfo != null) {
                    String masterID = BaseApplication.getAppPreferences().getString("MASTER_ID", "");
                    processSlotInfo(masterID, slotInfo);

                    requestATReq();
                } else {
                    Logger.v("getSlotInfo() fail");
                    endSplash();
                }
            }
        });
    }

    /**
     * Reads slots one at a time by recursing from each callback, so slot n+1 is requested only
     * after slot n answers. With isFirstCard true, slots 0 to 17 go into mInternalSlotInfo, slot
     * 18 is saved via processSlotInfo, and then requestATReq runs. With isFirstCard false, the
     * chain stops after slot 17 and calls endSplash.
     */
    private void getMultiSlotInfos(boolean isFirstCard, final int slot) {
        mSimChannelApi.getSlotInfo(slot, new SimChannelApi.SlotInfoResponse() {
            @Override
            public void slotInfoResponse(SlotInfo slotInfo) {
                if (slotInfo != null) {

                    // Only indexes 0 to 17 go into mSlotInfos; slot 18 is handled below instead.
                    switch (slot) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                            mInternalSlotInfo.mSlotInfos[slot] = new InternalSlotInfoEntry(slotInfo);
                            break;
                        case 18:
                            break;
                        default:
                            break;
                    }

                    // At slot 17 the chain either continues to 18 or ends; the inner slot >= 18
                    // test is what finally stops the recursion.
                    if (slot >= 17) {
                        if (isFirstCard){
                            if (slot >= 18) {
                                String masterID = BaseApplication.getAppPreferences().getString("MASTER_ID", "");
                                processSlotInfo(masterID, slotInfo);

                                requestATReq();
                            }else{
                                getMultiSlotInfos(isFirstCard, slot+1);
                            }
                        } else {
                            endSplash();
                        }
                    } else {
                        getMultiSlotInfos(isFirstCard, slot+1);
                    }
                } else {
                    Logger.v("getMultiSlotInfos() fail");

                    // A failed read is treated like an unsupported SIM: MASTER_ID is cleared and
                    // the splash ends.
                    isSupported(false);
                }
            }
        });
    }


    /**
     * Saves the given slot as the slot-18 record, whichever slot it came from. Every caller runs
     * this before requestATReq, which reads SlotInfoData.getPseudoSlot for the MSISDN and IMSI.
     */
    private void processSlotInfo(String masterId, SlotInfo slotInfo) {

        // Save the slot information to the database.
        SlotInfoData slotInfoData = new SlotInfoData(masterId, 18, slotInfo);
        Realm db = BaseApplication.getAppDatabase();
        db.beginTransaction();
        db.insertOrUpdate(slotInfoData);
        db.commitTransaction();
    }

    /**
     * Sends the master id with the pseudo slot's MSISDN and IMSI to the proxy through the shared
     * Volley queue. Only a success response stores SUBSCRIBER_ID and CARD_TYPE and goes on to
     * write the returned SDK data. A failed result or a network error ends the splash.
     */
    private void requestATReq() {
        String masterId = BaseApplication.getAppPreferences().getString("MASTER_ID", "");
        SlotInfoData slotInfoData = SlotInfoData.getPseudoSlot();
        ATReq request = new ATReq(masterId, slotInfoData.getMsisdn(), slotInfoData.getImsi()
                , new ATRes.Listener() {
            @Override
            public void onResponse(ATRes atres) {
                Logger.v("ATReq.onResponse");
                Logger.v(atres.appSDKData);
                if (atres.isSuccess()) {
                    // SUBSCRIBER_ID is stored here, and processCardInfo needs it to be non-empty
                    // before it can return true on a later launch.
                    SharedPreferences.Editor editor = BaseApplication.getAppPreferences().edit();
                    editor.putString("SUBSCRIBER_ID", atres.subscriberId);
                    editor.putString("CARD_TYPE", atres.cardType);
                    editor.commit();

                    activate(atres.appSDKData);
                } else {
                    Logger.v("atres.isSuccess() is false");
                    endSplash();
                }
            }

        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.v("ATReq.onErrorResponse");
                endSplash();
            }
        });
        BaseApplication.getRequestQueue().add(request);
    }

    private void activate(String appSDKData) {
        // The splash ends after the write whether it succeeded or not; the outcome is only logged.
        mSimChannelApi.writeDataToSim(appSDKData, new SimChannelApi.WriteDataResponse() {
            @Override
            public void writeDataResponse(WriteData writeData) {
                if (writeData != null && writeData.isSuccess()) {
                    Logger.v("writeDataToSim[activate] is success.");
                } else {
                    Logger.v("writeDataToSim[activate] is fail.");
                }
                endSplash();
            }
        });
    }

    /**********************************************************************************************
     *
     * end of JCI
     *
     **********************************************************************************************/


    private void endSplash() {
        // Keeps the splash on screen for at least two seconds. For example, a flow ending 500 ms
        // after onCreate waits 1500 ms, while one ending after 2500 ms waits 0.
        long current = System.currentTimeMillis();
        long elapsed = current - mStartupTime;
        final long wait = elapsed > 2000 ? 0 : 2000 - elapsed;

        // Posting to the main looper runs goToMain on the UI thread, whichever thread called
        // endSplash.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                goToMain();
            }
        }, wait);
    }

    private void goToMain() {
        // A stored non-empty MASTER_ID counts as logged in; the null default makes a missing key
        // count as not logged in.
        checkEnvironment(!TextUtils.isEmpty(BaseApplication.getAppPreferences().getString("MASTER_ID", null)));

        Intent intent = new Intent(this, MainActivity.class);
        // This may be null when the flow ended before card status was read, for example after a
        // connect failure or a permission denial.
        intent.putExtra("KEY_SLOTINFOS", mInternalSlotInfo);
        startActivity(intent);

        // Finishing removes the splash from the back stack, so pressing back in MainActivity does
        // not return here.
        finish();
    }

    /**
     * Left empty so back cannot leave the screen while SIM or network callbacks are still pending.
     */
    @Override
    public void onBackPressed() {
        // Disable this method.
    }

    /**
     * The dialog is non-cancelable, so the only way out is OK, which opens MainActivity at once
     * without connecting to the SIM or waiting the two seconds.
     */
    private void showReadPhoneStatePermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.permission))
                .setMessage(getString(R.string.permission_read_phone_state_denied))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToMain();
                    }
                })
                .show();
    }

    private void showReadSmsPermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.permission))
                .setMessage(getString(R.string.permission_read_sms_denied))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToMain();
                    }
                })
                .show();
    }

    private void showReadContactsPermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.permission))
                .setMessage(getString(R.string.permission_read_contacts_denied))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToMain();
                    }
                })
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this activity's own request code is handled here: all granted goes on to the SIM,
        // and any denial shows a dialog that leads to MainActivity.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (checkRequestPermissionResult(permissions, grantResults)) {
                connectToSim();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private boolean checkRuntimePermissions() {
        // Below Android M permissions are granted at install time, so this returns true without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            for (String permission : Const.APP_REQUIRED_PERMISSIONS) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(permission);
                }
            }
            if (!permissions.isEmpty()) {
                // Returning false leaves the flow waiting for onRequestPermissionsResult.
                requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_CODE_PERMISSION);
                return false;
            }
        }
        return true;
    }

    /**
     * Folds denied permissions into three groups and shows only one dialog, checking phone state
     * first, then SMS, then contacts. For example, if SMS and contacts are both denied, only the
     * SMS dialog appears. Denied permissions outside these cases are ignored, and empty arrays
     * count as all granted.
     */
    private boolean checkRequestPermissionResult(@NonNull String[] permissions, @NonNull int[] grantedResults) {
        boolean readPhoneStateOk = true;
        boolean readSmsOk = true;
        boolean readContactsOk = true;
        for (int i = 0; i < permissions.length; i++) {
            if (grantedResults[i] != PackageManager.PERMISSION_GRANTED) {
                switch (permissions[i]) {
                    case Manifest.permission.READ_PHONE_STATE:
                        readPhoneStateOk = false;
                        break;
                    case Manifest.permission.READ_SMS:
                    case Manifest.permission.SEND_SMS:
                    case Manifest.permission.RECEIVE_SMS:
                        readSmsOk = false;
                        break;
                    case Manifest.permission.READ_CONTACTS:
                    case Manifest.permission.WRITE_CONTACTS:
                        readContactsOk = false;
                        break;
                }
            }
        }
        if (!readPhoneStateOk) {
            showReadPhoneStatePermissionDeniedDialog();
            return false;
        }
        if (!readSmsOk) {
            showReadSmsPermissionDeniedDialog();
            return false;
        }
        if (!readContactsOk) {
            showReadContactsPermissionDeniedDialog();
            return false;
        }
        return true;
    }

    // For PRD: logs the proxy URL hash, whether a master ID is stored, and a device hash.
    private void checkEnvironment(boolean isLoggedIn) {
        //noinspection EmptyCatchBlock
        try {
            // The logged line has the form ---PRD-1.12:<url hash>:<0 or 1>:<SDK level>:<device
            // hash>---. Any exception is swallowed, so this step cannot stop goToMain.
            String data = hash(Const.URL_JCI_PROXY_API());
            data += ":" + (isLoggedIn ? "1" : "0");
            data += ":";
            String device = Build.MANUFACTURER + "/" + Build.MODEL;
            String platform = Build.VERSION.SDK_INT + ":" + hash(device);

            Log.i(CLASS_NAME, "---PRD-1.12:" + data + platform + "---");
        } catch (Exception e) {
        }
    }

    /**
     * Folds the UTF-8 bytes into a 24-bit value, shifting left one bit and XORing in each byte,
     * then prints it as six lowercase hex digits, most significant first. For example, "AB" gives
     * 65, then 130 XOR 66 = 192, printed as 0000c0. Bytes are signed, so a non-ASCII byte sets
     * high bits until the mask trims the value to 24 bits.
     */
    private String hash(@NonNull String plain) {
        byte[] bytes = plain.getBytes(StandardCharsets.UTF_8);
        int val = 0;
        for (byte b : bytes) {
            val = ((val << 1) ^ b) & 0xffffff;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(int2char((val & 0xf00000) >> 20));
        builder.append(int2char((val & 0xf0000) >> 16));
        builder.append(int2char((val & 0xf000) >> 12));
        builder.append(int2char((val & 0xf00) >> 8));
        builder.append(int2char((val & 0xf0) >> 4));
        builder.append(int2char(val & 0xf));
        return builder.toString();
    }

    @NonNull
    private String int2char(int val) {
        // Keeps the low four bits and maps 0 to 9 onto '0' to '9' and 10 to 15 onto 'a' to 'f';
        // for example, 12 gives 'c'.
        int ch = val & 15;
        ch = (ch > 9 ? (ch - 10 + 'a') : (ch + '0'));
        return String.valueOf((char) ch);
    }
}
