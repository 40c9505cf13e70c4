package com.norratix.earbuds.hearclarity.database;

import com.norratix.earbuds.hearclarity.events.OnTestResultFoundEvent;
import com.norratix.earbuds.hearclarity.heartest.model.HearingTestResult;

import org.greenrobot.eventbus.EventBus;

import io.realm.Realm;
import io.realm.Sort;

/**
 * Saves hearing test results in the local Realm store and finds the latest one.
 */
public class HearingTestResultOperator {

    public void saveTestResult(HearingTestResult result) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(r -> r.copyToRealm(result));
        } finally {
            realm.close();
        }
    }

    /**
     * Posts the latest result (by timestamp) as OnTestResultFoundEvent, on the calling thread.
     * With no result saved, the event carries null.
     */
    public void queryTestResult() {
        HearingTestResult lastResult;
        Realm realm = Realm.getDefaultInstance();
        try {
            HearingTestResult found = realm.where(HearingTestResult.class)
                    .sort("timestamp", Sort.DESCENDING)
                    .findFirst();
            // Copied out so the result stays usable after the instance is closed.
            lastResult = (found != null) ? realm.copyFromRealm(found) : null;
        } finally {
            realm.close();
        }
        EventBus.getDefault().post(new OnTestResultFoundEvent(lastResult));
    }
}
