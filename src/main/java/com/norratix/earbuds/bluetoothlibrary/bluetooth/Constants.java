package com.norratix.earbuds.bluetoothlibrary.bluetooth;

import com.norratix.earbuds.bluetoothlibrary.enums.CommandType;

import java.util.UUID;

/**
 * Frame types, command codes and link settings for the earbuds, plus the values staged for the
 * SET commands that go through BluetoothDeviceManager.setCommand. A frame to the earbuds is
 * [rw << 7 | type, cmd, len, data...]; the earbuds answer [0x40 | type, cmd, len, payload...].
 */
public class Constants {

    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // GATT service carrying the same frames as SPP: the app writes frames to the write
    // characteristic and the earbuds notify theirs on the notify characteristic. Chosen once,
    // as the SPP codes below.
    public static final UUID LE_SERVICE_UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID LE_WRITE_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID LE_NOTIFY_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * How long sendCommand waits for a reply.
     */
    public static final int REPLY_TIMEOUT_MS = 3000;

    /**
     * Bit 6 of byte 0 marks a frame from the earbuds; bit 7 of byte 0 marks a write request.
     */
    public static final byte FLAG_NOTIFY = 0x40;
    public static final byte FLAG_WRITE = (byte) 0x80;

    public static final byte TYPE_DEVICE = 0x00;
    public static final byte TYPE_HA = 0x02;

    // Device (type 0) commands; reply values start at byte 3.
    public static final byte DEVICE_FW_VERSION = 0x01;
    public static final byte DEVICE_BATTERY_LEVEL = 0x05;

    // HA (type 2) commands; in a reply byte 3 is the status and values start at byte 4.
    public static final byte HA_LEVEL_INDEX = 0x01;
    public static final byte HA_LEVEL_SYNC_SWITCH = 0x04;
    public static final byte HA_MODE_INDEX = 0x05;
    public static final byte HA_LEVEL_MODE_MAXCOUNT = 0x08;
    public static final byte HA_VOLUME_INDEX = 0x1D;
    // Codes chosen once for the commands the app sends only through setCommand: GET/SET_MIX
    // carry A2DP, SOC and VP (switch, left gain, right gain each); GET/SET_SPEC_MODE_TABLE carry
    // the mode index, then the table's two bytes. The earbuds' stand-in answers these codes.
    public static final byte HA_MIX = 0x30;
    public static final byte HA_SPEC_MODE_TABLE = 0x31;

    public static final byte STATUS_OK = 0x00;

    private static byte[] haMix = new byte[9];
    private static byte haSpecModeIndex = 0;
    private static byte[] haSpecModeTable = new byte[2];
    private static byte haModeIndex = 0;
    private static byte[] haSoundLevelIndex = new byte[2];
    private static byte haSoundLevelSync = 0;

    /**
     * Staged for SET_MIX.
     */
    public static void SetHAMix(byte a2dpSwitches, byte a2dpLeftGain, byte a2dpRightGain,
                                byte socSwitches, byte socLeftGain, byte socRightGain,
                                byte vpSwitches, byte vpLeftGain, byte vpRightGain) {
        haMix = new byte[]{a2dpSwitches, a2dpLeftGain, a2dpRightGain,
                socSwitches, socLeftGain, socRightGain,
                vpSwitches, vpLeftGain, vpRightGain};
    }

    /**
     * The mode whose table GET_SPEC_MODE_TABLE reads and SET_SPEC_MODE_TABLE writes.
     */
    public static void SetHASpecModeIndex(byte modeIndex) {
        haSpecModeIndex = modeIndex;
    }

    /**
     * Staged for SET_SPEC_MODE_TABLE: two bytes.
     */
    public static void SetHASpecModeTable(byte[] table) {
        haSpecModeTable = table;
    }

    /**
     * Staged for SET_MODE_INDEX.
     */
    public static void SetHAModeIndex(byte modeIndex) {
        haModeIndex = modeIndex;
    }

    /**
     * Staged for SET_SOUND_LEVEL_INDEX.
     */
    public static void SetHASoundLevelIndex(byte leftIndex, byte rightIndex) {
        haSoundLevelIndex = new byte[]{leftIndex, rightIndex};
    }

    /**
     * Staged for SET_SOUND_LEVEL_SYNC: 1 synced, 0 not.
     */
    public static void SetHASoundLevelSync(byte isSync) {
        haSoundLevelSync = isSync;
    }

    /**
     * The frame for type, built with the values staged at the time of the call.
     */
    public static byte[] GetCommandBaseOnCommandType(CommandType type) {
        switch (type) {
            case GET_MIX:
                return frame(false, TYPE_HA, HA_MIX);
            case SET_MIX:
                return frame(true, TYPE_HA, HA_MIX, haMix);
            case GET_SPEC_MODE_TABLE:
                return frame(false, TYPE_HA, HA_SPEC_MODE_TABLE, haSpecModeIndex);
            case SET_SPEC_MODE_TABLE:
                return frame(true, TYPE_HA, HA_SPEC_MODE_TABLE, haSpecModeIndex, haSpecModeTable[0], haSpecModeTable[1]);
            case GET_MODE_INDEX:
                return frame(false, TYPE_HA, HA_MODE_INDEX);
            case SET_MODE_INDEX:
                return frame(true, TYPE_HA, HA_MODE_INDEX, haModeIndex);
            case GET_SOUND_LEVEL_INDEX:
                return frame(false, TYPE_HA, HA_LEVEL_INDEX);
            case SET_SOUND_LEVEL_INDEX:
                return frame(true, TYPE_HA, HA_LEVEL_INDEX, haSoundLevelIndex);
            case GET_SOUND_LEVEL_SYNC:
                return frame(false, TYPE_HA, HA_LEVEL_SYNC_SWITCH);
            case SET_SOUND_LEVEL_SYNC:
                return frame(true, TYPE_HA, HA_LEVEL_SYNC_SWITCH, haSoundLevelSync);
            case GET_OUTSIDE_SOUND_LEVEL_INDEX:
                return frame(false, TYPE_HA, HA_VOLUME_INDEX);
            case GET_HA_MAX_LEVEL:
                return frame(false, TYPE_HA, HA_LEVEL_MODE_MAXCOUNT);
            case GET_BATTERY_INFO:
                return frame(false, TYPE_DEVICE, DEVICE_BATTERY_LEVEL);
            case GET_VERSION_INFO:
            default:
                return frame(false, TYPE_DEVICE, DEVICE_FW_VERSION);
        }
    }

    /**
     * Same layout as BluetoothDeviceManager.sendCommand builds.
     */
    static byte[] frame(boolean bSet, byte type, byte cmd, byte... data) {
        byte[] buf = new byte[3 + data.length];
        buf[0] = (byte) ((bSet ? FLAG_WRITE : 0) | type);
        buf[1] = cmd;
        buf[2] = (byte) data.length;
        System.arraycopy(data, 0, buf, 3, data.length);
        return buf;
    }
}
