/*
 * A single shared instance encrypts and decrypts strings. Both encryptString and decryptString get
 * the key through getKey, which is synchronized, so two first calls cannot both create a key. A
 * string can be decrypted only with the same key that encrypted it, whether that key comes from
 * the Keystore or from the preferences.
 */
package net.rd.android.membercentric.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short strings (saved credentials) with AES-GCM. The output is Base64 of IV followed by
 * ciphertext. The key lives in the Android Keystore; where that provider is missing (API below 23,
 * JVM tests) a generated key is kept in the app's private preferences instead.
 */
public class KeyStoreManager {

    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "CredentialsKey";
    private static final String FALLBACK_PREFS = "KEYSTORE";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * decryptString reads exactly this many leading bytes as the IV, so this must match the length
     * of the IV the cipher generates when encrypting.
     */
    private static final int IV_LENGTH = 12;
    /**
     * The 16-byte tag that doFinal appends to the ciphertext and checks when decrypting.
     */
    private static final int TAG_LENGTH_BITS = 128;

    private static final KeyStoreManager instance = new KeyStoreManager();

    private KeyStoreManager() {
    }

    public static KeyStoreManager getInstance() {
        return instance;
    }

    public String encryptString(Context context, String plainText) throws GeneralSecurityException, IOException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // No IV is passed, so the cipher makes a fresh random IV on each call, and it is stored in
        // the output because decryption needs it. For example, 5 plaintext bytes give 12 + 5 + 16
        // = 33 bytes, which is 44 Base64 characters.
        cipher.init(Cipher.ENCRYPT_MODE, getKey(context));
        byte[] iv = cipher.getIV();
        byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + cipherText.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(cipherText, 0, out, iv.length, cipherText.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decryptString(Context context, String encrypted) throws GeneralSecurityException, IOException {
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // If the data was altered or the key differs, the tag check fails and doFinal throws a
        // GeneralSecurityException.
        cipher.init(Cipher.DECRYPT_MODE, getKey(context), new GCMParameterSpec(TAG_LENGTH_BITS, in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }

    /**
     * Loads the key, creating it on first use.
     */
    private synchronized SecretKey getKey(Context context) throws GeneralSecurityException, IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Security.getProvider(ANDROID_KEY_STORE) != null) {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // A Keystore instance must be loaded before use, and this provider takes no stream.
            keyStore.load(null);
            if (keyStore.containsAlias(KEY_ALIAS)) {
                return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
            }
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
            generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            // A key generated by this provider is stored under the alias, so later calls find it
            // through containsAlias.
            return generator.generateKey();
        }

        // Fallback path: the raw key bytes are kept as Base64 under the same alias name.
        SharedPreferences prefs = context.getSharedPreferences(FALLBACK_PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_ALIAS, null);
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();
        // commit writes synchronously, so the key is stored before anything is encrypted with it.
        prefs.edit().putString(KEY_ALIAS, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        return key;
    }
}
