/*
 * Immutable reply holder: all nine values are fixed in the constructor and only read back through
 * getters. The same nine-value order is what Constants.SetHAMix stages for SET_MIX, so a value
 * read from one slot here can be written back through the matching argument there.
 */
package com.norratix.earbuds.bluetoothlibrary.event.ha;

/**
 * Reply to GET_MIX: switch, left gain and right gain for A2DP, SOC and VP, in that order.
 */
public class GetMixModeEvent {
    /**
     * Each field keeps the int it was given; no range is checked here.
     */
    private final int a2dpSwitches;
    private final int a2dpLeftGain;
    private final int a2dpRightGain;
    private final int socSwitches;
    private final int socLeftGain;
    private final int socRightGain;
    private final int vpSwitches;
    private final int vpLeftGain;
    private final int vpRightGain;

    /**
     * Arguments follow the field order. Every parameter is an int, so two swapped arguments still
     * compile and put values in the wrong slots.
     */
    public GetMixModeEvent(int a2dpSwitches, int a2dpLeftGain, int a2dpRightGain, int socSwitches, int socLeftGain, int socRightGain, int vpSwitches, int vpLeftGain, int vpRightGain) {
        this.a2dpSwitches = a2dpSwitches;
        this.a2dpLeftGain = a2dpLeftGain;
        this.a2dpRightGain = a2dpRightGain;
        this.socSwitches = socSwitches;
        this.socLeftGain = socLeftGain;
        this.socRightGain = socRightGain;
        this.vpSwitches = vpSwitches;
        this.vpLeftGain = vpLeftGain;
        this.vpRightGain = vpRightGain;
    }

    public int getA2dpSwitches() {
        return a2dpSwitches;
    }

    public int getA2dpLeftGain() {
        return a2dpLeftGain;
    }

    public int getA2dpRightGain() {
        return a2dpRightGain;
    }

    public int getSocSwitches() {
        return socSwitches;
    }

    public int getSocLeftGain() {
        return socLeftGain;
    }

    public int getSocRightGain() {
        return socRightGain;
    }

    public int getVpSwitches() {
        return vpSwitches;
    }

    public int getVpLeftGain() {
        return vpLeftGain;
    }

    public int getVpRightGain() {
        return vpRightGain;
    }
}
