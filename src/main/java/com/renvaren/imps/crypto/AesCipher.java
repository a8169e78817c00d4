/*
 * Encrypts and decrypts with AES in ECB mode and PKCS5 padding. The string methods convert key and
 * data through ByteCodec and delegate to the byte methods, which print any cipher error and return
 * null.
 */
package com.renvaren.imps.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static String encrypt(String message, String keyHex) {
        byte[] key = ByteCodec.decode(keyHex);
        // getBytes uses the platform default charset, as does new String when decrypting.
        byte[] encMsg = encryptBytes(message.getBytes(), key);
        return ByteCodec.encode(encMsg);
    }

    public static byte[] encryptBytes(final byte[] original, final byte[] keyToken) {
        try {
            final Cipher cip = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // AES accepts only 16, 24 or 32 byte keys; any other length throws here and the method
            // returns null.
            cip.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyToken, "AES"));
            return cip.doFinal(original);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String response, String keyHex) {
        try {
            byte[] resp = ByteCodec.decode(response);
            byte[] key = ByteCodec.decode(keyHex);
            byte[] decResp = decryptBytes(resp, key);
            return new String(decResp);
        } catch (Exception e) {
            // Covers every failure, including a null from decryptBytes, which makes new String
            // throw, so callers get an empty string.
            return "";
        }
    }

    public static byte[] decryptBytes(final byte[] encrypted, final byte[] keyToken) {
        try {
            final Cipher cip = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cip.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyToken, "AES"));
            return cip.doFinal(encrypted);
        } catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
