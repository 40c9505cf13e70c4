package com.norratix.earbuds.hearclarity.heartest.model;

import io.realm.RealmObject;

/**
 * One audiogram: the hearing threshold in dB HL at each tested frequency for each ear, when it was
 * taken and how. Stored with HearingTestResultOperator.
 */
public class HearingTestResult extends RealmObject {

    /** Test types, as sent in key_selected_hearing_test_type; typed-in audiograms use 2. */
    public static final int TEST_TYPE_QUICK = 0;
    public static final int TEST_TYPE_IN_DEPTH = 1;
    public static final int TEST_TYPE_INPUT = 2;

    /** Tested frequencies in Hz. The index into this array is the frequency index below. */
    public static final int[] FREQUENCIES = {125, 250, 500, 1000, 2000, 4000, 8000};

    /** When the result was taken, in milliseconds since the epoch. */
    public long timestamp;
    public int testType;

    public int left125;
    public int left250;
    public int left500;
    public int left1000;
    public int left2000;
    public int left4000;
    public int left8000;

    public int right125;
    public int right250;
    public int right500;
    public int right1000;
    public int right2000;
    public int right4000;
    public int right8000;

    public HearingTestResult() {
    }

    /**
     * Throws IllegalArgumentException for an index outside FREQUENCIES.
     */
    public int getThreshold(boolean isLeft, int frequencyIndex) {
        switch (frequencyIndex) {
            case 0: return isLeft ? left125 : right125;
            case 1: return isLeft ? left250 : right250;
            case 2: return isLeft ? left500 : right500;
            case 3: return isLeft ? left1000 : right1000;
            case 4: return isLeft ? left2000 : right2000;
            case 5: return isLeft ? left4000 : right4000;
            case 6: return isLeft ? left8000 : right8000;
            default: throw new IllegalArgumentException("frequencyIndex " + frequencyIndex);
        }
    }

    /**
     * Throws IllegalArgumentException for an index outside FREQUENCIES.
     */
    public void setThreshold(boolean isLeft, int frequencyIndex, int value) {
        switch (frequencyIndex) {
            case 0: if (isLeft) left125 = value; else right125 = value; break;
            case 1: if (isLeft) left250 = value; else right250 = value; break;
            case 2: if (isLeft) left500 = value; else right500 = value; break;
            case 3: if (isLeft) left1000 = value; else right1000 = value; break;
            case 4: if (isLeft) left2000 = value; else right2000 = value; break;
            case 5: if (isLeft) left4000 = value; else right4000 = value; break;
            case 6: if (isLeft) left8000 = value; else right8000 = value; break;
            default: throw new IllegalArgumentException("frequencyIndex " + frequencyIndex);
        }
    }
}
