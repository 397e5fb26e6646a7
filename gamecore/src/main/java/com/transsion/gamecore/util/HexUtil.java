/*
 * Converts between bytes and hex text, and also to Base64 and from big-endian longs. Encoding
 * always gives lowercase, while decoding accepts either case. Both directions give null instead of
 * throwing on null, empty or non-hex input. For any non-empty array, hexToBytes(toHexString(b))
 * gives back the same bytes.
 */
package com.transsion.gamecore.util;

import android.util.Base64;

import java.util.regex.Pattern;

public class HexUtil {
    private static final String HEX_DIGITS = "0123456789abcdef";
    private static final String ALT_DIGITS = "0123456789abcdefghizklmnopqrstuvwxyz";

    /**
     * Lowercase, two digits per byte, e.g. {0x0a, (byte) 0xff} gives "0aff"; null or empty input
     * gives null.
     */
    public static String toHexString(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        int highMask = 0xf0;
        int lowMask = 0x0f;
        for (byte datum : data) {
            // Masking before the shift drops the sign extension of negative bytes.
            int h = (datum & highMask) >> 4;
            int l = datum & lowMask;
            sb.append(HEX_DIGITS.charAt(h)).append(HEX_DIGITS.charAt(l));
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }

        // Also rejects the empty string, since the pattern needs at least one digit.
        if (!Pattern.matches("[0-9a-fA-F]+", hex)) {
            return null;
        }

        // An odd count is left-padded, so "abc" becomes {0x0a, 0xbc}.
        if ((hex.length() & 0x1) != 0) {
            hex = "0" + hex;
        }

        // Lowercasing lets indexOf find A-F in HEX_DIGITS. The regex has already ensured that
        // every character is found.
        char[] cs = hex.toLowerCase().toCharArray();
        // The length is even by now, so "0aff" gives 2 bytes.
        byte[] bytes = new byte[cs.length >> 1];

        for (int i = 0, pos = 0; i < cs.length; i+=2, pos++) {
            int c0 = HEX_DIGITS.indexOf(cs[i]) << 4;
            int c1 = HEX_DIGITS.indexOf(cs[i+1]);
            // c0 + c1 is at most 0xff, and the cast makes values from 0x80 up negative: "ff" gives
            // -1.
            bytes[pos] = (byte) (c0 + c1);
        }
        return bytes;
    }

    public static String hexToBase64(String hex) {
        byte[] bytes = hexToBytes(hex);
        // Any null, empty or non-hex input gives null here, never an empty Base64 string.
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Big-endian: 0x0102L gives {0,0,0,0,0,0,1,2}.
     */
    public static byte[] longToBytes(long val) {
        byte[] bytes = new byte[8];

        for (int i = 7; i >= 0; i--) {
            // The cast keeps the low 8 bits before each shift, so the sign bits the shift brings
            // in never matter. -1L gives eight 0xff bytes.
            bytes[i] = (byte) val;
            val >>= 8;
        }
        return bytes;
    }
}
