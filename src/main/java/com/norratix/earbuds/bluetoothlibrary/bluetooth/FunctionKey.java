package com.norratix.earbuds.bluetoothlibrary.bluetooth;

/**
 * The functions one earbud reports in its 26-byte function-key table (HA notification 0x1B,
 * values from byte 4). Each function has one byte in the table; nonzero means present.
 */
public class FunctionKey {
    // Byte index of each function in the table.
    static final int INDEX_WNR = 0;
    static final int INDEX_ZEN_BB1 = 1;
    static final int INDEX_AEA = 2;
    static final int INDEX_BEAMFORMING = 3;

    public boolean WNR;
    public boolean Zen_BB1;
    public boolean AEA;
    public boolean Beamforming;

    /**
     * A table shorter than an index leaves that function off.
     */
    public FunctionKey(byte[] buf) {
        WNR = has(buf, INDEX_WNR);
        Zen_BB1 = has(buf, INDEX_ZEN_BB1);
        AEA = has(buf, INDEX_AEA);
        Beamforming = has(buf, INDEX_BEAMFORMING);
    }

    private static boolean has(byte[] buf, int index) {
        return buf != null && buf.length > index && buf[index] != 0;
    }
}
