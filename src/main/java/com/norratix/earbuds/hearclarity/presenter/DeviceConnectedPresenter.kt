package com.norratix.earbuds.hearclarity.presenter

import android.content.Context

import com.norratix.earbuds.bluetoothlibrary.bluetooth.BluetoothDeviceManager
import com.norratix.earbuds.bluetoothlibrary.model.Device

/**
 * Link handling for the connected-device screen.
 */
class DeviceConnectedPresenter(val context: Context) {

    private var bluetoothManager: BluetoothDeviceManager = BluetoothDeviceManager.getInstance(context, false)

    /**
     * A null device (none was passed to the screen) does nothing.
     */
    fun disconnect(device: Device?) {
        bluetoothManager.disconnectDevice(device ?: return)
    }
}
