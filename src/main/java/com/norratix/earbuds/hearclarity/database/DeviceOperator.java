package com.norratix.earbuds.hearclarity.database;

import com.norratix.earbuds.bluetoothlibrary.model.Device;

import io.realm.Realm;

/**
 * Keeps the connected earbuds in the local Realm store, one record per MAC address.
 */
public class DeviceOperator {

    /**
     * Saves the device's address, name and versions, replacing the record of an earlier
     * connection to the same address.
     */
    public void saveDeviceToLocal(Device device) {
        SavedDevice savedDevice = new SavedDevice();
        savedDevice.deviceAddress = device.getDeviceAddress();
        savedDevice.deviceName = device.getDeviceName();
        savedDevice.versionLeft = device.getVersionLeft();
        savedDevice.versionRight = device.getVersionRight();
        savedDevice.savedTime = System.currentTimeMillis();

        Realm realm = Realm.getDefaultInstance();
        try {
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(savedDevice));
        } finally {
            realm.close();
        }
    }
}
