package com.lanbemex.duosim3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * ServiceProfile: the profile JSON the server hands over inside appSDKData.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceProfileTest {

    @Test
    public void profileGivesIdsAndApdusInOrder() {
        // Each content entry holds one Base64 APDU. getApdus flattens them over all messages in
        // order, and an empty content list adds nothing. Message ids are picked by their type.
        ServiceProfile profile = new ServiceProfile("{\"resultCode\":200,\"serviceOrder\":\"SO1\",\"msisdn\":\"8190\","
                + "\"sms\":[{\"messageId\":\"A\",\"type\":\"activate\",\"content\":[{\"apdu\":\"kbIAAQA=\"},{\"apdu\":\"AQI=\"}]},"
                + "{\"messageId\":\"M\",\"type\":\"must\",\"content\":[{\"apdu\":\"Aw==\"}]},"
                + "{\"messageId\":\"C\",\"type\":\"condition\",\"content\":[]}]}");
        assertEquals("SO1", profile.getServiceOrder());
        assertEquals("8190", profile.getMsisdn());
        assertEquals("A", profile.getActivateMessageId());
        assertEquals("M", profile.getMustMessageId());
        assertEquals("C", profile.getConditionMessageId());
        List<byte[]> apdus = profile.getApdus();
        assertEquals(3, apdus.size());
        assertArrayEquals(new byte[]{(byte) 0x91, (byte) 0xB2, 0, 1, 0}, apdus.get(0));
        assertArrayEquals(new byte[]{1, 2}, apdus.get(1));
        assertArrayEquals(new byte[]{3}, apdus.get(2));
    }

    @Test
    public void refusedOrBrokenProfileHasNoApdus() {
        // A resultCode other than 200 yields no service order and no APDU list, even though both
        // "serviceOrder" and "sms" are present.
        ServiceProfile refused = new ServiceProfile("{\"resultCode\":400,\"serviceOrder\":\"SO1\",\"sms\":[]}");
        assertNull(refused.getServiceOrder());
        assertNull(refused.getApdus());
        // Without "sms" the service order read so far stays, but there are no APDUs.
        ServiceProfile noSms = new ServiceProfile("{\"resultCode\":200,\"serviceOrder\":\"SO2\"}");
        assertEquals("SO2", noSms.getServiceOrder());
        assertNull(noSms.getApdus());
    }
}
