package com.norratix.earbuds.bluetoothlibrary.event.ha;

import com.norratix.earbuds.bluetoothlibrary.model.Device;

/**
 * Posted when the classic (SPP) link to this device is up, before its battery and versions are
 * read.
 */
public class DeviceClassicConnected {
    private final Device device;

    public DeviceClassicConnected(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
