package com.norratix.earbuds.hearclarity.presenter

import android.content.Context

import com.norratix.earbuds.bluetoothlibrary.bluetooth.BluetoothDeviceManager
import com.norratix.earbuds.bluetoothlibrary.bluetooth.Constants
import com.norratix.earbuds.bluetoothlibrary.enums.CommandType
import com.norratix.earbuds.bluetoothlibrary.model.Device

/**
 * Reads and writes the hearing-aid settings: mode, left/right level and level sync. The replies
 * of getSettings arrive as GetModeIndexEvent, SoundLevelIndexEvent, SoundLevelSyncEvent and
 * OutsideSoundLevelIndexEvent. Every call with a null device (none connected) does nothing.
 */
class DeviceSettingsHaPresenter(val context: Context) {

    private var bluetoothManager: BluetoothDeviceManager = BluetoothDeviceManager.getInstance(context, false)

    /**
     * The app has no account sign-in, so no user is ever logged in.
     */
    fun isLoggedIn(): Boolean {
        return false
    }

    fun disconnect(device: Device?) {
        bluetoothManager.disconnectDevice(device ?: return)
    }

    fun setModeIndex(device: Device?, modeIndex: Int) {
        val device = device ?: return
        Constants.SetHAModeIndex(modeIndex.toByte())
        bluetoothManager.setCommand(device, CommandType.SET_MODE_INDEX)
    }

    /**
     * The levels are slider values holding 0-based indexes, e.g. 3.0f is sent as index 3.
     */
    fun setSoundLevel(device: Device?, leftLevel: Float, rightLevel: Float) {
        val device = device ?: return
        Constants.SetHASoundLevelIndex(leftLevel.toInt().toByte(), rightLevel.toInt().toByte())
        bluetoothManager.setCommand(device, CommandType.SET_SOUND_LEVEL_INDEX)
    }

    fun setSoundLevelSync(device: Device?, isSync: Boolean) {
        val device = device ?: return
        Constants.SetHASoundLevelSync((if (isSync) 1 else 0).toByte())
        bluetoothManager.setCommand(device, CommandType.SET_SOUND_LEVEL_SYNC)
    }

    /**
     * Requests the mode index, the level indexes, the level sync and the volume indexes.
     */
    fun getSettings(device: Device?) {
        val device = device ?: return
        bluetoothManager.setCommand(device, CommandType.GET_MODE_INDEX)
        bluetoothManager.setCommand(device, CommandType.GET_SOUND_LEVEL_INDEX)
        bluetoothManager.setCommand(device, CommandType.GET_SOUND_LEVEL_SYNC)
        bluetoothManager.setCommand(device, CommandType.GET_OUTSIDE_SOUND_LEVEL_INDEX)
    }
}
