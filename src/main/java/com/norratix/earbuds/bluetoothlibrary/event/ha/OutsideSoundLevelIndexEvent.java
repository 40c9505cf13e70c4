package com.norratix.earbuds.bluetoothlibrary.event.ha;

/**
 * Left and right volume indexes (HA command 0x1D), from a GET_OUTSIDE_SOUND_LEVEL_INDEX reply or
 * from the earbuds reporting a change made on them.
 */
public class OutsideSoundLevelIndexEvent {
    private final int leftIndex;
    private final int rightIndex;

    public OutsideSoundLevelIndexEvent(int leftIndex, int rightIndex) {
        this.leftIndex = leftIndex;
        this.rightIndex = rightIndex;
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }
}
