package com.norratix.earbuds.hearclarity.events;

import com.norratix.earbuds.hearclarity.heartest.model.HearingTestResult;

/**
 * Posted with the latest saved hearing test result. hearingTestResult is null when none is saved.
 */
public class OnTestResultFoundEvent {
    public final HearingTestResult hearingTestResult;

    public OnTestResultFoundEvent(HearingTestResult hearingTestResult) {
        this.hearingTestResult = hearingTestResult;
    }
}
