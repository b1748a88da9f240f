package com.zenlara.shop.wallet.utility;

public class StringUtil {

    /**
     * ひらがなからカタカナ文字にする
     *
     * @param text 変換対象文字列
     * @return カタカナ変換後の文字列
     */
    public static String toKatakana(String text) {

        StringBuffer buf = new StringBuffer(text);

        // ひらがなをカタカナに変換
        for (int i = 0; i < buf.length(); i++) {

            int ch = buf.charAt(i);                    // Character Code
            // The range ぁ (U+3041) to ん (U+3093) is mapped by a fixed offset of 0x60, for example
            // U+3042 あ becomes U+30A2 ア. Characters outside the range stay as they are, and a null
            // text throws.
            if (ch >= 0x3041 && ch <= 0x3093) {
                // カタカナへ変換
                ch -= ('ぁ' - 'ァ');                    // コード差分
                buf.setCharAt(i, (char) ch);
            }
        }

        return buf.toString();                        // String型
    }

    /**
     * カタカナから平仮名文字にする
     *
     * @param text 変換対象文字列
     * @return 平仮名変換後の文字列
     */
    public static String toHiragana(String text) {

        StringBuffer buf = new StringBuffer(text);

        // カタカナをひらがなに変換
        for (int i = 0; i < buf.length(); i++) {

            int ch = buf.charAt(i);                    // Character Code
            // This is the reverse mapping, ァ (U+30A1) to ン (U+30F3). Katakana with no hiragana
            // counterpart, such as ヴ or ー, is left unchanged.
            if (ch >= 0x30A1 && ch <= 0x30F3) {
                // ひらがなへ変換
                ch -= ('ァ' - 'ぁ');                    // コード差分
                buf.setCharAt(i, (char) ch);
            }
        }

        return buf.toString();                        // String型
    }

}
