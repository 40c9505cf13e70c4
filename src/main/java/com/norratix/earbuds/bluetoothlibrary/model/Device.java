/*
 * Holds one pair's state: the name and address are fixed at construction, while battery, version
 * and connection fields are filled in later through the setters. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, so the two must always be changed
 * together. The connection type travels through the Parcel as its enum ordinal.
 */
package com.norratix.earbuds.bluetoothlibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norratix.earbuds.bluetoothlibrary.enums.DeviceConnectionType;

/**
 * A pair of earbuds as the app knows it: name and MAC address from the scan, battery levels (in
 * percent) and firmware versions read after connecting. Passed between screens as a Parcelable.
 */
public class Device implements Parcelable {
    private String deviceName;
    private String deviceAddress;
    /**
     * Battery values stay 0 until a setter runs, and a Parcel round trip keeps that 0.
     */
    private int batteryLeft;
    private int batteryRight;
    private int batteryCase;
    private String versionLeft;
    private String versionRight;
    /**
     * Defaults to Disconnected so a newly built device never holds null here, which writeToParcel
     * needs because it calls ordinal() on this field.
     */
    private DeviceConnectionType connectionType = DeviceConnectionType.Disconnected;

    public Device(String deviceName, String deviceAddress) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
    }

    /**
     * A Parcel carries no field names, so these reads must follow writeToParcel's order; a swapped
     * pair of reads would quietly put one value into the wrong field.
     */
    protected Device(Parcel in) {
        deviceName = in.readString();
        deviceAddress = in.readString();
        batteryLeft = in.readInt();
        batteryRight = in.readInt();
        batteryCase = in.readInt();
        versionLeft = in.readString();
        versionRight = in.readString();
        // The ordinal is mapped back through values(), so reordering or inserting
        // DeviceConnectionType constants changes which state a parcelled device comes back with.
        connectionType = DeviceConnectionType.values()[in.readInt()];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceName);
        dest.writeString(deviceAddress);
        dest.writeInt(batteryLeft);
        dest.writeInt(batteryRight);
        dest.writeInt(batteryCase);
        dest.writeString(versionLeft);
        dest.writeString(versionRight);
        dest.writeInt(connectionType.ordinal());
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild a Device from a Parcel and to make typed
     * arrays of devices.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public int getBatteryLeft() {
        return batteryLeft;
    }

    public void setBatteryLeft(int batteryLeft) {
        this.batteryLeft = batteryLeft;
    }

    public int getBatteryRight() {
        return batteryRight;
    }

    public void setBatteryRight(int batteryRight) {
        this.batteryRight = batteryRight;
    }

    public int getBatteryCase() {
        return batteryCase;
    }

    public void setBatteryCase(int batteryCase) {
        this.batteryCase = batteryCase;
    }

    public String getVersionLeft() {
        return versionLeft;
    }

    public void setVersionLeft(String versionLeft) {
        this.versionLeft = versionLeft;
    }

    public String getVersionRight() {
        return versionRight;
    }

    public void setVersionRight(String versionRight) {
        this.versionRight = versionRight;
    }

    public DeviceConnectionType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(DeviceConnectionType connectionType) {
        this.connectionType = connectionType;
    }
}
