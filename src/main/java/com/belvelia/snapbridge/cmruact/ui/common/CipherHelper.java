/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the key and iv byte
 * arrays held by each instance, and carries ciphertext as Base64 text; decrypt reverses encrypt
 * when both use the same arrays.
 */
package com.belvelia.snapbridge.cmruact.ui.common;

import android.util.Base64;

import com.belvelia.snapbridge.cmruact.util.ErrorLog;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherHelper {

    /**
     * Both arrays are public and read on every call, so changing them affects later encrypt and
     * decrypt calls.
     */
    public byte[] key = "0123456789ABCDEF".getBytes();
    public byte[] iv = "0000000000000000".getBytes();
    final String aesKeyText = "0123456789ABCDEF";
    final String ivText = "0000000000000000";

    CipherHelper() {
    }

    public final String encrypt(String text) {
        byte[] data = text.getBytes();
        SecretKeySpec secretKeySpec = new SecretKeySpec(this.key, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(1, secretKeySpec, new IvParameterSpec(this.iv));
            data = cipher.doFinal(data);
            return Base64.encodeToString(data, 0);
        } catch (Exception e) {
            ErrorLog.logStackTrace("NkLCipher", e);
            // Any cipher failure is logged and reported as null rather than thrown.
            return null;
        }
    }

    public final String decrypt(String text) {
        // Decoding runs outside the try, so malformed Base64 input throws instead of returning
        // null.
        byte[] data = Base64.decode(text.getBytes(), 0);
        SecretKeySpec secretKeySpec = new SecretKeySpec(this.key, "AES");
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(2, secretKeySpec, new IvParameterSpec(this.iv));
            data = cipher.doFinal(data);
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            ErrorLog.logStackTrace("NkLCipher", e);
            return null;
        }
    }
}
