package com.norratix.earbuds.bluetoothlibrary.event;

import com.norratix.earbuds.bluetoothlibrary.model.Device;

import java.util.List;

/**
 * Posted by BluetoothDeviceManager with the scanner's device list whenever a scan adds a device.
 * The list is never empty.
 */
public class BluetoothDeviceFoundEvent {
    private final List<Device> bluetoothDeviceList;

    public BluetoothDeviceFoundEvent(List<Device> bluetoothDeviceList) {
        this.bluetoothDeviceList = bluetoothDeviceList;
    }

    public List<Device> getBluetoothDeviceList() {
        return bluetoothDeviceList;
    }
}
