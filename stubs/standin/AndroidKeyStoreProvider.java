// Stand-in for the device keystore "AndroidKeyStore" (keys kept by the phone's secure hardware), which is
// absent under Robolectric. A java.security Provider of that name with a KeyStore that holds secret keys by
// alias in memory, and an AES KeyGenerator that takes a KeyGenParameterSpec and stores the key it makes under
// the spec's alias in that KeyStore, as the device does; so EncryptUtil runs unchanged. The start and the
// tests call register() before EncryptUtil is used.
package standin;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device keystore: {@code KeyStore.getInstance("AndroidKeyStore")} and
 * {@code KeyGenerator.getInstance("AES", "AndroidKeyStore")}.
 */
public final class AndroidKeyStoreProvider extends Provider {

    private static final String NAME = "AndroidKeyStore";

    /**
     * AES key size when the spec names none, as on the device.
     */
    private static final int DEFAULT_AES_KEY_SIZE = 128;

    /**
     * The keys by alias, shared by every KeyStore of this provider as the device's keys are.
     */
    private static final Map<String, SecretKey> sKeys = new ConcurrentHashMap<>();

    private AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Stand-in for the device keystore: secret keys in memory");
        put("KeyStore." + NAME, InMemoryKeyStore.class.getName());
        put("KeyGenerator.AES", AesKeyGenerator.class.getName());
    }

    /**
     * Installs the provider unless it is installed already. One of the same name left by another class
     * loader (an earlier Robolectric sandbox) is replaced, since it knows another loader's KeyGenParameterSpec.
     */
    public static synchronized void register() {
        if (!(Security.getProvider(NAME) instanceof AndroidKeyStoreProvider)) {
            Security.removeProvider(NAME);
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    /**
     * The KeyStore: secret keys by alias. It holds no certificates.
     */
    public static final class InMemoryKeyStore extends KeyStoreSpi {

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // Nothing to load: the keys are in memory.
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the keys stay in the keystore");
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return sKeys.get(alias);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            if (!(key instanceof SecretKey)) {
                throw new KeyStoreException("only secret keys are held");
            }
            // Keys are held only while this class is loaded; device keys survive app restarts.
            sKeys.put(alias, (SecretKey) key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("only secret keys are held");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("only secret keys are held");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            sKeys.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(sKeys.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return sKeys.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return sKeys.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return sKeys.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // The device keystore returns each key's creation date.
            throw new UnsupportedOperationException("creation dates are not kept");
        }
    }

    /**
     * The AES KeyGenerator: makes a random key of the spec's size and stores it under the spec's alias.
     */
    public static final class AesKeyGenerator extends KeyGeneratorSpi {

        private String mAlias;
        private int mKeySize;
        private SecureRandom mRandom;

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("a KeyGenParameterSpec is required");
            }
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            int keySize = spec.getKeySize() == -1 ? DEFAULT_AES_KEY_SIZE : spec.getKeySize();
            if (keySize != 128 && keySize != 192 && keySize != 256) {
                throw new InvalidAlgorithmParameterException("unsupported AES key size: " + keySize);
            }
            mAlias = spec.getKeystoreAlias();
            mKeySize = keySize;
            mRandom = random;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is required");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            throw new InvalidParameterException("a KeyGenParameterSpec is required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (mAlias == null) {
                throw new IllegalStateException("not initialized with a KeyGenParameterSpec");
            }
            byte[] bytes = new byte[mKeySize / 8];
            mRandom.nextBytes(bytes);
            // Unlike on the device, the key's bytes can be read, and the spec's block modes,
            // paddings and purposes are not enforced.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            sKeys.put(mAlias, key);
            return key;
        }
    }
}
