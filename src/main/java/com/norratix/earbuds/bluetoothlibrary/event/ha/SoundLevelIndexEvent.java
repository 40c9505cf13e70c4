package com.norratix.earbuds.bluetoothlibrary.event.ha;

/**
 * Reply to GET_SOUND_LEVEL_INDEX (HA command 0x01): left and right level indexes.
 */
public class SoundLevelIndexEvent {
    private final int leftIndex;
    private final int rightIndex;

    public SoundLevelIndexEvent(int leftIndex, int rightIndex) {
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
