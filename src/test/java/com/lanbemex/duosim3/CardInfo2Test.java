package com.lanbemex.duosim3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * CardInfo2: the card type and fields of the reply to the card probe.
 */
@RunWith(RobolectricTestRunner.class)
public class CardInfo2Test {

    @Test
    public void probeReplyGivesTypeAndFields() {
        // "OTI-JCS-01-" and an ICCID: a Java card, its fields split at '-'.
        CardInfo2 info = new CardInfo2(SmartCardUtils.HexStringToByteArray("4F54492D4A43532D30312D8910"));
        assertEquals(CardInfo2.CARD_JAVA, info.getCardType());
        // Each field comes back as the hex of its bytes, with the '-' separators dropped.
        assertArrayEquals(new String[]{"4F5449", "4A4353", "3031", "8910"}, info.getParts());
        // Plain "OTI-01" gives CARD_OTI, and a two-byte reply without that text gives CARD_NONE.
        assertEquals(CardInfo2.CARD_OTI, new CardInfo2("OTI-01".getBytes()).getCardType());
        assertEquals(CardInfo2.CARD_NONE, new CardInfo2(new byte[]{0x6D, 0x00}).getCardType());
    }
}
