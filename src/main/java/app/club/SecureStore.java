/*
 * Keeps a session token and a pending command in private preferences, encrypted with an AES-GCM
 * key held in the Android Keystore. Each value is stored as Base64 alongside its Base64 nonce.
 * Reading the token fails softly: any failure erases the session and returns null. Pending-command
 * reads and writes throw instead, and writes use `commit`, so callers learn whether the change was
 * persisted.
 */
package app.club;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public final class SecureStore {
    public final SharedPreferences prefs;
    public SecureStore(ContextWrapper context) {
        this.prefs = context.getSharedPreferences("native_session", Context.MODE_PRIVATE);
    }

    /**
     * Generates the key on first use and afterwards returns the stored one. The key serves both
     * encryption and decryption.
     */
    public static SecretKey loadSecretKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException {
        KeyStore store = KeyStore.getInstance("AndroidKeyStore");
        // The keystore must be loaded before any alias lookup or entry read.
        store.load(null);
        // The key is generated once per alias. If the alias disappears, a fresh key replaces it,
        // and values saved earlier no longer decrypt.
        if (!store.containsAlias("galronor.native.session.v1")) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // The key is limited to GCM with no padding, so every cipher here must be
            // "AES/GCM/NoPadding".
            generator.init(new KeyGenParameterSpec.Builder("galronor.native.session.v1", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM").setEncryptionPaddings("NoPadding").build());
            generator.generateKey();
        }
        return ((KeyStore.SecretKeyEntry) store.getEntry("galronor.native.session.v1", null)).getSecretKey();
    }

    public void clearSession() {
        // `apply` reports no result, unlike the `commit` calls in `savePendingCommand`.
        prefs.edit().remove("token").remove("nonce").apply();
    }

    public String readToken() {
        SharedPreferences prefs = this.prefs;
        String token = prefs.getString("token", null);
        String nonce = prefs.getString("nonce", null);
        // Needs both the token and its nonce. If either is missing, this returns null without
        // clearing anything.
        if (token == null || nonce == null) return null;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the GCM tag length in bits. Token decryption uses no AAD, unlike the pending
            // command.
            cipher.init(Cipher.DECRYPT_MODE, loadSecretKey(), new GCMParameterSpec(128, Base64.decode(nonce, Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(token, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception error) {
            // an unreadable session is discarded
            clearSession();
            return null;
        }
    }

    public String readPendingCommand() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SharedPreferences prefs = this.prefs;
        String stored = prefs.getString("pending", null);
        String nonce = prefs.getString("pendingNonce", null);
        // An absent command gives null. A command without its nonce throws rather than being
        // treated as empty.
        if (stored == null) return null;
        if (nonce == null) throw new IllegalStateException("Operação guardada incompleta.");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, loadSecretKey(), new GCMParameterSpec(128, Base64.decode(nonce, Base64.NO_WRAP)));
        // The AAD must match the label used in `savePendingCommand` byte for byte, or `doFinal`
        // fails authentication.
        cipher.updateAAD("pending-command-v1".getBytes(StandardCharsets.UTF_8));
        return new String(cipher.doFinal(Base64.decode(stored, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    public void savePendingCommand(String json) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        boolean saved;
        SharedPreferences prefs = this.prefs;
        // Null means delete. A failed `commit` is reported by the throw at the end.
        if (json == null) saved = prefs.edit().remove("pending").remove("pendingNonce").commit();
        else {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is given, so the cipher picks a new one on every save. `getIV` reads it back
            // for storage.
            cipher.init(Cipher.ENCRYPT_MODE, loadSecretKey());
            cipher.updateAAD("pending-command-v1".getBytes(StandardCharsets.UTF_8));
            byte[] encrypted = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
            String pending = Base64.encodeToString(encrypted, Base64.NO_WRAP);
            String nonce = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP);
            // Ciphertext and nonce are written in one edit, so they are replaced together.
            saved = prefs.edit().putString("pending", pending).putString("pendingNonce", nonce).commit();
            if (!saved) throw new IllegalStateException("Não foi possível guardar a operação.");
            return;
        }
        // Reached only on the delete path, since the encrypt path returns above.
        if (!saved) throw new IllegalStateException("Falha ao confirmar a operação guardada.");
    }
}
