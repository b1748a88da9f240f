package com.lanbemex.duosim3;

import android.annotation.SuppressLint;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint({
        "NewApi"
})
public class SmsPduCodec {

    public static final String HEADER_HEX = "0381100000048110000000";
    public static final String FIXED_TAIL_HEX = "010123";
    public static final String ALT_HEADER_HEX = "000002100204020068060100";

    /*
     * pdu = header + session/part/mode bytes + fixed tail + length + command
     */
    public static byte[] buildSmsPdu(byte[] cmd, int sessionId, int partCount, int partIndex, int writeMode) {
        byte[] pdu = null;
        try {

            byte[] fakeHeader = SmartCardUtils.HexStringToByteArray(HEADER_HEX);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(fakeHeader);
            // The modulos keep each value to two decimal digits for BCD. writeMode is written
            // unreduced, as 10 or 20.
            baos.write(SmartCardUtils.intTobcd((byte)(sessionId % 100)));
            baos.write(SmartCardUtils.intTobcd((byte)(partCount % 12)));
            baos.write(SmartCardUtils.intTobcd((byte)(partIndex % 12)));
            baos.write(SmartCardUtils.intTobcd((byte)(writeMode)));
            byte[] nizCommand = SmartCardUtils.HexStringToByteArray(FIXED_TAIL_HEX);
            baos.write(nizCommand);
            // Only the low 8 bits are written, so the length byte is exact only for commands up to
            // 255 bytes.
            baos.write((byte)cmd.length);
            baos.write(cmd);
            pdu = baos.toByteArray();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            pdu = null;
        }
        return pdu;

    }

    // Returns null for a null message, for an echo of the last sent command, or for a PDU matching
    // neither known header.
    public static ResponseData parsePdu(SmsMessage sms, String lastData) {
        ResponseData response = null;
        if (sms == null) {
            return null;
        }
        byte[] userData = sms.getUserData();
        if (userData == null) {
            SmartCardUtils.printLog("userData is null");

        }
        else {
            SmartCardUtils.printLog("userData = " + SmartCardUtils.ByteArrayToHexString(userData));
        }

        String hexData = null;
        // User data starting with the hex of the last sent command is our own written record, not
        // a card reply.
        if (userData != null && SmartCardUtils.ByteArrayToHexString(userData).startsWith(lastData)) {
            // 重復狀態。
            return null;
        }

        byte[] pdu = sms.getPdu();

        SmartCardUtils.printLog("===========================");
        SmartCardUtils.printLog(SmartCardUtils.ByteArrayToHexString(pdu));
        SmartCardUtils.printLog("===========================");

        if (pdu != null) {

            hexData = SmartCardUtils.ByteArrayToHexString(pdu);
            if (hexData.startsWith(SmsPduCodec.HEADER_HEX)) {
                hexData = hexData.substring(SmsPduCodec.HEADER_HEX.length());
                SmartCardUtils.logv(hexData);
                // After the header, 7 bytes precede the data-length byte. Only the first three are
                // used, each passed through reByte.
                String tmp = hexData.substring(0, 14);

                byte[] nizTmp = SmartCardUtils.HexStringToByteArray(tmp);
                byte type = SmartCardUtils.reByte(nizTmp[0]);
                byte len = SmartCardUtils.reByte(nizTmp[1]);

                byte offset = SmartCardUtils.reByte(nizTmp[2]);

                hexData = hexData.substring(14);
                SmartCardUtils.logv(hexData);
                if (!TextUtils.isEmpty(hexData)) {

                    // first byte is the data length (signed byte)
                    nizTmp = SmartCardUtils.HexStringToByteArray(hexData);
                    // The length byte is signed. A positive n yields the n bytes after it; for
                    // example, n = 5 gives substring(2, 12), which is 5 bytes. A non-positive
                    // value maps to n + 256 bytes, so -128 gives 128 bytes and 0 gives 256 bytes. No
                    // more bytes are taken than the message holds.
                    int objecLen = nizTmp[0];

                    if (objecLen > 0) {
                        objecLen++;
                    }
                    else {
                        objecLen += 257;
                    }

                    // return data
                    String retHexData = hexData.substring(2, Math.min(objecLen * 2, hexData.length()));
                    SmartCardUtils.logv(retHexData);

                    response = new ResponseData();
                    response.type = type;
                    response.length = len;
                    response.offset = offset;
                    response.data = SmartCardUtils.HexStringToByteArray(retHexData);

                }

            }
            else if (hexData.startsWith(ALT_HEADER_HEX) && sms.getUserData() != null) {
                // the last 6 bytes of the pdu hold type, length and offset
                int length = pdu.length * 2;
                hexData = hexData.substring(length - 12, length);
                byte[] nizTmp = SmartCardUtils.HexStringToByteArray(hexData);

                byte type = nizTmp[0];
                byte len = nizTmp[1];
                byte offset = nizTmp[2];

                response = new ResponseData();
                response.type = type;
                response.length = len;
                response.offset = offset;
                response.data = userData;

            }
        }

        if (response == null) {
            SmartCardUtils.printLog("get message is null");
        }

        return response;
    }

    // Joins the payloads in list order and stops after a piece whose offset is at least its
    // length. Offset and length are compared as signed bytes. Returns null when nothing parses.
    public static byte[] assembleMessages(List smsList, String lastData) {
        byte[] buffer = null;
        if (smsList != null) {
            if (smsList.size() > 0) {
                ResponseData response = null;
                List<byte[]> rawBytes = new ArrayList<byte[]>();
                int length = 0;

                for (int i = 0; i < smsList.size(); i++) {
                    SmsMessage sms = (SmsMessage)smsList.get(i);
                    if (sms == null) {
                        continue;
                    }
                    response = parsePdu(sms, lastData);
                    if (response != null) {

                        rawBytes.add(response.data);
                        length += response.data.length;
                        if (response.offset >= response.length) {
                            break;
                        }
                    }
                }

                if (rawBytes.size() > 0) {
                    buffer = new byte[length];
                    length = 0;
                    for (int j = 0; j < rawBytes.size(); j++) {
                        byte[] rr = rawBytes.get(j);
                        System.arraycopy(rr, 0, buffer, length, rr.length);
                        length += rr.length;
                    }
                }

                response = null;
            }
        }

        return buffer;
    }

    // Produces 7 swapped two-digit fields ending in a zero zone byte. For example, 09:05:30 gives
    // "90", "50", "03" for the time fields.
    private static String currentTimestamp() {
        Calendar c = Calendar.getInstance();
        // 日期 yy mm dd
        String fourY = String.format("%02d", (c.get(Calendar.YEAR) % 100));
        String fourM = String.format("%02d", (c.get(Calendar.MONTH) + 1));
        String fourD = String.format("%02d", c.get(Calendar.DAY_OF_MONTH));
        // time hh mm ss
        String fourH = String.format("%02d", c.get(Calendar.HOUR_OF_DAY));
        String fourI = String.format("%02d", c.get(Calendar.MINUTE));
        String fourS = String.format("%02d", c.get(Calendar.SECOND));
        // 高低位顛倒
        fourY = SmsPduCodec.swapNibbles(fourY);
        fourM = SmsPduCodec.swapNibbles(fourM);
        fourD = SmsPduCodec.swapNibbles(fourD);
        fourH = SmsPduCodec.swapNibbles(fourH);
        fourI = SmsPduCodec.swapNibbles(fourI);
        fourS = SmsPduCodec.swapNibbles(fourS);
        // 日期時間時區
        String nowDate = new StringBuilder().append(fourY).append(fourM).append(fourD).append(fourH).append(fourI).append(fourS).append("00").toString();

        Log.e("duosim2", "sms date=" + nowDate);
        return nowDate;
    }

    private static String swapNibbles(String n) {
        String nn = "";
        // Assumes a two-character input: "12" becomes "21".
        nn = nn + n.substring(1) + n.substring(0, 1);

        return nn;
    }

    // Output is a total-length byte, then, when udh is given, a UDH-length byte and the UDH, then
    // the UTF-16BE text. For example, "A" with no UDH gives 02 00 41.
    private static byte[] encodeUcs2(String text, byte[] udh) throws UnsupportedEncodingException {

        byte[] encodedText = text.getBytes("utf-16be");
        byte[] result = encodedText;
        if (udh != null) {
            // 掺杂UDH和UDH长度(1字节)
            int udhl = udh.length;
            int l = encodedText.length;
            result = new byte[l + udhl + 1];
            // 把UDH的长度(1字节)赋值给第一位
            result[0] = (byte)udhl;
            System.arraycopy(udh, 0, result, 1, udhl);
            System.arraycopy(encodedText, 0, result, udhl + 1, l);
        }
        // 设置字节长度
        int l = result.length;
        byte[] buff = new byte[l + 1];
        // 把转换成字节的长度赋值给第一位
        buff[0] = (byte)(l & 0xff);
        System.arraycopy(result, 0, buff, 1, l);

        return buff;
    }

    public static final String toHexString(byte[] b) {
        // bytes to hex string
        StringBuffer sb = new StringBuffer(b.length);
        String sTemp;
        for (int i = 0; i < b.length; i++) {
            sTemp = Integer.toHexString(0xFF & b[i]);
            if (sTemp.length() < 2){
                sb.append(0);
            }
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    public static byte[] encodeGsm7(byte[] input) throws Exception {
        return packGsm7(input, false, (char)63);// '?'
    }

    public static byte[] packGsm7(byte[] input, boolean isReplace, char padding) throws Exception {
        byte[] message = null;
        byte[] lowerbits = null;
        final byte[] MASKS = new byte[]{
                0x01, 0x03, 0x07, 0x0F, 0x1F, 0x3F, 0x7F
        };
        int j = 0;
        int k = 0;
        int l = 1;
        int shift = 0;
        byte PAD_BYTE = (byte)padding;
        // Packs 7-bit values into octets, so n inputs give n - n/8 bytes; for example, 8 septets
        // give 7 bytes.
        lowerbits = new byte[input.length - (input.length / 8)];
        // shift the whole sequence to right in order to remove the high bits.
        for (byte b : input) {
            if ((b & 0xFF) > 0x7F) {
                if (isReplace) {
                    b = PAD_BYTE;
                }
                else {
                    throw new Exception("Invalid character detected: " + String.format("%2X", b));
                }
            }
            // every 8th byte is skipped
            if (shift == 7) {
                shift = 0;
            }
            else {
                // remove higher bits.
                lowerbits[k++] = (byte)(b >> shift++);

            }
        }
        shift = 1;
        message = new byte[lowerbits.length];
        // shift the each byte to left and fill the higher bits with lower bits sequence.
        for (byte b : input) {
            if (shift == 8) {
                shift = 1;
            }
            else if (l != input.length) {
                // shift to left then fill lower bits data.
                message[j] = (byte)(((input[l] & MASKS[shift - 1]) << (8 - shift)) | lowerbits[j]);
                shift++;
                j++;
            }
            else {// if leftover last byte
                // copy leftovers.
                message[j] = lowerbits[j];
            }
            l++;
        }
        return message;
    }
}
