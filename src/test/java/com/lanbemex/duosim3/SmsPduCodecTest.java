package com.lanbemex.duosim3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.telephony.SmsMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * SmsPduCodec both ways: the command PDU SmsCardHelper writes to the SIM's SMS store, and the
 * card's reply read back from it as SmsMessage objects.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsPduCodecTest {

    /**
     * LAST is the hex of the command last written, and parsePdu drops a message that echoes it.
     */
    private static final byte[] COMMAND = SmartCardUtils.HexStringToByteArray("91B000010A");
    private static final String LAST = SmartCardUtils.ByteArrayToHexString(COMMAND);

    private static SmsMessage sms(byte[] data, int session, int parts, int part) {
        // Every test PDU uses write mode 10 and is parsed in the 3GPP format.
        return SmsMessage.createFromPdu(SmsPduCodec.buildSmsPdu(data, session, parts, part, 10), "3gpp");
    }

    private static byte[] bytes(int count, int first) {
        byte[] b = new byte[count];
        for (int i = 0; i < count; i++) {
            b[i] = (byte) (first + i);
        }
        return b;
    }

    @Test
    public void commandAndReplyPdus() {
        // Header, then session, part count, part index and write mode in swapped BCD, the fixed
        // tail, the length and the command.
        assertEquals(SmsPduCodec.HEADER_HEX + "52101001" + "010123" + "05" + "91B000010A",
                SmartCardUtils.ByteArrayToHexString(SmsPduCodec.buildSmsPdu(COMMAND, 125, 1, 1, 10)));
        // A reply read back as an SMS gives its data and its session and part numbers.
        byte[] reply = bytes(12, 0x30);
        ResponseData data = SmsPduCodec.parsePdu(sms(reply, 7, 2, 1), LAST);
        assertArrayEquals(reply, data.data);
        // The session comes back in type, the part count in length and the part index in offset.
        assertEquals(7, data.type);
        assertEquals(2, data.length);
        assertEquals(1, data.offset);
    }

    @Test
    public void readingBack() {
        // The echo of the command just written is no reply; nor is a missing message.
        assertNull(SmsPduCodec.parsePdu(sms(COMMAND, 1, 1, 1), LAST));
        assertNull(SmsPduCodec.parsePdu(null, LAST));
        // A part of 156 bytes: its length byte reads negative as a signed byte.
        byte[] big = bytes(156, 0);
        // 156 is 0x9C, which is -100 as a signed byte, so the length has to be read unsigned to
        // get all 156 bytes back.
        assertArrayEquals(big, SmsPduCodec.parsePdu(sms(big, 1, 2, 1), LAST).data);
        // A length byte past the end of the message gives the bytes that are there.
        byte[] cut = SmsPduCodec.buildSmsPdu(bytes(12, 0x30), 1, 1, 1, 10);
        // This is the length byte in front of the 12 data bytes. Setting it to 13 claims one byte
        // more than the message holds.
        cut[cut.length - 13] = 13;
        assertArrayEquals(bytes(12, 0x30), SmsPduCodec.parsePdu(SmsMessage.createFromPdu(cut, "3gpp"), LAST).data);
        // Parts are joined in order up to the last one; the echo and later messages are left out.
        byte[] tail = bytes(20, 0x40);
        byte[] joined = SmsPduCodec.assembleMessages(Arrays.asList(sms(COMMAND, 1, 1, 1), sms(big, 1, 2, 1),
                sms(tail, 1, 2, 2), sms(bytes(3, 0x70), 2, 1, 1)), LAST);
        // That gives 156 + 20 = 176 bytes. The session 2 message after session 1's last part adds
        // nothing.
        byte[] expected = Arrays.copyOf(big, 176);
        System.arraycopy(tail, 0, expected, 156, 20);
        assertArrayEquals(expected, joined);
        // A list holding only the echo gives null, not an empty array.
        assertNull(SmsPduCodec.assembleMessages(Arrays.asList(sms(COMMAND, 1, 1, 1)), LAST));
    }
}
