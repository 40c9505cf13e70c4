package com.norratix.earbuds.bluetoothlibrary.bluetooth;

import com.norratix.earbuds.bluetoothlibrary.model.Device;

import java.util.List;

/**
 * A scanner for earbuds, classic (BluetoothScanner) or LE (BluetoothLeScanner). Found devices are
 * reported to one listener as the whole list.
 */
public interface IBluetoothScanner {

    interface StateChangeListener {
        void onDeviceListChanged(List<Device> deviceList);
    }

    void scan();

    /**
     * A timeout of 0 or less lets the scan run until it ends by itself or stopScanning.
     */
    void setTimeout(int timeoutInMillis);

    List<Device> getDeviceList();

    void registerListener(StateChangeListener listener);

    void unregisterListener(StateChangeListener listener);

    void stopScanning();

    void clearDeviceList();

    StateChangeListener getListener();
}
