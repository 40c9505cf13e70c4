package com.jalbetix.ota.util;

/**
 * Tells the chip family from the chip id register (0x4001E688): the family number appears in the
 * id's hex digits, e.g. 0x00002790 is a 279.
 */
public class VersionCheckUtil {

    public static boolean is279(int chip_id) {
        return String.format("%08X", chip_id).contains("279");
    }

    public static boolean is281(int chip_id) {
        return String.format("%08X", chip_id).contains("281");
    }
}
