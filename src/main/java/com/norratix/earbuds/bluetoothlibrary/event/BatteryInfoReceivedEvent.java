package com.norratix.earbuds.bluetoothlibrary.event;

/**
 * Battery levels in percent read from the earbuds after connecting (device command 0x05: left at
 * byte 3, right at byte 4).
 */
public class BatteryInfoReceivedEvent {
    private final int leftBattery;
    private final int rightBattery;

    public BatteryInfoReceivedEvent(int leftBattery, int rightBattery) {
        this.leftBattery = leftBattery;
        this.rightBattery = rightBattery;
    }

    public int getLeftBattery() {
        return leftBattery;
    }

    public int getRightBattery() {
        return rightBattery;
    }
}
