package com.jalbetix.ota.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Byte list/array helpers, hex and version text, used by the OTA frames and the app's logs.
 */
public class Utils {

    public static void append(List<Byte> list, byte[] data) {
        if (data == null) {
            return;
        }
        for (byte b : data) {
            list.add(b);
        }
    }

    public static byte[] toArray(List<Byte> list) {
        byte[] ret = new byte[list.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = list.get(i);
        }
        return ret;
    }

    public static List<Byte> toList(byte[] data) {
        List<Byte> ret = new ArrayList<Byte>();
        append(ret, data);
        return ret;
    }

    public static byte[] concat(byte[] a, byte[] b) {
        byte[] ret = new byte[a.length + b.length];
        System.arraycopy(a, 0, ret, 0, a.length);
        System.arraycopy(b, 0, ret, a.length, b.length);
        return ret;
    }

    public static boolean isSame(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

    public static String toHexString(byte[] data) {
        return toHexString(data, -1);
    }

    /**
     * Hex pairs separated by spaces, e.g. {0x50, 0x41} gives "50 41". max_count limits how many
     * bytes are shown (-1 shows all); a cut text ends with "...".
     */
    public static String toHexString(byte[] data, int max_count) {
        if (data == null) {
            return "null";
        }
        int count = (max_count < 0 || max_count > data.length) ? data.length : max_count;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        if (count < data.length) {
            sb.append(" ...");
        }
        return sb.toString();
    }

    public static String toHex(byte value) {
        return String.format("0x%02X", value & 0xff);
    }

    public static String toHex(int value) {
        return String.format("0x%08X", value);
    }

    /**
     * Version bytes as unsigned decimals joined by '.', e.g. {0x00, 0x09, 0x15} gives "0.9.21".
     */
    public static String toVersionText(byte[] version) {
        if (version == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < version.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(version[i] & 0xff);
        }
        return sb.toString();
    }

    public static byte[] ReadAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // the caller owns the stream and closes it
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        return bos.toByteArray();
    }

    /**
     * Rounds to two decimals, e.g. 12.3456 gives 12.35.
     */
    public static double round(double value) {
        return Math.round(value * 100.0) / 100.0;
    }

    /**
     * Cuts data into blocks of block_size; with fill_tail the last block is padded with 0xFF to
     * block_size.
     */
    public static List<byte[]> formBatch(byte[] data, int block_size, boolean fill_tail) {
        List<byte[]> ret = new ArrayList<byte[]>();
        for (int offset = 0; offset < data.length; offset += block_size) {
            int size = Math.min(block_size, data.length - offset);
            byte[] block = new byte[fill_tail ? block_size : size];
            if (fill_tail) {
                java.util.Arrays.fill(block, (byte) 0xFF);
            }
            System.arraycopy(data, offset, block, 0, size);
            ret.add(block);
        }
        return ret;
    }
}
