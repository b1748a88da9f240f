package com.lanbemex.duosim3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SmartCardUtils as the SDK's channels and the app call it: the SDK's select command, hex and
 * BCD conversions, status words, padding filters, the TAR prefix, and the phone checks.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartCardUtilsTest {

    @Test
    public void helpersCallersUse() {
        // The select command is compared as one whole string, so a change to any of its bytes
        // fails here.
        assertEquals("01A404000BA000000018475041432D31", SmartCardUtils.getSEAIDWithString());
        byte[] bytes = {0x00, 0x7F, (byte) 0x80, (byte) 0xFF};
        assertEquals("007F80FF", SmartCardUtils.ByteArrayToHexString(bytes));
        // Hex digits parse in either case.
        assertArrayEquals(bytes, SmartCardUtils.HexStringToByteArray("007f80FF"));
        // Only the last two bytes decide: data in front of 90 00 still counts as OK, while 6A 86
        // does not.
        assertTrue(SmartCardUtils.isOKSW(SmartCardUtils.HexStringToByteArray("019000")));
        assertFalse(SmartCardUtils.isOKSW(SmartCardUtils.HexStringToByteArray("6A86")));
        // This variant takes the reply as hex text in ASCII bytes and looks for "9000" at its end.
        assertTrue(SmartCardUtils.isOKSWWithString("414243449000".getBytes()));
        // Cut at the first "FF": "12F3FF45" gives "12F3", and the lone F inside "F3" stays.
        assertEquals("12F3", SmartCardUtils.filterFF("12F3FF45"));
        assertEquals("81901", SmartCardUtils.filterF("81901F"));
        // intTobcd puts the units in the high nibble (25 gives 0x52), but bcdToint reads plain BCD
        // (0x25 gives 25), so the two are not inverses.
        assertEquals(0x52, SmartCardUtils.intTobcd((byte) 25));
        assertEquals(25, SmartCardUtils.bcdToint((byte) 0x25));
        // Each byte has its nibbles swapped: 0x12 becomes 0x21 and 0x7F becomes 0xF7.
        assertArrayEquals(new byte[]{0x21, (byte) 0xF7}, SmartCardUtils.reBytes(new byte[]{0x12, 0x7F}));
        // The result is FF, then the TAR, then the command: "FF" + "B00010" + "91B0".
        assertEquals("FFB0001091B0", SmartCardUtils.ByteArrayToHexString(
                SmartCardUtils.procTAR("B00010", new byte[]{(byte) 0x91, (byte) 0xB0})));

        Context context = RuntimeEnvironment.getApplication();
        PackageInfo service = new PackageInfo();
        service.packageName = "org.simalliance.openmobileapi.service";
        // hasSEPackage looks for this package name among the installed ones.
        shadowOf(context.getPackageManager()).installPackage(service);
        assertTrue(SmartCardUtils.hasSEPackage(context));
        // A ready SIM in slot 0 maps to 1, and an absent one maps to 0.
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(0, TelephonyManager.SIM_STATE_READY);
        assertEquals(1, SmartCardUtils.getSimState(context));
    }

    @Test
    public void absentAndShortCases() {
        // Short or missing replies are not OK; without a TAR the command is copied unchanged.
        assertFalse(SmartCardUtils.isOKSW(new byte[]{(byte) 0x90}));
        assertFalse(SmartCardUtils.isOKSW(null));
        // The four status characters with nothing in front of them are not OK.
        assertFalse(SmartCardUtils.isOKSWWithString("9000".getBytes()));
        // An empty TAR adds no FF prefix.
        assertArrayEquals(new byte[]{1, 2}, SmartCardUtils.procTAR("", new byte[]{1, 2}));
        // No secure element service and no ready SIM on a bare phone.
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(SmartCardUtils.hasSEPackage(context));
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(0, SmartCardUtils.getSimState(context));
    }
}
