package com.norratix.earbuds.bluetoothlibrary.event.ha;

/**
 * Reply to GET_HA_MAX_LEVEL (HA command 0x08): level count at byte 4, mode count at byte 5.
 */
public class GetHaMaxLevel {
    private final int maxLevelCount;
    private final int maxModeCount;

    public GetHaMaxLevel(int maxLevelCount, int maxModeCount) {
        this.maxLevelCount = maxLevelCount;
        this.maxModeCount = maxModeCount;
    }

    public int getMaxLevelCount() {
        return maxLevelCount;
    }

    public int getMaxModeCount() {
        return maxModeCount;
    }
}
