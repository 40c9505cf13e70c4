package com.norratix.earbuds.hearclarity.database;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A connected pair of earbuds as DeviceOperator keeps it, one record per MAC address.
 */
public class SavedDevice extends RealmObject {

    @PrimaryKey
    public String deviceAddress;
    public String deviceName;
    public String versionLeft;
    public String versionRight;
    /** When the device was last saved, in milliseconds since the epoch. */
    public long savedTime;

    public SavedDevice() {
    }
}
