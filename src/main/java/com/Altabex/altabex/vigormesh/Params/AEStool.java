package com.Altabex.altabex.vigormesh.Params;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the strings that Security_Shared_Preference stores. AES-GCM with a fresh 12-byte IV
 * put in front of the ciphertext, as Base64 text. GCM checks its tag, so decrypting anything that
 * encrypt did not produce throws.
 */
public class AEStool {
    private static final byte[] KEY = "mesh.pref.key.01".getBytes(StandardCharsets.US_ASCII);
    private static final int IV_LENGTH = 12;

    public String encrypt(String value) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        // The output is IV, then ciphertext, then the 16-byte tag. copyOf writes the IV and leaves
        // room for the rest.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        // "abc" becomes 12 + 3 + 16 = 31 bytes, which is 44 Base64 characters.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String value) throws Exception {
        byte[] in = Base64.decode(value, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is read from the first 12 bytes. The rest is ciphertext and tag for doFinal.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new GCMParameterSpec(128, in, 0, IV_LENGTH));
        return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
