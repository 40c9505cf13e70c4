package com.norratix.earbuds.bluetoothlibrary.event;

/**
 * Posted when the link to the earbuds with this MAC address is up.
 */
public class DeviceConnectedEvent {
    private final String macAddress;

    public DeviceConnectedEvent(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
