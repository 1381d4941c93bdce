package com.lorrovio.sdk.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of short strings kept on the device, such as the access token in the
 * preferences. AES-128/CBC with a key derived from a fixed app-local value; the random IV is put
 * in front of the cipher text and the whole is Base64 text.
 */
public final class CryptoHelper {

    private static final String KEY_SEED = "com.lorrovio.sdk.CryptoHelper";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private CryptoHelper() {
    }

    /**
     * Returns null for a null text or when encryption fails.
     */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            byte[] output = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, output, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, output, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(output, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reverses {@link #encrypt(String)}. Returns null for a null text or text that was not made
     * by encrypt.
     */
    public static String decrypt(String encryptedText) {
        if (encryptedText == null) {
            return null;
        }
        try {
            byte[] input = Base64.decode(encryptedText, Base64.NO_WRAP);
            if (input.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(input, 0, IV_LENGTH));
            byte[] decrypted = cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH);
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static SecretKeySpec getKey() throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(KEY_SEED.getBytes("UTF-8"));
        return new SecretKeySpec(key, "AES");
    }
}
