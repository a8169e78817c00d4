/*
 * Holds 128 flags parsed from a 32-digit hex string, with the first 16 digits going into highBits
 * and the rest into lowBits, and answers whether a numbered flag is set. Flag 0 is the most
 * significant bit of highBits, and flag 127 is the least significant bit of lowBits.
 */
package com.renvaren.imps.utils;

public class Bitmask128 {

    private long highBits  = 0;
    private long lowBits   = 0;

    public Bitmask128() {}

    public Bitmask128(String hexPermission) {
        // Null or any other length leaves all flags clear. If only the second half fails to parse,
        // highBits keeps its value and lowBits stays zero.
        if (null != hexPermission && hexPermission.length() == 32) {

            try {
                this.highBits = parseHex(hexPermission.substring(0, 16));
                this.lowBits  = parseHex(hexPermission.substring(16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static final long parseHex(String hex) {
        if (hex.length() > 16) {
            throw new NumberFormatException("cannot parse string exceeds long capacity.");
        }

        boolean most = false;
        int val = 0;

        // Strip the sign bit from a full-width value so Long.parseLong does not overflow
        if (hex.length() == 16) {
            String first = "0"+hex.charAt(0);
            val = Integer.parseInt(first, 16);
            if (val >=8) {
                val -= 8;
                most = true;
            }
        }

        if (most == true) {
            // Since val is 0 to 7, its decimal text equals the hex digit. For example,
            // F000000000000000 becomes 7000000000000000, and the sign bit is ORed back in below.
            hex = val + hex.substring(1);
        }

        long parsed = Long.parseLong(hex, 16);

        if (most == false) {
            return parsed;
        } else {
            return parsed | 0x8000000000000000L;
        }
    }

    public boolean isBitSet(int bit) {

        // The pre-increment makes the index 1-based. Index 0 tests the top bit of highBits, 64 the
        // top bit of lowBits and 127 the lowest bit of lowBits. Indices outside 0 to 127 return
        // false.
        if (++bit > 0 && bit <= 64) {
            long mask = Long.MIN_VALUE >>> (bit-1);

            if ((highBits & mask) == mask) {
                return true;
            }
        } else if (bit > 64 && bit <= 128) {
            long mask = Long.MIN_VALUE >>> (bit-65);

            if ((lowBits & mask) == mask) {
                return true;
            }
        }

        return false;
    }
}
