// Stand-in for the device's Android Keystore (the "AndroidKeyStore" security provider), which is
// part of Android itself and does not exist under Robolectric. It keeps keys in memory and the
// keys really encrypt through the JDK's AES/GCM cipher. The host side (the start and the tests)
// calls install() before MainActivity runs; the app's code never registers it.
package host;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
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

public final class AndroidKeyStoreProvider extends Provider {
    /** The keys by alias, shared by the KeyStore and the KeyGenerator of this provider. */
    static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "Stand-in for the Android Keystore: in-memory AES keys");
        putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null));
        // Only AES key generation is offered; the device's keystore also serves HMAC key
        // generators and key-pair generators, which are not found here.
        putService(new Service(this, "KeyGenerator", "AES", AesGenerator.class.getName(), null, null));
    }

    /**
     * Registers the provider, replacing one installed earlier (each Robolectric sandbox loads its
     * own android classes). It goes last, as on the device, so plain JDK lookups are not affected.
     */
    public static synchronized void install() {
        Security.removeProvider("AndroidKeyStore");
        Security.insertProviderAt(new AndroidKeyStoreProvider(), Security.getProviders().length + 1);
    }

    /** The in-memory key store: only secret-key entries, no passwords. */
    public static final class Store extends KeyStoreSpi {
        @Override public void engineLoad(InputStream stream, char[] password) {}
        /**
         * Does nothing, where the device's keystore throws UnsupportedOperationException on store.
         */
        @Override public void engineStore(OutputStream stream, char[] password) {}
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * Gives the current time on every call, not the time the key was made, as the device does.
         */
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            if (!(key instanceof SecretKey)) throw new UnsupportedOperationException("Only secret keys are kept");
            KEYS.put(alias, (SecretKey) key);
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("Encoded keys are not imported");
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            // The device's keystore holds certificate entries; this one refuses them.
            throw new UnsupportedOperationException("Certificates are not kept");
        }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }

        /** As on the device, entries are read with a null protection parameter. */
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            SecretKey key = KEYS.get(alias);
            return key == null ? null : new KeyStore.SecretKeyEntry(key);
        }
    }

    /** AES key generator that takes the alias and size from a KeyGenParameterSpec. */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random;

        @Override public void engineInit(SecureRandom random) {
            throw new IllegalArgumentException("A KeyGenParameterSpec is required");
        }

        @Override public void engineInit(int keySize, SecureRandom random) {
            throw new IllegalArgumentException("A KeyGenParameterSpec is required");
        }

        @Override public void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is required");
            KeyGenParameterSpec given = (KeyGenParameterSpec) params;
            int size = given.getKeySize();
            if (size != -1 && size != 128 && size != 192 && size != 256) throw new InvalidAlgorithmParameterException("Unsupported AES key size: " + size);
            this.spec = given;
            this.random = random != null ? random : new SecureRandom();
        }

        /** The key is kept under the spec's alias, replacing any key stored there before. */
        @Override public SecretKey engineGenerateKey() {
            if (spec == null) throw new IllegalStateException("Not initialized");
            // Without a size in the spec the device makes a 128-bit AES key.
            int size = spec.getKeySize() == -1 ? 128 : spec.getKeySize();
            byte[] material = new byte[size / 8];
            random.nextBytes(material);
            // A plain SecretKeySpec: getEncoded() gives the key bytes and any JDK cipher takes it
            // whatever purposes or block modes the spec names, while device keys are not
            // exportable and work only as their spec allows.
            SecretKey key = new SecretKeySpec(material, "AES");
            KEYS.put(spec.getKeystoreAlias(), key);
            return key;
        }
    }
}
