/*
 * Converts between little-endian byte order and Java numbers, and formats ints and byte arrays as
 * hex text; the readers do no bounds checking, so startIndex must leave 2 or 4 bytes.
 */
package com.jalbetix.ota.util;

/**
 * Little-endian conversions between numbers and bytes, as the device frames use them.
 */
public class BitConverter {

    public static byte[] GetBytes(short value) {
        return new byte[]{(byte) (value & 0xff), (byte) ((value >> 8) & 0xff)};
    }

    public static byte[] GetBytes(int value) {
        return new byte[]{
                (byte) (value & 0xff),
                (byte) ((value >> 8) & 0xff),
                (byte) ((value >> 16) & 0xff),
                (byte) ((value >> 24) & 0xff)};
    }

    public static short ToInt16(byte[] value, int startIndex) {
        // Lowest byte first: {0x34, 0x12} gives 0x1234; masking with 0xff stops a negative byte
        // from sign-extending into the high bits.
        return (short) ((value[startIndex] & 0xff) | ((value[startIndex + 1] & 0xff) << 8));
    }

    public static int ToInt32(byte[] value, int startIndex) {
        // The top byte's shift carries its sign, so {0, 0, 0, 0x80} gives Integer.MIN_VALUE rather
        // than a positive value.
        return (value[startIndex] & 0xff)
                | ((value[startIndex + 1] & 0xff) << 8)
                | ((value[startIndex + 2] & 0xff) << 16)
                | ((value[startIndex + 3] & 0xff) << 24);
    }

    /**
     * The value as 8 hex digits, e.g. 0x1A2B3C4D gives "1A2B3C4D".
     */
    public static String ToString(int value) {
        return String.format("%08X", value);
    }

    /**
     * Hex pairs joined by '-', e.g. {0x50, 0x41} gives "50-41".
     */
    public static String ToString(byte[] value) {
        // Null gives empty text.
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length; i++) {
            if (i > 0) {
                sb.append('-');
            }
            sb.append(String.format("%02X", value[i] & 0xff));
        }
        return sb.toString();
    }
}
