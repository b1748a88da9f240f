/*
 * Encrypts and decrypts short strings with a key held in the Android Keystore. On Android 6 (API
 * 23) and later it uses an AES key in CBC mode with PKCS7 padding; below that it uses an RSA key
 * pair with PKCS1 padding. encrypt creates the key the first time it is absent, while decrypt
 * never creates one and returns null instead. On API 23 and later the output is Base64(IV) + ":" +
 * Base64(ciphertext); below that it is Base64(ciphertext) alone, and decrypt parses the same two
 * shapes. Checked exceptions are logged and turned into a null result.
 */
package com.zenlara.shop.wallet.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

public final class EncryptUtil {

    private static final String CLASS_NAME = "EncryptUtil";
    /**
     * Provider name used both for KeyStore.getInstance and for the key generators.
     */
    private static final String KEYSTORE = "AndroidKeyStore";
    /**
     * Each API branch has its own alias, so a key made in one branch is not found by the other.
     */
    private static final String ALIAS_ENCRYPTION_AES = "hensim_aes_encryption";
    private static final String ALIAS_ENCRYPTION_RSA = "hensim_rsa_encryption";
    private static final String ALIAS_SIGNATURE = "hensim_signature";
    private static final String IVKEY = "hensimencryption";
    /**
     * Separates the Base64 IV from the Base64 ciphertext. ':' is not in the standard Base64
     * alphabet, so the first ':' marks the boundary.
     */
    private static final String IV_SEPARATOR = ":";
    private static final String CIPHER_ECDSA = "SHA256withECDSA";
    private static final String CIPHER_RSA = "RSA";
    private static final String CIPHER_RSA_BLOCK = "RSA/ECB/PKCS1Padding";
    private static final String CIPHER_AES = "AES/CBC/PKCS7Padding";
    private static final String ECPARAM_SPEC = "secp256r1";

    /**
     * 暗号化キーを生成する
     * @param context アプリケーションコンテキスト
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws InvalidAlgorithmParameterException
     */
    private static void createEncryptionKey(@NonNull Context context) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidAlgorithmParameterException {
        // The generated key is stored in the keystore under the alias from its spec, so the return
        // value is not kept; encrypt and decrypt fetch the key by alias.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE);
            keyGenerator.init(createKeyGeneratorSpec());
            keyGenerator.generateKey();
        } else {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, KEYSTORE);
            keyPairGenerator.initialize(createKeyPairGeneratorSpec(context));
            keyPairGenerator.generateKeyPair();
        }
    }

    /**
     * 署名用のKeyGeneratorSpecを生成する
     * @return 署名用のKeyGeneratorSpec
     */
    @TargetApi(23)
    @NonNull
    private static KeyGenParameterSpec createKeyGeneratorSpecForSign() {
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(ALIAS_SIGNATURE, KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(new ECGenParameterSpec(ECPARAM_SPEC))
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA512)
                .setUserAuthenticationRequired(true)
                //有効期間 5分
                .setUserAuthenticationValidityDurationSeconds(300)
                .build();
        return spec;
    }

    // Android6以上の場合、KeyGenerator用のKeyGenParameterSpecを生成。
    @TargetApi(23)
    @NonNull
    private static KeyGenParameterSpec createKeyGeneratorSpec() {
        // setRandomizedEncryptionRequired(true) makes the keystore refuse a caller-chosen IV when
        // encrypting. The cipher therefore picks a fresh IV each time, and encrypt must store that
        // IV next to the ciphertext. Decrypting with a supplied IV is still allowed.
        KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                ALIAS_ENCRYPTION_AES, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setCertificateSubject(new X500Principal(String.format("CN=%s", ALIAS_ENCRYPTION_AES)))
                .setCertificateSerialNumber(BigInteger.ONE)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setRandomizedEncryptionRequired(true)
                .build();
        return spec;
    }

    // Android6未満の場合、KeyPairGenerator用のKeyPairGeneratorSpecを生成。
    @NonNull
    private static KeyPairGeneratorSpec createKeyPairGeneratorSpec(@NonNull Context context) {
        // The self-signed certificate on the RSA pair is valid from now for 10 years.
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // XXX: 本来は2099 or 9999年までにするのが良い？
        end.add(Calendar.YEAR, 10);
        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(ALIAS_ENCRYPTION_RSA)
                .setSubject(new X500Principal(String.format("CN=%s", ALIAS_ENCRYPTION_RSA)))
                .setSerialNumber(BigInteger.valueOf(1000000L))
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();
        return spec;
    }

    // データを暗号化して返す
    @Nullable
    public static String encrypt(@NonNull Context context, @NonNull String data) {
        // This branch must match the ones in decrypt and createEncryptionKey, or the alias and the
        // key type would disagree.
        String alias;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alias = ALIAS_ENCRYPTION_AES;
        } else {
            alias = ALIAS_ENCRYPTION_RSA;
        }

        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE);
            // A keystore instance must be loaded, here with null, before aliases can be queried.
            keyStore.load(null);
            if (!keyStore.containsAlias(alias)) {
                createEncryptionKey(context);
            }

            Cipher cipher;
            String ivPrefix = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SecretKey secretKey = (SecretKey) keyStore.getKey(alias, null);
                cipher = Cipher.getInstance(CIPHER_AES);
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                // For example, the 16-byte AES IV becomes 24 Base64 characters, followed by ":".
                ivPrefix = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + IV_SEPARATOR;
            } else {
                // RSA encrypts with the public key from the stored certificate. PKCS1 RSA works on
                // a single block, so the UTF-8 data must fit in one block of the key size.
                PublicKey publicKey = keyStore.getCertificate(alias).getPublicKey();
                cipher = Cipher.getInstance(CIPHER_RSA_BLOCK);
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            CipherOutputStream cipherOutputStream = new CipherOutputStream(bytes, cipher);
            cipherOutputStream.write(data.getBytes(StandardCharsets.UTF_8));
            // Closing the stream runs the final cipher step that writes the padded last block, so
            // the bytes are complete only after close. For example, 20 bytes of UTF-8 pad to 32
            // bytes of AES output, which encode to 44 Base64 characters.
            cipherOutputStream.close();
            return ivPrefix + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException
            | UnrecoverableKeyException | NoSuchPaddingException | InvalidAlgorithmParameterException
            | InvalidKeyException | NoSuchProviderException e) {
            Log.e(CLASS_NAME, "encrypt failure", e);
        }
        return null;
    }

    @Nullable
    public static String decrypt(@NonNull String encryptedData) {
        String alias;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alias = ALIAS_ENCRYPTION_AES;
        } else {
            alias = ALIAS_ENCRYPTION_RSA;
        }

        try {
            KeyStore keyStore = KeyStore.getInstance(KEYSTORE);
            keyStore.load(null);
            // decrypt never creates a key; when the alias has no key it returns null instead of
            // passing the input through.
            if (!keyStore.containsAlias(alias)) {
                // XXX: 所定の絶対に一致するキーストアが存在しない場合、
                // XXX: 復号化前のデータがそのまま引き継がれるとセキュリティ上問題。
                return null;
            }

            Cipher cipher;
            String cipherText = encryptedData;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SecretKey secretKey = (SecretKey) keyStore.getKey(alias, null);
                cipher = Cipher.getInstance(CIPHER_AES);
                byte[] iv;
                int separatorIndex = encryptedData.indexOf(IV_SEPARATOR);
                // Input containing ":" is split into IV and ciphertext. Input without it is
                // decrypted whole with the fixed IVKEY bytes, which are 16 ASCII characters and so
                // fill one AES block.
                if (separatorIndex > -1) {
                    iv = Base64.decode(encryptedData.substring(0, separatorIndex), Base64.NO_WRAP);
                    cipherText = encryptedData.substring(separatorIndex + IV_SEPARATOR.length());
                } else {
                    iv = IVKEY.getBytes();
                }
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            } else {
                // The private key is read from the same alias whose certificate supplied the
                // public key in encrypt.
                PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
                cipher = Cipher.getInstance(CIPHER_RSA_BLOCK);
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
            }
            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(Base64.decode(cipherText, Base64.NO_WRAP)), cipher);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Bytes are read one at a time until -1. At the end of the input the stream runs the
            // final cipher step, which strips the padding.
            while (true) {
                int b = cipherInputStream.read();
                if (b == -1) break;
                bytes.write(b);
            }
            bytes.close();
            byte[] decode = bytes.toByteArray();
            // The plaintext is decoded as UTF-8, matching the encoding used in encrypt.
            return new String(decode, StandardCharsets.UTF_8);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException
            | UnrecoverableKeyException | NoSuchPaddingException | InvalidAlgorithmParameterException
            | InvalidKeyException e) {
            Log.e(CLASS_NAME, "decrypt failure", e);
        }
        return null;
    }
}
