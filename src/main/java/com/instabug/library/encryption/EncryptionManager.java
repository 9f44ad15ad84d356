/*
 * encryptWithStaticKey is the only entry point. It gets the key from staticKey, then encrypts with
 * a fresh random IV on each call, so the same plain text gives a different output each time.
 * staticKey is synchronized, so two concurrent first calls here cannot each generate and store a
 * different key.
 */
package com.instabug.library.encryption;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.instabug.library.Instabug;
import com.instabug.library.settings.SettingsManager;
import com.instabug.library.util.InstabugSDKLogger;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the SDK's own data with its static key: an AES key that the platform's key generator
 * makes the first time one is needed, kept (Base64) in the SDK's preferences so that every later
 * call uses the same key. A value comes back as Base64 (no line breaks) of a 12-byte IV followed by
 * the AES/GCM cipher text.
 */
public final class EncryptionManager {

    public static final String KEY_STATIC_KEY = "ib_static_encryption_key";
    public static final String TRANSFORMATION = "AES/GCM/NoPadding";
    public static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private EncryptionManager() {
    }

    /** The encrypted text, or null when there is no context yet or encryption fails. */
    @Nullable
    public static String encryptWithStaticKey(String plainText) {
        try {
            SecretKey key = staticKey();
            // With no application context yet, nothing can be read or stored, so the caller gets
            // null rather than an exception.
            if (key == null) return null;
            byte[] iv = new byte[IV_LENGTH];
            // GCM needs a unique IV for each encryption under the same key, so a new one is drawn
            // for every call.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // A 128-bit tag makes GCM append a 16-byte authentication tag to the cipher text.
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            // The output is the IV followed by the cipher text. For example, a 5-byte UTF-8 text
            // gives 12 + 5 + 16 = 33 bytes, which is 44 Base64 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            InstabugSDKLogger.e("IBG-Core", "Couldn't encrypt with the static key: " + e.getMessage(), e);
            return null;
        }
    }

    @Nullable
    private static synchronized SecretKey staticKey() throws Exception {
        Context context = Instabug.getApplicationContext();
        if (context == null) return null;
        SharedPreferences prefs = context.getSharedPreferences(SettingsManager.PREFS_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_STATIC_KEY, null);
        // A stored key is reused as it is; its decoded length sets the AES key size.
        if (stored != null) return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();
        // commit writes synchronously, so the key is stored before any value encrypted with it is
        // returned.
        prefs.edit().putString(KEY_STATIC_KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        return key;
    }
}
