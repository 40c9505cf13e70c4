/*
 * Finds nearby Bluetooth LE devices for the scanner interface the manager uses. scan starts a
 * low-latency scan with no filters once the adapter is on. The callback keeps one entry per
 * address for devices that advertise a non-empty name, and passes the whole list to the registered
 * listener each time an entry is added. isScanning records whether a scan was started, so
 * stopScanning only stops an active one; a failed start clears it.
 */
package com.norratix.earbuds.bluetoothlibrary.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.util.Log;

import com.norratix.earbuds.bluetoothlibrary.model.Device;

import java.util.ArrayList;
import java.util.List;

public class BluetoothLeScanner implements IBluetoothScanner {
    private static final String TAG = "BluetoothLeScanner";
    /**
     * Filled by the scan callback and handed to the listener as this same object, so
     * clearDeviceList also empties any list reference a listener kept.
     */
    private List<Device> bleDeviceList;

    private StateChangeListener listener;
    private BluetoothAdapter bluetoothAdapter;
    private  android.bluetooth.le.BluetoothLeScanner bluetoothLeScanner;
    private ScanCallback scanCallback;
    private int scanTimeout = -1;
    private boolean isScanning = false;

    @SuppressLint("MissingPermission")
    public BluetoothLeScanner(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // getBluetoothLeScanner can return null while Bluetooth is off, which is why scan asks
        // again and stopScanning checks for null.
        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        initialScanCallback();
    }


    @Override
    public void scan() {
        // Set before the adapter checks below, so it is true even when those checks skip the
        // start.
        isScanning = true;
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        ArrayList<ScanFilter> filters = new ArrayList<>();
        if (bluetoothLeScanner == null) {
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        // The start needs a scanner object and an adapter in STATE_ON; otherwise scan returns
        // without starting anything.
        if (bluetoothAdapter != null && bluetoothLeScanner!=null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
            bluetoothLeScanner.startScan(filters, scanSettings, scanCallback);
        }
    }

    @Override
    public void setTimeout(int timeoutInMillis) {
        scanTimeout = timeoutInMillis;
    }

    @Override
    public List<Device> getDeviceList() {
        return bleDeviceList;
    }

    @Override
    public void registerListener(StateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void unregisterListener(StateChangeListener listener) {
        this.listener = null;
    }

    @Override
    public void stopScanning() {
        // The guard keeps stopScan from being called when no scan was started through this object,
        // and while Bluetooth is off, when the platform has ended the scan already.
        if (isScanning && bluetoothLeScanner != null) {
            if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                bluetoothLeScanner.stopScan(scanCallback);
            }
            isScanning = false;
        }
    }

    @Override
    public void clearDeviceList() {
        bleDeviceList.clear();
    }

    @Override
    public StateChangeListener getListener() {
        return listener;
    }

    /**
     * Called once from the constructor, so the list and the callback exist before any scan or
     * clearDeviceList call.
     */
    private void initialScanCallback() {
        bleDeviceList = new ArrayList<>();
        scanCallback = new ScanCallback() {
            @SuppressLint("MissingPermission")
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                final BluetoothDevice device = result.getDevice();
                final String deviceName = device.getName();
                // Unnamed devices are ignored. A device seen again keeps its first entry and name,
                // so the listener hears only about additions.
                if (deviceName != null && !deviceName.isEmpty()) {
                    boolean existed = false;
                    for (Device d : bleDeviceList) {
                        if (device.getAddress().equals(d.getDeviceAddress())) {
                            existed = true;
                        }
                    }
                    if (!existed) {
                        Device newDevice = new Device(deviceName, device.getAddress());
                        bleDeviceList.add(newDevice);
                        // The listener gets the whole list, not just the new device; with no
                        // listener set, the device is still recorded.
                        if (listener != null) {
                            listener.onDeviceListChanged(bleDeviceList);
                        }
                    }
                }

            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result :
                        results) {
                    result.getDevice();
                }

            }

            @Override
            public void onScanFailed(int errorCode) {
                Log.e("Scan Failed", "Error Code: " + errorCode);
                // A second start of the same scan fails while the first goes on.
                if (errorCode != SCAN_FAILED_ALREADY_STARTED) {
                    // Clearing the flag means a later stopScanning skips stopScan for a scan that
                    // never started.
                    isScanning = false;
                }

            }
        };
    }
}
