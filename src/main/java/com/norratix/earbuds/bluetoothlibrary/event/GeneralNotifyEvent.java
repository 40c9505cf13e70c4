package com.norratix.earbuds.bluetoothlibrary.event;

/**
 * A frame from the earbuds that is no reply to a pending request: [0x40 | type, cmd, len, values
 * from byte 3...].
 */
public class GeneralNotifyEvent {
    private final byte[] nodifyData;

    public GeneralNotifyEvent(byte[] nodifyData) {
        this.nodifyData = nodifyData;
    }

    public byte[] getNodifyData() {
        return nodifyData;
    }
}
