/*
 * Opens a logical channel to a SIM application through TelephonyManager on a background thread,
 * then probes the card with a fixed APDU and reports the outcome to a ResultListener. The
 * constructor starts this session at once. A background SessionThread opens the channels and sets
 * the shared channel field, and the result is posted through mHandler so that onResult runs on the
 * thread that created the object. transmitApdu returns null until channel is non-negative, so
 * callers should wait for onResult(true) before sending commands. The open channel number is also
 * stored in default SharedPreferences under "csChannel", so a later open can first close a channel
 * that was left open.
 */
package com.lanbemex.duosim3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.IccOpenLogicalChannelResponse;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class CarrierChannel {

	/**
	 * Message codes posted by startSession and SessionThread; mHandler turns them into
	 * onResult(false) and onResult(true).
	 */
	private static final int MSG_FAILURE = 0;
	private static final int MSG_SUCCESS = 1;

	/**
	 * Static, so it applies to every instance, including any session whose probe has not run yet.
	 */
	private static boolean slimDuetEnabled = true;
	
	private Context context;
	private TelephonyManager telephony = null;
	/**
	 * -1 means no channel is open. SessionThread sets it, and transmitApdu and closeChannel check
	 * it.
	 */
	private int channel = -1;

	private ResultListener listener;

	private CardInfo2 cardInfo;

	/**
	 * A Handler built with no Looper argument binds to the Looper of the constructing thread, so
	 * that thread must have one. It is a field initializer, so it exists before the constructor
	 * calls startSession.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_FAILURE:
				if (listener != null) {
					listener.onResult(false);
				}
				break;
			case MSG_SUCCESS:
				if (listener != null) {
					listener.onResult(true);
				}
				break;
			}
		}
	};

	public CarrierChannel(Context context, String aid, ResultListener listener) {
		super();
		this.context = context;
		this.listener = listener;
		this.channel = -1;
		this.cardInfo = new CardInfo2();
		telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Starts the session from inside the constructor, so the listener may be called at any
		// time after construction returns.
		startSession(aid);
	}

	public static void setSlimDuetEnabled(boolean enabled) {
		slimDuetEnabled = enabled;
	}

	public int getCardType() {
		return cardInfo.getCardType();
	}

	public CardInfo2 getCardInfo() {
		return cardInfo;
	}

	private void startSession(String aid) {
		// The logical-channel calls on TelephonyManager need API 21, so older devices get an
		// immediate failure result.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			Message.obtain(mHandler, MSG_FAILURE).sendToTarget();
		} else {
			new SessionThread(mHandler, aid).start();
		}
	}

	public void closeChannel() {
		SmartCardUtils.printLog("CarrierService close channel");
		if (channel == -1) {
			return;
		}

		// If closing throws, the field and the saved preference keep the old channel number.
		try {
			telephony.iccCloseLogicalChannel(channel);
			channel = -1;
			saveChannel(-1);
		} catch (Exception e) {
			SmartCardUtils.printStackElement(e.getStackTrace());
		}
	}

	/**
	 * Looks up checkCarrierPrivilegesForPackage, or else hasCarrierPrivileges(String), by
	 * reflection and calls it with this package name. It returns -99 when neither method is found
	 * or the call fails; the status is only logged.
	 */
	private int checkCarrierPrivileges() {

		Method checkm = null;
		int res = -99;

		try {
			Class<?> cls = Class
					.forName("android.telephony.TelephonyManager");

			try {
				checkm = cls.getMethod("checkCarrierPrivilegesForPackage",
						String.class);
			} catch (NoSuchMethodException ex) {
				try {
					checkm = cls.getMethod("hasCarrierPrivileges", String.class);
				} catch (NoSuchMethodException nsm) {

				}
			}

			if (checkm != null) {
				res = (Integer) checkm.invoke(telephony,
						context.getPackageName());
				SmartCardUtils.logv("Carrier Privilege status="+res);
				
				switch(res){
				case 1:
					SmartCardUtils.logv("CARRIER_PRIVILEGE_STATUS_HAS_ACCESS");
					break;
				case 0:
					SmartCardUtils.logv("CARRIER_PRIVILEGE_STATUS_NO_ACCESS");
					break;
				case -2:
					SmartCardUtils.logv("CARRIER_PRIVILEGE_STATUS_ERROR_LOADING_RULES");
					break;
				case -1:
					SmartCardUtils.logv("CARRIER_PRIVILEGE_STATUS_RULES_NOT_LOADED");
					break;
				default:
					SmartCardUtils.logv("CARRIER_PRIVILEGE_STATUS_UNKNOW_ERROR");
					break;
				}

			}

		} catch (ClassNotFoundException | IllegalAccessException
				| IllegalArgumentException | InvocationTargetException e) {

		}

		return res;

	}

	/**
	 * Returns the opened channel number, or -1 on any failure. In both cases the result replaces
	 * the saved preference.
	 */
	private int openLogicalChannel(String aid) {
		SmartCardUtils.printLog("CS Open Channel");

		IccOpenLogicalChannelResponse sr = null;
		int iChannel = -1;

		try {

			int cChannel = getSavedChannel();

			// Closes a channel recorded by an earlier open, so that repeated sessions do not leave
			// channels open on the card.
			if (cChannel >= 0) {
				SmartCardUtils.printLog("CS prv no close channel=" + cChannel);
				telephony.iccCloseLogicalChannel(cChannel);
			}

			// From API 26 the overload with a P2 argument is used, here with P2 = 0.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				sr = telephony.iccOpenLogicalChannel(aid, 0);
			} else {

				sr = telephony.iccOpenLogicalChannel(aid);
			}
			if (sr != null) {
				SmartCardUtils.printLog("Carrier Response Status="
						+ sr.getStatus());
				if (sr.getStatus() == IccOpenLogicalChannelResponse.STATUS_NO_ERROR) {
					iChannel = sr.getChannel();
					SmartCardUtils.printLog("CS Channel=" + iChannel);
				} else {
					// On a non-success status the returned channel is closed and iChannel stays
					// -1.
					telephony.iccCloseLogicalChannel(sr.getChannel());
				}
			} else {
				SmartCardUtils.printLog("Carrier Response Status is NULL");
			}

		} catch (Exception e) {
			SmartCardUtils.printStackElement(e.getStackTrace());
		}

		saveChannel(iChannel);

		return iChannel;

	}

	private void saveChannel(int channel) {

		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt("csChannel", channel).commit();

	}

	public int getSavedChannel() {

		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				"csChannel", -1);
	}

	/**
	 * Returns the data part only when the status word is 9000, and null otherwise. For example, AA
	 * BB 90 00 gives AA BB, 90 00 alone gives an empty array, and a one-byte response gives null
	 * because getSWByte then reports 0000.
	 */
	public byte[] stripStatusWord(byte[] response) {

		byte[] r = null;

		if (response == null) {
			return null;
		}

		SmartCardUtils
				.printLog("CS Slimduet:" + SmartCardUtils.ByteArrayToHexString(response));

		if (SmartCardUtils.getSWByte(response).equals(SmartCardUtils.SELECT_OK_SW)) {
			r = new byte[response.length - 2];
			System.arraycopy(response, 0, r, 0, r.length);
		}

		return r;
	}

	/**
	 * Returns true without sending anything when probing is disabled, which leaves cardInfo at its
	 * current type. Otherwise it succeeds only when the probe response begins with one of the
	 * prefixes that CardInfo2 recognises.
	 */
	private boolean initSlimDuet() {
		
		if(!slimDuetEnabled){
			return true;
		}
		
		SmartCardUtils.printLog("CS Send Apdu="
				+ SmartCardUtils.ByteArrayToHexString(SmartCardUtils.ISSLIMDUET));
		byte[] response = stripStatusWord(transmitApdu(SmartCardUtils.ISSLIMDUET));
		if (response != null) {
			cardInfo.parse(response);
			if (cardInfo.getCardType() != CardInfo2.CARD_NONE) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Needs an open channel and at least a 5-byte header. It returns null on a short command, a
	 * call that throws, or a null reply.
	 */
	public byte[] transmitApdu(byte[] cmd) {
		if (channel == -1) {
			return null;
		}

		if (cmd.length < 5) {
			return null;
		}

		// Masks with 0xFF so that bytes above 0x7F become 128 to 255 and not negative ints. For
		// example, cmd 00 A4 04 00 02 3F 00 gives cla 0, command 164, p1 4, p2 0, p3 2 and data
		// "3F00".
		int cla = cmd[0] & 0xFF;
		int command = cmd[1] & 0xFF;
		int p1 = cmd[2] & 0xFF;
		int p2 = cmd[3] & 0xFF;
		int p3 = cmd[4] & 0xFF;

		String data = null;
		// Bytes after the header are passed as a hex string; a bare header passes null data.
		if (cmd.length > 5) {
			byte[] rb = new byte[cmd.length - 5];
			System.arraycopy(cmd, 5, rb, 0, rb.length);
			data = SmartCardUtils.ByteArrayToHexString(rb);
		}

		String response = null;

		try {
			response = telephony.iccTransmitApduLogicalChannel(channel, cla,
					command, p1, p2, p3, data);
		} catch (Exception e) {
			SmartCardUtils.printStackElement(e.getStackTrace());
		}

		if (response != null) {
			return SmartCardUtils.HexStringToByteArray(response);
		}

		return null;
	}

	public interface ResultListener {
		void onResult(boolean success);
	}

	/**
	 * Runs the blocking channel setup off the calling thread and posts exactly one result message.
	 */
	private class SessionThread extends Thread {

		private Handler resultHandler;
		private String aid;

		public SessionThread(Handler handler, String aid) {
			super();
			this.resultHandler = handler;
			this.aid = aid;
		}

		@Override
		public void run() {

			boolean success = false;

			// Starts out as failure, so every path that does not set success reports false.
			Message result = Message.obtain(resultHandler, MSG_FAILURE);

			// Its return value is ignored; the call only logs the privilege status.
			checkCarrierPrivileges();

			
			// From API 22, no channel is opened unless the app holds carrier privileges.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && !telephony.hasCarrierPrivileges()) {
				channel = -1;
			} else {
			
				// Probes first through the JAVA_OTI_HUB_AID channel. The next openLogicalChannel
				// closes that channel, because its number is the saved one.
				channel = openLogicalChannel(SmartCardUtils.JAVA_OTI_HUB_AID);
				if (channel >= 0) {
					success = initSlimDuet();
				}
				// The requested AID channel is the one left open. It is probed only if the first
				// probe failed, so a success on the first probe still counts.
				channel = openLogicalChannel(aid);
				if (channel >= 0) {
					if (!success) {
						success = initSlimDuet();
					}
				}
			}

			// Success needs both a passing probe and an open final channel.
			result = success && channel >= 0 ? Message.obtain(resultHandler, MSG_SUCCESS)
					: result;

			result.sendToTarget();
		}

	}

}
