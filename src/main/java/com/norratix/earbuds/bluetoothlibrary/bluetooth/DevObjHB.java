/*
 * Keeps process-wide state for a hearing device and sends its commands through
 * BluetoothDeviceManager, requested with useLe false, which takes effect only if no manager
 * instance exists yet. getDevObjHB binds the manager on the first call that passes a context;
 * every send helper goes through it, so sending before that fails. init_command reads the
 * connection status and both firmware versions, sets the phase flags from them, and on phase 3
 * firmware asks for function-key data, which notifyFuncKey later stores per side. The has_function
 * checks and the mode parsers then read that stored state.
 */
package com.norratix.earbuds.bluetoothlibrary.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

public class DevObjHB {

    private static final String TAG = DevObjHB.class.getSimpleName();

    @SuppressLint("StaticFieldLeak")
    private static DevObjHB _dev = new DevObjHB();
    BluetoothDeviceManager _bdm;
    private final byte[] _fw_version_left = new byte[3];
    private final byte[] _fw_version_right = new byte[3];

    public boolean IS_HA_HEARINGTUNINGMODE_L_ON = false;
    public boolean IS_HA_HEARINGTUNINGMODE_R_ON = false;
    public boolean IS_HA_MPTESTMODE_L_ON = false;
    public boolean IS_HA_AEA_ON = false;


    public boolean IS_PHASE3 = false;
    public boolean IS_PHASE31 = false;
    public boolean IS_PHASE32 = false;

    boolean _is_fkey_left_ready = false;
    boolean _is_fkey_right_ready = false;
    /**
     * Set from the status reply in init_command. When true, the has_function checks and
     * notifyFuncKey treat left and right separately; otherwise only the left slot is used.
     */
    private boolean _is_grs = false;
    /**
     * Replaced by notifyFuncKey together with the matching FunctionKey; the ready flags show
     * whether that has happened for each side.
     */
    private byte[] _sys_function_key_left = new byte[26];
    FunctionKey _function_key_left = new FunctionKey(_sys_function_key_left);
    private byte[] _sys_function_key_right = new byte[26];
    FunctionKey _function_key_right = new FunctionKey(_sys_function_key_right);


    private DevObjHB() {
    }

    public static DevObjHB getDevObjHB(Context context) {
        // A null context leaves _bdm unset but still returns the instance; a later call with a
        // context can still bind it.
        if (_dev._bdm == null && context != null) {
            _dev.init(context);
        }
        return _dev;
    }

    private void init(Context context) {
        _bdm = BluetoothDeviceManager.getInstance(context.getApplicationContext(), false);
    }

    /**
     * Each step uses the reply of sendCommand. A null or short reply throws out of this method and
     * leaves later flags at their old values.
     */
    public void init_command() throws Exception {
        //+++ GRS
        byte[] buf = send_HA_Device_command("GET_DEVICE_CONN_STATUS", (byte) 0x04);
        // Bit 6 of byte 3 gives _is_grs and bit 0 gives is_right; for example, 0x41 sets both and
        // 0x01 sets only is_right.
        _is_grs = (buf[3] >> 6 & 0x1) > 0;
        boolean is_right = (buf[3] & 0x1) > 0;
        Log.d(TAG, "is_grs=" + _is_grs);
        Log.d(TAG, "is_right=" + is_right);
        //--- GRS


        //+++ GET FIRMWARE VERSION
        buf = send_HA_Device_command("GET_DEVICE_FW_VERSION", Constants.DEVICE_FW_VERSION);
        // Bytes 3 to 5 are the left version and 6 to 8 the right, so the reply needs at least nine
        // bytes.
        System.arraycopy(buf, 3, _fw_version_left, 0, _fw_version_left.length);
        System.arraycopy(buf, 6, _fw_version_right, 0, _fw_version_right.length);
        Log.i(TAG, "fw_version_left=" + com.jalbetix.ota.util.Utils.toVersionText(_fw_version_left));
        Log.i(TAG, "fw_version_right=" + com.jalbetix.ota.util.Utils.toVersionText(_fw_version_right));
        //---GET FIRMWARE VERSION


        //+++ IS_PHASE3
        int phase3_version = byte2int(new byte[]{(byte) 0x00, (byte) 0x09, (byte) 0x15});
        int phase31_version = byte2int(new byte[]{(byte) 0x00, (byte) 0x09, (byte) 0x18});
        int phase32_version = byte2int(new byte[]{(byte) 0x01, (byte) 0x00, (byte) 0x00});
        // With _is_grs set, each flag needs both versions to reach its threshold; otherwise only
        // the side named by is_right counts. For example, a version of {0x00,0x09,0x16}, which is
        // 2326, sets IS_PHASE3 but not IS_PHASE31, which needs 2328.
        if (_is_grs) {
            IS_PHASE3 = byte2int(_fw_version_left) >= phase3_version && byte2int(_fw_version_right) >= phase3_version;
            IS_PHASE31 = byte2int(_fw_version_left) >= phase31_version && byte2int(_fw_version_right) >= phase31_version;
            IS_PHASE32 = byte2int(_fw_version_left) >= phase32_version && byte2int(_fw_version_right) >= phase32_version;
        } else if (is_right) {
            IS_PHASE3 = byte2int(_fw_version_right) >= phase3_version;
            IS_PHASE31 = byte2int(_fw_version_right) >= phase31_version;
            IS_PHASE32 = byte2int(_fw_version_right) >= phase32_version;
        } else {
            IS_PHASE3 = byte2int(_fw_version_left) >= phase3_version;
            IS_PHASE31 = byte2int(_fw_version_left) >= phase31_version;
            IS_PHASE32 = byte2int(_fw_version_left) >= phase32_version;
        }
        Log.d(TAG, "IS_PHASE3=" + IS_PHASE3);
        Log.d(TAG, "IS_PHASE31=" + IS_PHASE31);
        Log.d(TAG, "IS_PHASE32=" + IS_PHASE32);
        //---IS_PHASE3
        if (IS_PHASE3) {
            // The reply is not used here; the function-key data is stored when notifyFuncKey
            // receives a frame with command 0x1b.
            send_HA_HA_command("GET_HA_SYSTEM_FKEY", false, (byte) 0x1b);
        }
    }


    /**
     * Accepts only frames with the notify flag in byte 0 and command 0x1b in byte 1. Byte 3 picks
     * the side and bytes 4 to 29 are the 26 data bytes. A frame longer than 4 but shorter than 30
     * bytes makes the copy throw, which is logged and leaves the stored data as it was.
     */
    public void notifyFuncKey(byte[] buf) {
        if (null == buf) {
            return;
        }
        if (buf.length < 3) {
            return;
        }
        if ((buf[0] & Constants.FLAG_NOTIFY) == 0) {
            return;
        }
        if (buf[1] != (byte) 0x1b) {
            return;
        }
        Log.d(TAG, "notifyFuncKey=" + com.jalbetix.ota.util.Utils.toHexString(buf));
        if (buf.length <= 4) {
            return;
        }
        try {
            byte[] val = new byte[26];
            System.arraycopy(buf, 4, val, 0, val.length);
            // Byte 3 equal to 1 selects the right side only when _is_grs is set; otherwise every
            // frame updates the left slot.
            if (_is_grs && buf[3] == 0x01) {//1:Right
                _sys_function_key_right = val;
                _function_key_right = new FunctionKey(_sys_function_key_right);
                Log.i(TAG, "onNotify_sys_function_key_right=" + com.jalbetix.ota.util.Utils.toHexString(val));
                _is_fkey_right_ready = true;
            } else {
                _sys_function_key_left = val;
                _function_key_left = new FunctionKey(_sys_function_key_left);
                Log.i(TAG, "onNotify_sys_function_key_left=" + com.jalbetix.ota.util.Utils.toHexString(val));
                _is_fkey_left_ready = true;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Uses base 256 with unsigned bytes. For example, {0x00,0x09,0x15} = 9*256 + 21 = 2325,
     * {0x00,0x09,0x18} = 2328, and {0x01,0x00,0x00} = 65536. Any length other than 3, or null,
     * gives 0.
     */
    int byte2int(byte[] buf) {
        int val = 0;
        if ((null != buf) && (buf.length == 3)) {
            val = (buf[0] & 0xff) * 256 * 256 + (buf[1] & 0xff) * 256 + (buf[2] & 0xff);
        }
        return val;
    }

    /**
     * With _is_grs set, a function counts only if both FunctionKeys report it.
     */
    public boolean has_function_WNR() {
        if (_is_grs) {
            return _function_key_left.WNR && _function_key_right.WNR;
        } else {
            return _function_key_left.WNR;
        }
    }

    public boolean has_function_ZEN() {
        if (_is_grs) {
            return _function_key_left.Zen_BB1 && _function_key_right.Zen_BB1;
        } else {
            return _function_key_left.Zen_BB1;
        }
    }

    public boolean has_function_AEA() {
        if (_is_grs) {
            return _function_key_left.AEA && _function_key_right.AEA;
        } else {
            return _function_key_left.AEA;
        }
    }

    public boolean has_function_Beamforming() {
        if (_is_grs) {
            return _function_key_left.Beamforming && _function_key_right.Beamforming;
        } else {
            return _function_key_left.Beamforming;
        }
    }

    /**
     * Short-circuits: when the tuning check is true, the test-mode check is not run, so
     * IS_HA_MPTESTMODE_L_ON keeps its earlier value.
     */
    public boolean isHearTuningMPTestON(byte[] data) {
        return isHearTuningON(data) || isMPTestModeON(data);
    }

    /**
     * Needs at least four bytes, the low four bits of byte 0 equal to TYPE_HA, and command 0x11.
     * Only then does it refresh both tuning flags from bits 0 and 1 of byte 3. For example, byte 3
     * = 0x02 sets left off and right on, and returns true.
     */
    public boolean isHearTuningON(byte[] buf) {
        boolean ret = false;
        if (null != buf) {
            if (buf.length >= 4) {
                byte id = (byte) (buf[0] & 0xF);
                if (id != Constants.TYPE_HA) {
                    return false;
                }
                byte cmd = buf[1];
                if (cmd == 0x11) {
                    IS_HA_HEARINGTUNINGMODE_L_ON = (buf[3] & 1) > 0;
                    IS_HA_HEARINGTUNINGMODE_R_ON = (buf[3] & 2) > 0;
                    ret = IS_HA_HEARINGTUNINGMODE_L_ON || IS_HA_HEARINGTUNINGMODE_R_ON;
                }
            }
        }
        return ret;
    }

    /**
     * Same checks as isHearTuningON but with command 0x12. Either of the two low bits of byte 3
     * turns the flag on, so 0x01 and 0x02 both count.
     */
    public boolean isMPTestModeON(byte[] buf) {
        boolean ret = false;
        if (null != buf) {
            if (buf.length >= 4) {
                byte id = (byte) (buf[0] & 0xF);
                if (id != Constants.TYPE_HA) {
                    return false;
                }
                byte cmd = buf[1];
                if (cmd == 0x12) {
                    IS_HA_MPTESTMODE_L_ON = (buf[3] & 3) > 0;
                    ret = IS_HA_MPTESTMODE_L_ON;
                }
            }
        }
        return ret;
    }


    /**
     * rw true sets bit 7 of the first frame byte in sendCommand; id is ORed into that same byte.
     */
    public byte[] send_HA_command(String prompt, boolean rw, byte id, byte cmd, byte... val) throws Exception {
        return _bdm.sendCommand(prompt, rw, id, cmd, val);
    }

    public byte[] send_HA_HA_command(String prompt, boolean rw, byte cmd, byte... val) throws Exception {
        return send_HA_command(prompt, rw, Constants.TYPE_HA, cmd, val);
    }

    public byte[] send_HA_DSP_command(String prompt, boolean rw, byte cmd, byte... val) throws Exception {
        return send_HA_command(prompt, rw, (byte) 0x01, cmd, val);
    }

    /**
     * Always sent as a read, with rw false.
     */
    public byte[] send_HA_Device_command(String prompt, byte cmd, byte... val) throws Exception {
        return send_HA_command(prompt, false, Constants.TYPE_DEVICE, cmd, val);
    }
}
