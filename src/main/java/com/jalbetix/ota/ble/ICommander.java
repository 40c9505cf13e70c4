package com.jalbetix.ota.ble;

/**
 * The BLE link of one DeviceObjBLE: writes its frames and sets the connection priority.
 */
public interface ICommander {
    void write(byte[] frame) throws Exception;

    void requestConnectionPriority_HIGH();

    void requestConnectionPriority_LOW_POWER();
}
