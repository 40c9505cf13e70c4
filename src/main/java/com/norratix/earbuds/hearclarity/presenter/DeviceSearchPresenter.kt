package com.norratix.earbuds.hearclarity.presenter

import android.content.Context

import com.norratix.earbuds.bluetoothlibrary.bluetooth.BluetoothDeviceManager
import com.norratix.earbuds.bluetoothlibrary.model.Device

/**
 * Finds earbuds and connects the one chosen. useLe picks the link as in
 * BluetoothDeviceManager.getInstance: false classic, true LE. Found devices arrive as
 * BluetoothDeviceFoundEvent, connections as the connector's events.
 */
class DeviceSearchPresenter(val context: Context, useLe: Boolean) {

    private var bluetoothManager: BluetoothDeviceManager = BluetoothDeviceManager.getInstance(context, useLe)

    /**
     * Scans for 30 s and, until stopScanning, also connects a bonded device that is already
     * connected to the phone.
     */
    fun startBluetoothScan() {
        bluetoothManager.startScanning(true)
        bluetoothManager.connectBoundDevice()
    }

    fun stopScanning() {
        bluetoothManager.stopScanning()
    }

    /**
     * Connects the device, dropping the link to any other one first.
     */
    fun connectDevice(device: Device) {
        bluetoothManager.connectAndDisconnectCurrentOne(device)
    }
}
