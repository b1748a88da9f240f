package com.zenlara.shop.wallet.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * StringUtil: hiragana and katakana converted both ways, other characters left as they are.
 */
public class StringUtilTest {

    @Test
    public void kanaConvertBothWays() {
        // ヴ, ー and ゝ have no counterpart here and stay as they are, like kanji and Latin letters.
        assertEquals("ァアンヴー漢字abc", StringUtil.toKatakana("ぁあんヴー漢字abc"));
        assertEquals("ぁあんヴーゝ漢字abc", StringUtil.toHiragana("ァアンヴーゝ漢字abc"));
    }
}
