// Stand-in for the device's key store (the platform's "AndroidKeyStore" security provider), which
// the host lacks: a KeyStore kept in memory and an RSA KeyPairGenerator that takes a
// KeyGenParameterSpec and keeps the pair under its alias. Keys leave no secure hardware here, and
// their use is not bound to the user's authentication.
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStoreProvider extends Provider {

    private final Map<String, KeyPair> mEntries = new ConcurrentHashMap<>();

    private AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for the device's key store");
        putService(new StandInService("KeyStore", "AndroidKeyStore"));
        putService(new StandInService("KeyPairGenerator", "RSA"));
    }

    /** Installs an empty key store, as the platform does when the app's process starts. */
    public static void install() {
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    private final class StandInService extends Service {
        StandInService(String type, String algorithm) {
            super(AndroidKeyStoreProvider.this, type, algorithm, AndroidKeyStoreProvider.class.getName(), null, null);
        }

        @Override
        public Object newInstance(Object constructorParameter) {
            return "KeyStore".equals(getType()) ? new Store() : new Generator();
        }
    }

    private final class Store extends KeyStoreSpi {
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = mEntries.get(alias);
            // Here the private key is a plain JDK key whose encoded form can be read, unlike the
            // Android key store, where a stored private key gives no encoded form.
            return pair == null ? null : pair.getPrivate();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            mEntries.remove(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return mEntries.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return mEntries.size();
        }

        @Override
        public Enumeration<String> engineAliases() {
            return java.util.Collections.enumeration(mEntries.keySet());
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return mEntries.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            // This stub keeps no certificates, so the chain and the certificate for an alias are
            // null; the Android key store gives a self-signed certificate for each pair it
            // generates.
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // Importing keys always fails here, while the Android key store accepts imported keys
            // from API 23.
            throw new UnsupportedOperationException("Keys are made by the key store's KeyPairGenerator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("Keys are made by the key store's KeyPairGenerator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("Keys are made by the key store's KeyPairGenerator");
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The key store is not written out");
        }
    }

    private final class Generator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec mSpec;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("The key store needs a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("Not a KeyGenParameterSpec: " + params);
            }
            mSpec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            if (mSpec == null) {
                throw new IllegalStateException("Not initialized");
            }
            try {
                // The JDK's own RSA provider makes the pair; its keys work with its RSA ciphers.
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                // Only the key size and alias are taken from the spec; its purposes, digests and
                // paddings are not enforced on the keys.
                rsa.initialize(mSpec.getKeySize() > 0 ? mSpec.getKeySize() : 2048);
                KeyPair pair = rsa.generateKeyPair();
                mEntries.put(mSpec.getKeystoreAlias(), pair);
                return pair;
            } catch (NoSuchAlgorithmException | java.security.NoSuchProviderException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
