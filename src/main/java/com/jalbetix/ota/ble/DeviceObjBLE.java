package com.jalbetix.ota.ble;

import com.jalbetix.ota.DevObjOTA;

/**
 * A device reached over BLE GATT. Frames go out through its ICommander; the link hands the
 * device's notifications to onReceive.
 */
public class DeviceObjBLE extends DevObjOTA {
    public String Name;
    public String Address;
    public int RSSI;

    private final ICommander _commander;

    public DeviceObjBLE(String name, String address, int rssi, ICommander commander) {
        Name = name;
        Address = address;
        RSSI = rssi;
        _commander = commander;
    }

    public ICommander getICommander() {
        return _commander;
    }

    @Override
    protected void writeFrame(byte[] frame) throws Exception {
        _commander.write(frame);
    }
}
