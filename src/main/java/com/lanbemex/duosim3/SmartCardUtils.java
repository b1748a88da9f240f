/*
 * Static helpers for SIM and APDU work. They build SELECT commands, read status words, convert
 * between bytes, hex text and two-byte chars, swap nibbles and pack BCD digits, and truncate
 * strings at a marker. Other helpers probe the phone's SIM slots and smart-card packages, partly
 * by reflection on TelephonyManager. Shared mutable static state is written as a side effect:
 * getSimState fills mImsiForSlot and cardTypeVersion fills mICCID. All logging goes through one
 * tag.
 */
package com.lanbemex.duosim3;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class SmartCardUtils {
	/**
	 * Null until getSimState runs; after that it holds two entries, slot 1 then slot 2, and either
	 * may be null.
	 */
	public static String[] mImsiForSlot;
	public static int mCmdSession = 0;
	public static final int ISGSM = 0x01;
	public static final int ISCDMA = 0x02;
	public static final int UNKNOW = 0x00;
	public static final String JAVA_OTI_HUB_AID = "A000000701000104000601";
	private static final String SEA_AID_HEX = "A000000018475041432D31";
	private static final String SELECT_PREFIX_HEX = "01A40400";
	public static final String CARDFOUND = "OTI";
	public static byte[] ISSLIMDUET = { (byte) 0x91, (byte) 0xB0, 0x55, (byte) 0xAA, 0x1A };
	public static byte[][] ISSLIMDUETS = { { (byte) 0x91, (byte) 0xB0, 0x55,
			(byte) 0xAA, 0x1A } };
	public static final String SELECT_OK_SW = "9000";
	public static final String CLA_ERROR_SW = "6E00";
	public static final String P1P2_ERROR_SW = "6A86";
	public static final String P3_ERROR_SW = "6700";

	/**
	 * Overwritten only when cardTypeVersion finds at least four fields.
	 */
	public static String mICCID = "";

	private static final String LOG_TAG = "DuoSim";

	private static final byte FILL_BYTE = (byte) 0xFF;
	public static final String OTIHEX = "4F5449";
	public static final String JAVAHEX = "4F54492D4A4353";

	public static byte[] getSEAID() {
		return SmartCardUtils.BuildSelectApdu(SEA_AID_HEX);
	}

	public static String getSEAIDWithString() {
		return SmartCardUtils.ByteArrayToHexString(getSEAID());
	}

	/**
	 * Splits the hex text at every "2D" and keeps the fourth field in mICCID. It returns true when
	 * the hex starts with OTIHEX.
	 */
	public static boolean cardTypeVersion(byte[] b) {
		SmartCardUtils.printLog("Card Found="
				+ SmartCardUtils.ByteArrayToHexString(b));
		SmartCardUtils.printLog(new String(b));

		String[] fields = SmartCardUtils.ByteArrayToHexString(b).split("2D");
		if(fields.length>3){
			mICCID = fields[3];
		}
		
		if (SmartCardUtils.ByteArrayToHexString(b).startsWith(
				SmartCardUtils.OTIHEX)) {
			return true;
		}
		return false;
	}

	/**
	 * sAID must be hex of even length. The length byte is the number of AID bytes, so a
	 * 22-character AID gives 11 = "0B" and the command "01A404000B" followed by the AID, 16 bytes
	 * in all. An odd-length AID makes the combined string odd, and HexStringToByteArray then reads
	 * past its end.
	 */
	public static byte[] BuildSelectApdu(String sAID) {
		String HexCommand = SELECT_PREFIX_HEX
				+ String.format("%02X", sAID.length() / 2) + sAID;
		byte[] apdu = HexStringToByteArray(HexCommand);
		return apdu;
	}

	/**
	 * Returns the last two bytes as hex, so 6A 82 90 00 gives "9000". Null input, or input shorter
	 * than 2 bytes, gives "0000" because r stays zero-filled.
	 */
	public static String getSWByte(byte[] response){
		byte[] r = new byte[2];
		if(response!=null && response.length >= 2){
			r[0] = response[response.length - 2];
			r[1] = response[response.length - 1];
		}
		printLog("SW=" + ByteArrayToHexString(r));
		return ByteArrayToHexString(r);
	}
	
	/**
	 * Only CLA_ERROR_SW and P1P2_ERROR_SW are compared here.
	 */
	public static boolean checkErrorSW(byte[] data){
		final String errorSW [] = new String[]{CLA_ERROR_SW ,P1P2_ERROR_SW};
		for(int i=0;i<errorSW.length;i++){

			if(getSWByte(data).equals(errorSW[i])){
				return true;
			}
		}
		return false;
	}

	public static boolean checkErrorSWWithString(byte[] data){
		final String errorSW [] = new String[]{CLA_ERROR_SW ,P1P2_ERROR_SW};
		for(int i=0;i<errorSW.length;i++){

			if(getSWByteWithString(data).equals(errorSW[i])){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Treats the response as text in the platform charset and returns its last four characters;
	 * for example, the text "0102039000" gives "9000". Fewer than 8 bytes gives "", and a null
	 * response throws.
	 */
	public static String getSWByteWithString(byte[] response){
		String r="";
		if(response.length >= 8){
			String ss = new String(response);
			r = ss.substring(ss.length() - 4);
			printLog("String SW="+r);
		}
		return r;
	}
	public static boolean isOKSW(byte[] response){
		return getSWByte(response).equals(SmartCardUtils.SELECT_OK_SW);
	}
	public static boolean isOKSWWithString(byte[] response){
		return getSWByteWithString(response).equals(SmartCardUtils.SELECT_OK_SW);
	}

	/**
	 * Each byte becomes two uppercase hex digits after masking, so byte -1 becomes v = 255 and
	 * then "FF". Null input returns null.
	 */
	public static String ByteArrayToHexString(byte[] bytes) {
		if (bytes == null) {
			return null;
		}

		char[] hexChars = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			int v = bytes[i] & 0xFF;
			chars[i * 2] = hexChars[v >>> 4];
			chars[i * 2 + 1] = hexChars[v & 0xF];
		}

		return new String(chars);
	}

	/**
	 * Reads two characters per byte. An odd length throws at charAt(i + 1), and a non-hex
	 * character gives Character.digit -1, which corrupts that byte.
	 */
	public static byte[] HexStringToByteArray(String s) {
		if (s == null) {
			return null;
		}
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	public static byte[] reBytes(byte b[]) {
		if (b == null) {
			return null;
		}
		int len = b.length;
		byte[] r = new byte[len];
		for (int i = 0; i < b.length; i++) {
			r[i] = reByte(b[i]);
		}
		return r;
	}

	/**
	 * Puts the ones digit in the high nibble and the tens digit in the low one: 42 gives 0x20 | 4
	 * = 0x24.
	 */
	public static byte intTobcd(byte ii) {
		int i = (ii % 10) << 4;
		i = ii / 10 | i;
		return (byte) i;
	}

	/**
	 * Cuts the text at the first "FF" match, so "1234FFFF" gives "1234". The match can straddle
	 * two bytes: "0FF0" gives "0".
	 */
	public static String filterFF(String AID) {
		String A = "FF";
		int Afound = AID.indexOf(A);
		String r = AID;
		if (Afound > -1) {
			r = AID.substring(0, Afound);
		}
		return r;
	}

	public static String filterF(String AID) {
		String A = "F";
		int Afound = AID.indexOf(A);
		String r = AID;
		if (Afound > -1) {
			r = AID.substring(0, Afound);
		}
		return r;
	}

	public static String filterString(String AID, String findString) {
		String A = findString;
		int Afound = AID.indexOf(A);
		String r = AID;
		if (Afound > -1) {
			r = AID.substring(0, Afound);
		}
		return r;
	}

	/**
	 * Writes each char as two big-endian bytes, so "A" gives "0041". Null or empty input returns
	 * null.
	 */
	public static String ByteStringToHexString(String string) {

		if (string == null || string.length() == 0) {
			return null;
		}

		byte[] data = new byte[string.length() * 2];
		char c;

		for (int i = 0; i < string.length(); i++) {
			c = string.charAt(i);

			data[i * 2] = (byte) ((c & 0xFF00) >> 8);
			data[i * 2 + 1] = (byte) (c & 0x00FF);
		}

		return ByteArrayToHexString(data);
	}

	/**
	 * Pads an odd byte count with FF, then joins each pair of bytes into one big-endian char. For
	 * example, 00 41 42 becomes 00 41 42 FF, which gives the chars 0x0041 and 0x42FF.
	 */
	public static String ByteArrayToByteString(byte[] b) {
		String s = ByteArrayToHexString(b);
		if (b.length % 2 > 0) {
			s += "FF";
		}
		printLog(s);
		byte[] bb = HexStringToByteArray(s);
		char[] rc = new char[bb.length / 2];
		
		for (int i = 0; i < bb.length / 2; i++) {

			rc[i] = (char) (((bb[i * 2] & 0xFF) << 8) + (bb[i * 2 + 1] & 0xFF));
		}

		return String.valueOf(rc);

	}

	/**
	 * With a six-character TAR the result is FILL_BYTE, the three TAR bytes, then data, so TAR
	 * "010203" with 2 data bytes gives FF 01 02 03 d0 d1. Otherwise it returns a copy of data.
	 */
	public static byte[] procTAR(String sTAR, byte[] data) {
		byte[] rByte;

		if (!TextUtils.isEmpty(sTAR) && sTAR.length() == 6) {
			byte[] tarBytes = HexStringToByteArray(sTAR);
			rByte = new byte[data.length + 4];

			rByte[0] = FILL_BYTE;
			rByte[1] = tarBytes[0];
			rByte[2] = tarBytes[1];
			rByte[3] = tarBytes[2];

			System.arraycopy(data, 0, rByte, 4, data.length);
		} else {
			rByte = new byte[data.length];

			System.arraycopy(data, 0, rByte, 0, data.length);
		}

		return rByte;
	}

	/**
	 * Checks the three package names in order and returns true at the first one installed.
	 */
	public static boolean hasSEPackage(Context c) {
		try {
			printLog("check android.smartcard");
			c.getPackageManager().getPackageInfo("android.smartcard", 0);
			return true;

		} catch (PackageManager.NameNotFoundException e) {
		}

		try {
			printLog("check org.simalliance.openmobileapi.service");
			c.getPackageManager().getPackageInfo(
					"org.simalliance.openmobileapi.service", 0);
			return true;

		} catch (PackageManager.NameNotFoundException e) {
		}

		try {
			printLog("check com.sonyericsson.smartcard");
			c.getPackageManager()
					.getPackageInfo("com.sonyericsson.smartcard", 0);
			return true;

		} catch (PackageManager.NameNotFoundException e) {
		}

		return false;

	}

	/**
	 * Returns a bitmask with bit 0 for slot 1 ready and bit 1 for slot 2, so both ready gives 3.
	 * The reflective per-slot results replace the default slot-1 state. If the first method name
	 * fails, the second is tried; if both fail, the default slot-1 state stands unless a first
	 * call had already succeeded.
	 */
	public static int getSimState(Context c) {

		TelephonyManager mTelephonyManager = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		boolean isSim1Ready = (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY);
		boolean isSim2Ready = false;

		try {
			isSim1Ready = isSimReadyReflect(c, "getSimStateGemini", 0);
			isSim2Ready = isSimReadyReflect(c, "getSimStateGemini", 1);
		} catch (Exception ex) {

			try {
				isSim1Ready = isSimReadyReflect(c, "getSimState", 0);
				isSim2Ready = isSimReadyReflect(c, "getSimState", 1);
			} catch (Exception ex2) {

			}

		}

		String imsi1 = mTelephonyManager.getSubscriberId();

		String imsi2 = null;


		try {
			
			// If this call throws, imsi2 stays null and slot 1 keeps the default subscriber id.
			imsi1 = getImsiReflect(c, "getSubscriberIdGemini", 0);

			imsi2 = getImsiReflect(c, "getSubscriberIdGemini", 1);
		} catch (Exception ex) {
		}

		printLog("Sim1 IMSI=" + imsi1);

		if (imsi2 != null) {

			printLog("Sim2 IMSI=" + imsi2);
		} else {
			printLog("Sim2 IMSI=null");

		}

		mImsiForSlot = new String[2];
		mImsiForSlot[0] = imsi1;
		mImsiForSlot[1] = imsi2;

		int r = isSim1Ready ? 0x01 : 0x00;
		r |= isSim2Ready ? 0x02 : 0x00;

		printLog("SIM Ready State=" + r);

		return r;

	}

	/**
	 * Calls the named per-slot method with the slot index and returns true only when the result
	 * parses to SIM_STATE_READY. Every failure is rethrown with the method name as its message, so
	 * the caller can fall back.
	 */
	private static boolean isSimReadyReflect(Context c, String methodName,
			int sim) throws Exception {
		TelephonyManager mTelephonyManager = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Class<?> c2 = Class.forName(mTelephonyManager.getClass().getName());

			Method m = c2.getMethod(methodName, int.class);

			Object result = m.invoke(mTelephonyManager, sim);

			if (result != null
					&& Integer.parseInt(result.toString()) == TelephonyManager.SIM_STATE_READY) {
				return true;
			}

			return false;
		} catch (Exception ex) {
			throw new Exception(methodName);
		}

	}

	/**
	 * Same reflective call as isSimReadyReflect, returning the result as a String, or null.
	 */
	private static String getImsiReflect(Context c, String methodName, int sim)
			throws Exception {
		TelephonyManager mTelephonyManager = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Class<?> c2 = Class.forName(mTelephonyManager.getClass().getName());

			Method m = c2.getMethod(methodName, int.class);

			Object result = m.invoke(mTelephonyManager, sim);

			if (result != null) {
				return String.valueOf(result);
			}
			return null;
		} catch (Exception ex) {
			throw new Exception(methodName);
		}

	}
	
	/**
	 * Only logs the name of every public TelephonyManager method; it always returns false.
	 */
	public static boolean checkIccFunction() {
	    boolean result = false;
	    Class<?> cls;
		try {
			cls = Class.forName("android.telephony.TelephonyManager");

		    Method[] methods = cls.getMethods();
		    for (int ii = 0; ii < methods.length; ii++) {
			    printLog(methods[ii].getName());

		    }
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	    return result;
	}

	
	public static void getAllClassMethod(Class<?> cls) {
	    Method[] methods = cls.getMethods();
	    for (int ii = 0; ii < methods.length; ii++) {
	        printLog(methods[ii].getName());
		    Class<?>[] types = methods[ii].getParameterTypes();
		    for(int j=0;j<types.length;j++){
	        	printLog("==>"+types[j].getName());

		    }
	    }
	}
	
	/**
	 * A null IMSI gives UNKNOW, the three listed prefixes give ISCDMA, and any other IMSI gives
	 * ISGSM.
	 */
	public static int checkMNC(Context c) {
		TelephonyManager t = (TelephonyManager) c
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = t.getSubscriberId();
		if (imsi == null) {
			return UNKNOW;
		} else {
			printLog("imsi: " + imsi);
			if (imsi.startsWith("46003") || imsi.startsWith("46005")
					|| imsi.startsWith("46011")) {
				return ISCDMA;
			}

			return ISGSM;
		}
	}

	public static void printStackElement(StackTraceElement[] stackTraceElements) {
		for (StackTraceElement ste : stackTraceElements) {
			Log.w(LOG_TAG, ste.toString());
		}
	}

	/**
	 * Every message is logged at error level.
	 */
	public static void printLog(String message) {
		Log.e(LOG_TAG, message);
	}
	public static void logv(String message){
	     Log.v(LOG_TAG, message);
	}

	/**
	 * Ignores its argument and always returns UNKNOW.
	 */
	public static int checkImsi(String imsi) {

		return UNKNOW;
	}

	/**
	 * Swaps the two nibbles, so 0x12 gives 0x21.
	 */
	public static byte reByte(byte b) {
		int ii = b & 0xFF;
		return (byte) ((ii & 0xF) << 4 | (ii & 0xF0) >> 4);
	}

	/**
	 * Reads the low nibble as ones and the high nibble as tens, so 0x42 gives 2 + 4 * 10 = 42.
	 */
	public static int bcdToint(byte b) {
		return (b & 0xF) + ((b & 0xF0) >> 4) * 10;
	}

}
