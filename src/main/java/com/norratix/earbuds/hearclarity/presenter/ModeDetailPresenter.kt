/*
 * Keeps a two-byte mode table in memory for one hearing mode, turns switch and slider changes into
 * bit edits on it, and sends each edit to the earbuds. getSpecModeTable selects the mode, sends
 * the get-table command and returns that mode's saved noise-reduction switch. The caller passes
 * the received table to setSpecModeTableResult. Each update method then builds a new table from
 * the stored one and hands it to setSpecModeTable, which stores it and sends the set command.
 * updateNoiseSliderSwitch writes only to preferences, under the mode chosen by the last
 * getSpecModeTable call.
 */
package com.norratix.earbuds.hearclarity.presenter

import android.content.Context
import android.content.SharedPreferences

import com.norratix.earbuds.bluetoothlibrary.bluetooth.BluetoothDeviceManager
import com.norratix.earbuds.bluetoothlibrary.bluetooth.Constants
import com.norratix.earbuds.bluetoothlibrary.enums.CommandType
import com.norratix.earbuds.bluetoothlibrary.model.Device

class ModeDetailPresenter(val context: Context) {

    private var bluetoothManager: BluetoothDeviceManager = BluetoothDeviceManager.getInstance(context, false)
    /**
     * Holds byte 0, then byte 1. It starts as {0, 0}, so toggles made before
     * setSpecModeTableResult build on all-zero bits.
     */
    private var specModeTableResult: IntArray = intArrayOf(0, 0)
    /**
     * getSpecModeTable sets this and updateNoiseSliderSwitch reads it. It stays 0, which selects
     * the indoor key, until the first getSpecModeTable call.
     */
    private var selectedModeIndex = 0

    private var preferences: SharedPreferences = context.getSharedPreferences("com.norratix.earbuds.hearclarity", Context.MODE_PRIVATE)

    /**
     * The mode index is staged in Constants before the get command is issued. Any index outside
     * 0..3 still sends the command but returns false, because no preference key matches it.
     */
    fun getSpecModeTable(device: Device, modeIndex: Int): Boolean {
        Constants.SetHASpecModeIndex(modeIndex.toByte())
        bluetoothManager.setCommand(device, CommandType.GET_SPEC_MODE_TABLE)

        var noiseReductionValue: Boolean = false
        selectedModeIndex = modeIndex

        // mode index: 0 indoor, 1 outdoor, 2 transportation, 3 social
        when (modeIndex) {
            0 -> {
                noiseReductionValue = preferences.getBoolean("key_noise_reduction_indoor",
                        false)
            }

            1 -> {
                noiseReductionValue = preferences.getBoolean("key_noise_reduction_outdoor",
                        false)
            }

            2 -> {
                noiseReductionValue = preferences.getBoolean("key_noise_reduction_transportation",
                        false)
            }

            3 -> {
                noiseReductionValue = preferences.getBoolean("key_noise_reduction_social",
                        false)
            }
        }

        return noiseReductionValue
    }

    /**
     * Keeps the given array itself, not a copy, so later edits by the caller show up here.
     */
    fun setSpecModeTableResult(modeTableResult: IntArray) {
        specModeTableResult = modeTableResult
    }

    fun updateLeftMfa(device: Device, isOn: Boolean) {
        val mfaLeft = specModeTableResult[0]
        // The left flag is bit 0 of byte 0: on ORs 0x01 and off ANDs 0xFE, so 0x17 switched off
        // becomes 0x16.
        val newMfaLeft = if (isOn) mfaLeft or 0x01 else mfaLeft and 0xFE
        setSpecModeTable(device, intArrayOf(newMfaLeft, specModeTableResult[1]))
    }

    fun updateRightMfa(device: Device, isOn: Boolean) {
        // The right flag is bit 1 of byte 0, not a bit of byte 1.
        val mfaRight = specModeTableResult[0]
        val newMfaRight = if (isOn) mfaRight or 0x02 else mfaRight and 0xFD
        setSpecModeTable(device, intArrayOf(newMfaRight, specModeTableResult[1]))
    }

    fun updateLowcutLeft(device: Device, isOn: Boolean) {
        val lowcutLeft = specModeTableResult[0]
        // Bits 2 and 3 of byte 0 hold low-cut left and right.
        val newLowcutLeft = if (isOn) lowcutLeft or 0x04 else lowcutLeft and 0xFB
        setSpecModeTable(device, intArrayOf(newLowcutLeft, specModeTableResult[1]))
    }

    fun updateLowcutRight(device: Device, isOn: Boolean) {
        val lowcutRight = specModeTableResult[0]
        val newLowcutRight = if (isOn) lowcutRight or 0x08 else lowcutRight and 0xF7
        setSpecModeTable(device, intArrayOf(newLowcutRight, specModeTableResult[1]))
    }

    fun updateNoiseReductionValue(device: Device, sliderValue: Int) {
        // Bits 0 to 4 are kept and the slider value is placed from bit 5 up. For example, slider 3
        // with byte 0x15 gives 0x60 or 0x15 = 0x75.
        val nsLevel = (sliderValue shl 5) or (specModeTableResult[0] and 0x1F)
        setSpecModeTable(device, intArrayOf(nsLevel, specModeTableResult[1]))
    }

    fun updateNoiseReductionOnOff(device: Device, isOn: Boolean) {
        val originallyNSLevel = specModeTableResult[0]
        // Bit 4 (0x10) is the on/off flag, separate from the level bits set by
        // updateNoiseReductionValue.
        val newNSLevel = if (isOn) originallyNSLevel or 0x10 else originallyNSLevel and 0xEF
        setSpecModeTable(device, intArrayOf(newNSLevel, specModeTableResult[1]))
    }

    fun updateBeamforming(device: Device, isOn: Boolean) {
        val secondByteInSpecModeTable = specModeTableResult[1]
        // Beamforming is bit 0 of byte 1, and byte 0 is passed through unchanged.
        val newBeamformingFlag = if (isOn) secondByteInSpecModeTable or 0x01 else secondByteInSpecModeTable and 0xFE
        setSpecModeTable(device, intArrayOf(specModeTableResult[0], newBeamformingFlag))
    }

    /**
     * Nothing is sent to the device here.
     */
    fun updateNoiseSliderSwitch(isOn: Boolean) {
        val editor: SharedPreferences.Editor = preferences.edit()

        when (selectedModeIndex) {
            0 -> editor.putBoolean("key_noise_reduction_indoor", isOn)
            1 -> editor.putBoolean("key_noise_reduction_outdoor", isOn)
            2 -> editor.putBoolean("key_noise_reduction_transportation",
                    isOn)
            3 -> editor.putBoolean("key_noise_reduction_social", isOn)
        }

        // apply commits the edit asynchronously.
        editor.apply()
    }

    private fun setSpecModeTable(device: Device, value: IntArray) {
        // The value is stored before sending, so the next update builds on it even if no fresh
        // table is read back.
        specModeTableResult = value
        Constants.SetHASpecModeTable(
                byteArrayOf(specModeTableResult[0].toByte(), specModeTableResult[1].toByte()))
        bluetoothManager.setCommand(device, CommandType.SET_SPEC_MODE_TABLE)
    }
}
