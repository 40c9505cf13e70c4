package com.norratix.earbuds.bluetoothlibrary.event.ha;

/**
 * Reply to GET_MODE_INDEX (HA command 0x05): the current mode index.
 */
public class GetModeIndexEvent {
    private final int modeIndex;

    public GetModeIndexEvent(int modeIndex) {
        this.modeIndex = modeIndex;
    }

    public int getModeIndex() {
        return modeIndex;
    }
}
