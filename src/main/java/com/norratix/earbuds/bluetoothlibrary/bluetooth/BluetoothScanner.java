/*
 * Looks for the earbuds over classic Bluetooth: the bonded devices are listed first, then devices
 * found by discovery, and each is kept only if its name is in Devices.devicesList and its address
 * is new. scan registers the broadcast receiver once per session and, with a timeout set, keeps
 * discovery running until the main-thread timeout calls stopScanning. The listener gets a copy of
 * the list on each addition.
 */
package com.norratix.earbuds.bluetoothlibrary.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norratix.earbuds.bluetoothlibrary.model.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Classic scanner: reports the bonded devices and those found by discovery whose name is one of
 * the earbuds in Devices.devicesList, deduplicated by address. The listener gets a copy of the
 * whole list each time a device is added.
 */
public class BluetoothScanner implements IBluetoothScanner {
    private static final String TAG = "BluetoothScanner";

    private final Context context;
    private final BluetoothAdapter bluetoothAdapter;
    private final List<Device> deviceList = new ArrayList<>();
    /**
     * Main-looper handler, so the timeout stop runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeoutRunnable = this::stopScanning;
    private StateChangeListener listener;
    /**
     * -1 means no timeout; any value of 0 or less acts the same, ending the scan when one
     * discovery finishes.
     */
    private int scanTimeout = -1;
    /**
     * Also tells whether the receiver is registered, so stopScanning unregisters it only once.
     */
    private boolean isScanning = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    addDevice(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // One discovery lasts about 12 s: with a timeout it is restarted until the
                // timeout stops the scan, without one the scan ends here.
                if (isScanning && scanTimeout > 0) {
                    bluetoothAdapter.startDiscovery();
                } else {
                    stopScanning();
                }
            }
        }
    };

    public BluetoothScanner(Context context) {
        this.context = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void scan() {
        if (bluetoothAdapter == null || bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            Log.i(TAG, "scan(): Bluetooth is not on");
            return;
        }
        // A call made while already scanning keeps the registered receiver and only restarts
        // discovery and the timeout.
        if (!isScanning) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13 and later take an explicit export flag here; earlier versions have
                // only the two-argument form.
                context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            isScanning = true;
        }
        // Paired earbuds that are already connected do not answer discovery, so the bonded ones
        // are listed first.
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            addDevice(device);
        }
        if (bluetoothAdapter.isDiscovering()) {
            // A running discovery is cancelled so a fresh one starts.
            bluetoothAdapter.cancelDiscovery();
        }
        bluetoothAdapter.startDiscovery();
        // The old timeout is dropped so each call restarts it; with 30000 ms, calls at 0 s and 10
        // s stop the scan at 40 s.
        handler.removeCallbacks(timeoutRunnable);
        if (scanTimeout > 0) {
            handler.postDelayed(timeoutRunnable, scanTimeout);
        }
    }

    @Override
    public void setTimeout(int timeoutInMillis) {
        scanTimeout = timeoutInMillis;
    }

    @Override
    public List<Device> getDeviceList() {
        // Returns the live list, so the caller sees later additions and clearDeviceList.
        return deviceList;
    }

    @Override
    public void registerListener(StateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void unregisterListener(StateChangeListener listener) {
        // Clears the registered listener whatever argument is passed.
        this.listener = null;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void stopScanning() {
        // Removed even when not scanning so a stale timeout never fires later.
        handler.removeCallbacks(timeoutRunnable);
        if (!isScanning) {
            return;
        }
        isScanning = false;
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, e.getMessage(), e);
        }
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
    }

    @Override
    public void clearDeviceList() {
        // The listener is not told about the clearing.
        deviceList.clear();
    }

    @Override
    public StateChangeListener getListener() {
        return listener;
    }

    @SuppressLint("MissingPermission")
    private void addDevice(BluetoothDevice device) {
        String deviceName = device.getName();
        String deviceAddress = device.getAddress();
        // Only the earbuds named in the config are listed.
        if (deviceName == null || !Devices.devicesList.contains(deviceName)) {
            return;
        }
        // Deduplicated by address only, so the same address never appears twice.
        for (Device d : deviceList) {
            if (deviceAddress.equals(d.getDeviceAddress())) {
                return;
            }
        }
        deviceList.add(new Device(deviceName, deviceAddress));
        if (listener != null) {
            // A copy is passed so the listener's list does not change under it.
            listener.onDeviceListChanged(new ArrayList<>(deviceList));
        }
    }
}
