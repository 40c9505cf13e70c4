package com.norratix.earbuds.bluetoothlibrary.event.ha;

/**
 * Reply to GET_SOUND_LEVEL_SYNC (HA command 0x04): nonzero when the left and right levels are
 * synced.
 */
public class SoundLevelSyncEvent {
    private final int isLeftRightSynced;

    public SoundLevelSyncEvent(int isLeftRightSynced) {
        this.isLeftRightSynced = isLeftRightSynced;
    }

    public int getIsLeftRightSynced() {
        return isLeftRightSynced;
    }
}
