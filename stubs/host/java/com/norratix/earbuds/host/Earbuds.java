package com.norratix.earbuds.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the earbuds: keeps their state and answers the frames the app sends. A request [rw << 7 | type, cmd, len, data...] is answered by
 * [0x40 | type, cmd, len, values...]; in an HA reply the first value is a status (0 = OK). A write
 * stores its data as the command's new value; a read returns it. Commands the earbuds do not know
 * get no answer. Changes made on the earbuds themselves (buttons, charging) are sent to the app as
 * notifications. {@link EarbudsLink} carries the frames over RFCOMM or GATT.
 */
public class Earbuds {

    public static final int DEVICE = 0;
    public static final int HA = 2;

    public final String name;
    public final String address;

    /** Values by command: key type << 8 | cmd, plus (mode + 1) << 16 for a mode's spec table. */
    private final Map<Integer, byte[]> state = new HashMap<>();
    private volatile Consumer<byte[]> toApp = frame -> { };

    public Earbuds(String name, String address) {
        this.name = name;
        this.address = address;
        put(DEVICE, 0x01, 0, 9, 24, 0, 9, 24);   // firmware versions, left then right: 0.9.24
        put(DEVICE, 0x04, 0x40);                 // connection status: both ears (GRS), left reports
        put(DEVICE, 0x05, 80, 70);               // battery, left and right
        put(DEVICE, 0x09, 'A', '1');             // model id, ASCII
        put(DEVICE, 0x0C, 0, 0, 1, 0, 0, 3);     // MCU version, the number from the third byte
        byte[] functionKeys = new byte[26];
        Arrays.fill(functionKeys, 0, 4, (byte) 1); // WNR, Zen, AEA, beamforming
        put(HA, 0x1B, functionKeys);
        restoreSettings();
    }

    /** The hearing-aid settings as they leave the factory (HA 0x13 restores them). */
    private void restoreSettings() {
        put(HA, 0x01, 2, 2);        // level index, left and right
        put(HA, 0x04, 0);           // level sync
        put(HA, 0x05, 0);           // mode index
        put(HA, 0x08, 5, 4, 12);    // counts: levels, modes, volume steps
        put(HA, 0x11, 0);           // hearing tuning mode, bit 0 left, bit 1 right
        put(HA, 0x12, 0);           // MP test mode
        put(HA, 0x15, 1);           // HA switch
        put(HA, 0x19, 1);           // WNR switch
        put(HA, 0x1A, 0);           // AEA configuration
        put(HA, 0x1C, 1);           // beamforming: bit 0 switch, bit 1 mode
        put(HA, 0x1D, 5, 5);        // volume index, left and right
        put(HA, 0x20, 0);           // volume sync
        put(HA, 0x30, 0, 8, 8, 0, 8, 8, 0, 8, 8); // mix: A2DP, SOC, VP (switch, left, right gain)
        for (int mode = 0; mode < 4; mode++) {
            state.put(key(HA, 0x31) | (mode + 1) << 16, new byte[2]); // spec mode tables
        }
    }

    public synchronized void put(int type, int cmd, int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        put(type, cmd, bytes);
    }

    public synchronized void put(int type, int cmd, byte[] values) {
        state.put(key(type, cmd), values.clone());
    }

    /** What the earbuds hold for a command, or null. */
    public synchronized byte[] get(int type, int cmd) {
        byte[] values = state.get(key(type, cmd));
        return values == null ? null : values.clone();
    }

    /** A mode's spec table as the earbuds hold it. */
    public synchronized byte[] specModeTable(int mode) {
        return state.get(key(HA, 0x31) | (mode + 1) << 16).clone();
    }

    /** The frames the earbuds send back for one frame from the app, in order. */
    public synchronized List<byte[]> answer(byte[] request) {
        int type = request[0] & 0x0F;
        int cmd = request[1] & 0xFF;
        byte[] data = Arrays.copyOfRange(request, 3, request.length);
        int key = key(type, cmd);
        if (key == key(HA, 0x31) && data.length > 0) {
            key |= (data[0] + 1) << 16;
            data = Arrays.copyOfRange(data, 1, data.length);
        }
        List<byte[]> out = new ArrayList<>();
        if (!state.containsKey(key) && key != key(HA, 0x13)) {
            return out;
        }
        if ((request[0] & 0x80) != 0) {
            if (key == key(HA, 0x13)) {
                restoreSettings();
            } else {
                state.put(key, data);
            }
            out.add(reply(type, cmd, new byte[0]));
        } else if (key == key(DEVICE, 0x0C) || key == key(HA, 0x1B)) {
            // Acknowledged first; the values follow as notifications (function keys: one per side).
            out.add(reply(type, cmd, new byte[0]));
            if (type == DEVICE) {
                out.add(frame(type, cmd, state.get(key)));
            } else {
                for (int side = 0; side < 2; side++) {
                    out.add(frame(type, cmd, prepend(side, state.get(key))));
                }
            }
        } else {
            out.add(reply(type, cmd, state.get(key)));
        }
        return out;
    }

    // Changes made on the earbuds: stored, then told to the app as the earbuds tell it.

    public void changeBattery(int left, int right) {
        change(DEVICE, 0x05, 0x04, left, right);
    }

    public void changeLevels(int left, int right) {
        change(HA, 0x01, 0x02, left, right);
    }

    public void changeVolume(int left, int right) {
        change(HA, 0x1D, 0x1D, left, right);
    }

    public void changeMode(int mode) {
        change(HA, 0x05, 0x05, mode);
    }

    public void changeHaSwitch(boolean on) {
        change(HA, 0x15, 0x15, on ? 1 : 0);
    }

    /** Hearing tuning mode set on the earbuds (by a fitting tool): bit 0 left, bit 1 right. */
    public void changeTuningMode(int bits) {
        change(HA, 0x11, 0x11, bits);
    }

    private void change(int type, int cmd, int notifyCmd, int... values) {
        put(type, cmd, values);
        toApp.accept(frame(type, notifyCmd, get(type, cmd)));
    }

    /** Set by the link: where notifications go. */
    void attach(Consumer<byte[]> sender) {
        toApp = sender;
    }

    private static int key(int type, int cmd) {
        return type << 8 | cmd;
    }

    /** A reply: device values as they are, others after the status byte (0 = OK). */
    private static byte[] reply(int type, int cmd, byte[] values) {
        return frame(type, cmd, type == DEVICE ? values : prepend(0, values));
    }

    private static byte[] frame(int type, int cmd, byte[] values) {
        byte[] frame = new byte[3 + values.length];
        frame[0] = (byte) (0x40 | type);
        frame[1] = (byte) cmd;
        frame[2] = (byte) values.length;
        System.arraycopy(values, 0, frame, 3, values.length);
        return frame;
    }

    private static byte[] prepend(int first, byte[] values) {
        byte[] all = new byte[values.length + 1];
        all[0] = (byte) first;
        System.arraycopy(values, 0, all, 1, values.length);
        return all;
    }
}
