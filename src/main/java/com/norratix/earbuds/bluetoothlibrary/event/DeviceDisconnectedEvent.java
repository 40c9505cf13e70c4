package com.norratix.earbuds.bluetoothlibrary.event;

/**
 * Posted when the link to the earbuds is lost (not when the app disconnects on purpose).
 */
public class DeviceDisconnectedEvent {
    public DeviceDisconnectedEvent() {
    }
}
