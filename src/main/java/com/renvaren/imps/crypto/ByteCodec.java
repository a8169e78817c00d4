/*
 * Turns bytes into hex, two characters per byte, and back again. decode throws
 * IllegalArgumentException on an odd length or on any non-hex character instead of returning
 * partial output.
 */
package com.renvaren.imps.crypto;

/**
 * Hex text for the encrypted bodies, the key and the stored preferences: upper case out, either
 * case in.
 */
public class ByteCodec {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    public static String encode(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift drops the sign bits. For byte 0xA5 (-91), -91 >> 4 is -6,
            // and -6 & 0x0F is 10, giving 'A'; the low nibble is 5, giving "A5".
            out[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0F];
            out[2 * i + 1] = DIGITS[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    public static byte[] decode(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd length: " + hex.length());
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit returns -1 for a character that is not a digit in base 16, and the
            // check below catches that.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not hex at " + 2 * i);
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
