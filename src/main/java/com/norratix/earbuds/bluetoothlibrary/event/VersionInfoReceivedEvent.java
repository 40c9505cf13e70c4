package com.norratix.earbuds.bluetoothlibrary.event;

/**
 * Firmware versions read after connecting (device command 0x01: left bytes 3-5, right bytes 6-8).
 * The last step of the connect sequence.
 */
public class VersionInfoReceivedEvent {
    private final String leftVersion;
    private final String rightVersion;

    public VersionInfoReceivedEvent(String leftVersion, String rightVersion) {
        this.leftVersion = leftVersion;
        this.rightVersion = rightVersion;
    }

    public String getLeftVersion() {
        return leftVersion;
    }

    public String getRightVersion() {
        return rightVersion;
    }
}
