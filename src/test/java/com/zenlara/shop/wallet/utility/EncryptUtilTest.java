package com.zenlara.shop.wallet.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import standin.AndroidKeyStoreProvider;

/**
 * EncryptUtil: "IV:ciphertext" with a fresh IV each time, and the older form without an IV,
 * encrypted with the fixed IV, both decrypt.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptUtilTest {

    @Test
    public void encryptedTextDecryptsInBothForms() throws Exception {
        AndroidKeyStoreProvider.register();
        Context context = RuntimeEnvironment.getApplication();
        String text = "ログインID/_DELIMITER_/password";

        // Each call takes a fresh IV, so the same text encrypts differently twice. The part before
        // ':' is that IV in Base64, 16 bytes for AES-CBC.
        String first = EncryptUtil.encrypt(context, text);
        String second = EncryptUtil.encrypt(context, text);
        assertNotEquals(first, second);
        assertEquals(16, Base64.getDecoder().decode(first.substring(0, first.indexOf(':'))).length);
        assertEquals(text, EncryptUtil.decrypt(first));
        assertEquals(text, EncryptUtil.decrypt(second));

        // This builds the older form by hand: the same keystore key and the fixed IV, and no IV
        // prefix. Base64 never contains ':', so decrypt has to use the fixed IV for it.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey("hensim_aes_encryption", null),
                new IvParameterSpec("hensimencryption".getBytes(StandardCharsets.US_ASCII)));
        String older = Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        assertEquals(text, EncryptUtil.decrypt(older));
    }
}
