package com.norratix.earbuds.bluetoothlibrary.enums;

/**
 * Connection state kept on a Device. A device found by a scan starts as Disconnected.
 */
public enum DeviceConnectionType {
    Disconnected,
    Connected
}
