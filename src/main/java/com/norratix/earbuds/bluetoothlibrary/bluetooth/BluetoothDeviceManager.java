/*
 * Routes the app's Bluetooth work through one shared instance that holds either the classic or the
 * LE scanner and connector pair, chosen when the instance is first built. Scan results reach the
 * app as EventBus events, posted by a listener that the manager registers on the scanner.
 * connectBoundDevice starts a background thread that checks bonded devices each second, asks the
 * connector to connect those the system reports as connected, and stops once the classic connector
 * reports a link. Command helpers pack a frame and hand it to the connector. cleanUp stops the
 * thread, drops both components and clears the singleton, so the next getInstance builds a new
 * one.
 */
package com.norratix.earbuds.bluetoothlibrary.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.norratix.earbuds.bluetoothlibrary.enums.CommandType;
import com.norratix.earbuds.bluetoothlibrary.event.BluetoothDeviceFoundEvent;
import com.norratix.earbuds.bluetoothlibrary.model.Command;
import com.norratix.earbuds.bluetoothlibrary.model.Device;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton that wraps the Bluetooth scanner and connector used for the earbuds.
 */

public class BluetoothDeviceManager {

    private static final String TAG = BluetoothDeviceManager.class.getSimpleName();

    /**
     * Twenty entries read by getMaxSound: indices 0 to 9 serve the left side and 10 to 19 the
     * right, in the same frequency order.
     */
    public static final byte[] maxSoundLevel = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Eleven entries read by getRETSPLLevel, one per listed frequency in ascending order.
     */
    private static final byte[] retsplLevel = new byte[]{45, 25, 11, 8, 7, 6, 9, 10, 9, 15, 13};

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile BluetoothDeviceManager INSTANCE;
    private IBluetoothScanner bluetoothScanner;
    private IBluetoothConnector bluetoothConnector;
    private IBluetoothScanner.StateChangeListener stateChangeListener;
    /**
     * Loop condition for the polling thread. connectBoundDevice, stopScanning and cleanUp clear
     * it, and so does findConnectedDevice once a classic link is up.
     */
    private boolean _isChecking;
    /**
     * The current polling thread, replaced on each connectBoundDevice call.
     */
    private Thread _thread;
    /**
     * Thirty seconds, in milliseconds.
     */
    private static final int DEFAULT_SCAN_TIMEOUT = 1 * 30 * 1000;

    /**
     * useLe false picks the classic scanner and connector, true picks the LE pair. The
     * application context is kept so the singleton does not hold an Activity.
     */
    private BluetoothDeviceManager(Context context, boolean useLe) {
        if (!useLe) {
            bluetoothScanner = new BluetoothScanner(context.getApplicationContext());
            bluetoothConnector = new BluetoothConnector(context.getApplicationContext());
        } else {
            bluetoothScanner = new BluetoothLeScanner(context.getApplicationContext());
            bluetoothConnector = new BluetoothLeConnector(context.getApplicationContext());
        }

        // Posts a BluetoothDeviceFoundEvent only when the list has at least one device; an empty
        // list is logged and dropped.
        stateChangeListener = deviceList -> {
            Log.d(TAG, "list.size===>" + deviceList.size());
            if (deviceList.size() > 0)
                EventBus.getDefault().post(new BluetoothDeviceFoundEvent(deviceList));
        };
    }

    /**
     * Only the first call's context and useLe take effect. Later calls return the existing
     * instance whatever flag they pass, until cleanUp clears INSTANCE.
     */
    public static BluetoothDeviceManager getInstance(Context context, boolean useLe) {
        if (INSTANCE == null) {
            synchronized (BluetoothDeviceManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BluetoothDeviceManager(context, useLe);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Picks an index from the side and the frequency: left uses 0 to 9 and right adds 10, across
     * 64, 125, 250, 500, 1000, 2000, 4000, 6000, 8000 and 12000. For example, 1000 on the right
     * gives index 14. Any other frequency, such as 750, returns 0 without reading the table.
     */
    public static int getMaxSound(short fre, boolean bleft) {
        int nval = 0;
        if (bleft && fre == 64) nval = maxSoundLevel[0];
        else if (bleft && fre == 125) nval = maxSoundLevel[1];
        else if (bleft && fre == 250) nval = maxSoundLevel[2];
        else if (bleft && fre == 500) nval = maxSoundLevel[3];
        else if (bleft && fre == 1000) nval = maxSoundLevel[4];
        else if (bleft && fre == 2000) nval = maxSoundLevel[5];
        else if (bleft && fre == 4000) nval = maxSoundLevel[6];
        else if (bleft && fre == 6000) nval = maxSoundLevel[7];
        else if (bleft && fre == 8000) nval = maxSoundLevel[8];
        else if (bleft && fre == 12000) nval = maxSoundLevel[9];

        else if (!bleft && fre == 64) nval = maxSoundLevel[10];
        else if (!bleft && fre == 125) nval = maxSoundLevel[11];
        else if (!bleft && fre == 250) nval = maxSoundLevel[12];
        else if (!bleft && fre == 500) nval = maxSoundLevel[13];
        else if (!bleft && fre == 1000) nval = maxSoundLevel[14];
        else if (!bleft && fre == 2000) nval = maxSoundLevel[15];
        else if (!bleft && fre == 4000) nval = maxSoundLevel[16];
        else if (!bleft && fre == 6000) nval = maxSoundLevel[17];
        else if (!bleft && fre == 8000) nval = maxSoundLevel[18];
        else if (!bleft && fre == 12000) nval = maxSoundLevel[19];

        return nval;
    }

    /**
     * Maps eleven frequencies from 125 to 8000 onto indices 0 to 10 of retsplLevel, so 1000 gives
     * index 4. Frequencies not listed, including 64 and 12000, which getMaxSound accepts, return
     * 0.
     */
    public static int getRETSPLLevel(short fre) {
        int nval = 0;
        if (fre == 125) nval = retsplLevel[0];
        else if (fre == 250) nval = retsplLevel[1];
        else if (fre == 500) nval = retsplLevel[2];
        else if (fre == 750) nval = retsplLevel[3];
        else if (fre == 1000) nval = retsplLevel[4];
        else if (fre == 1500) nval = retsplLevel[5];
        else if (fre == 2000) nval = retsplLevel[6];
        else if (fre == 3000) nval = retsplLevel[7];
        else if (fre == 4000) nval = retsplLevel[8];
        else if (fre == 6000) nval = retsplLevel[9];
        else if (fre == 8000) nval = retsplLevel[10];
        return nval;
    }

    /**
     * Restarts bond polling. Any earlier thread has its flag cleared, is interrupted, and gets up
     * to one second to exit, so the old poller normally ends before the new one begins. Failures
     * while stopping the old thread are logged and the restart still goes ahead.
     */
    public void connectBoundDevice() {
        Log.d(TAG, "connectBoundDevice()");
        try {
            _isChecking = false;
            if (_thread != null) {
                Log.d(TAG, "connectBoundDevice().interrupt");
                _thread.interrupt();
                _thread.join(1000);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }
        _isChecking = true;
        _thread = new Thread(this::checkBondDevice);
        _thread.start();
    }

    /**
     * Runs on the polling thread: it calls findConnectedDevice and then sleeps one second, until
     * _isChecking is false. An interrupt during the sleep ends the loop quietly; other exceptions
     * are logged and also end it.
     */
    void checkBondDevice() {
        int count = 0;
        try {
            while (_isChecking == true) {
                count = count + 1;
                Log.d(TAG, "checkBondDevice=" + count);
                findConnectedDevice();
                Thread.sleep(1000);
            }
        } catch (InterruptedException interruptedException) {
        } catch (Exception e) {
            Log.d(TAG, e.getMessage(), e);
        }
    }

    /**
     * One polling pass. It returns early while the adapter is off or not fully on, then checks
     * each bonded device and asks the connector to connect every one the system reports as
     * connected. If there is no adapter, the exception from the first call is logged by the last
     * catch and the pass ends.
     */
    private void findConnectedDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        try {
            if (!adapter.isEnabled()) {
                Log.i(TAG, "adapter.isEnabled()=" + adapter.isEnabled());
                return;
            }
            if (adapter.getState() != BluetoothAdapter.STATE_ON) {
                Log.i(TAG, "adapter.getState()=" + adapter.getState());
                return;
            }
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            Log.i(TAG, "devices.size()=====================" + devices.size());
            for (BluetoothDevice bt : devices) {
                Log.i(TAG, "found_device==================" + bt.getName() + "," + bt.getAddress());
            }
            for (BluetoothDevice bt : devices) {
                // BluetoothDevice.isConnected() is hidden API, so it is called via reflection
                Method m = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class<?>[]) null);
                // A false result skips the device. A reflection failure, such as the method being
                // absent, goes to the generic catch and ends this pass.
                boolean isConnected = (Boolean) m.invoke(bt, (Object[]) null);
                if (!isConnected) continue;
                Log.i(TAG, "device_connected==================" + bt.getName() + "," + bt.getAddress());

                connectDevice(new Device(bt.getName(), bt.getAddress()));

                // Waits up to ten times 300 ms, about three seconds, for a link; only a classic
                // connector can end the wait early.
                for (int i = 0; i < 10; i++) {
                    Thread.sleep(300);
                    if (bluetoothConnector instanceof BluetoothConnector) {
                        BluetoothConnector connector = (BluetoothConnector) bluetoothConnector;
                        if (connector.isConnected()) {
                            Log.d(TAG, "connected_and_stop_loop");
                            _isChecking = false;
                            // Leaves only the wait loop: remaining bonded devices are still tried
                            // in this pass, and the loop in checkBondDevice stops at its next
                            // check.
                            break;
                        }
                    } else if (bluetoothConnector instanceof BluetoothLeConnector) {
                    }
                }
            }
        } catch (InterruptedException e) {
            // Kept for checkBondDevice, whose loop ends on it.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * The timeout is changed only when withTimeout is true; otherwise the scanner keeps its
     * previous value. The existing listener is kept if one is set. The list is cleared first so
     * results from an earlier scan are not reported again.
     */
    public void startScanning(boolean withTimeout) {
        if (withTimeout)
            bluetoothScanner.setTimeout(DEFAULT_SCAN_TIMEOUT);
        if (bluetoothScanner.getListener() == null)
            bluetoothScanner.registerListener(stateChangeListener);
        bluetoothScanner.clearDeviceList();
        bluetoothScanner.scan();
    }

    /**
     * Besides stopping the scanner, this ends bond polling: the flag stops the loop and the
     * interrupt cuts a pending sleep short.
     */
    public void stopScanning() {
        Log.d(TAG, "stopScanning");
        bluetoothScanner.stopScanning();

        _isChecking = false;
        if (_thread != null) {
            Log.d(TAG, "stopScanning().interrupt()");
            _thread.interrupt();
        }
    }

    public void connectDevice(Device device) {
        bluetoothConnector.connect(device);
    }

    public void connectAndDisconnectCurrentOne(Device device) {
        bluetoothConnector.connectAndDisconnectCurrentOne(device);
    }

    public void disconnectDevice(Device device) {
        bluetoothConnector.disconnect(device);
    }

    public BluetoothDevice getConnectedDevice() {
        return bluetoothConnector.getConnectedDevice();
    }

    /**
     * Looks up the command bytes for the type through Constants and queues them for the device's
     * address.
     */
    public void setCommand(Device device, CommandType type) {
        bluetoothConnector.setCommand(device.getDeviceAddress(), Constants.GetCommandBaseOnCommandType(type), type);
    }

    /**
     * Builds a frame from the flag-and-type byte, the command, the data length and the data, then
     * returns the connector's reply. For example, bSet true, type 0x02, cmd 0x11 and data {0x05}
     * give {0x82, 0x11, 0x01, 0x05}. msg is only logged.
     */
    public byte[] sendCommand(String msg, boolean bSet, byte type, byte cmd, byte... data) {
        // Bit 7 carries the set flag and is ORed with type, so a type that used bit 7 could not be
        // told apart from a set.
        byte rw = (byte) ((bSet ? 1 : 0) << 7);
        // Only the low eight bits of the count are kept, so more than 255 data bytes wraps the
        // length; null or empty data gives 0.
        byte length = (byte) ((null != data) ? data.length : 0);
        List<Byte> frameBytes = new ArrayList<>();
        frameBytes.add((byte) (rw | type));
        frameBytes.add(cmd);
        frameBytes.add(length);
        if (null != data) {
            if (data.length > 0) {
                com.jalbetix.ota.util.Utils.append(frameBytes, data);
            }
        }
        byte[] buf = com.jalbetix.ota.util.Utils.toArray(frameBytes);
        Log.d(TAG, "[" + msg + "]");

        return bluetoothConnector.sendCommand(buf);
    }

    public void setCommandList(List<Command> commandList) {
        bluetoothConnector.setCommands(commandList);
    }

    public boolean isCommandQueueEmpty() {
        return bluetoothConnector.isCommandQueueEmpty();
    }

    public void clearScannedDevice() {
        bluetoothScanner.clearDeviceList();
    }

    /**
     * The listener is unregistered before the scanner reference is dropped. Afterwards this
     * object's methods fail on the nulled fields, so callers must fetch a fresh instance through
     * getInstance.
     */
    public void cleanUp() {
        _isChecking = false;
        if (_thread != null) {
            _thread.interrupt();
        }
        bluetoothScanner.clearDeviceList();
        bluetoothScanner.unregisterListener(stateChangeListener);
        bluetoothScanner = null;
        bluetoothConnector = null;
        stateChangeListener = null;
        INSTANCE = null;
    }

    public boolean checkIfMacAddressIsValid(String macAddress) {
        return bluetoothConnector.isMacAddressValid(macAddress);
    }

    public boolean isTargetDeviceBounded(List<Device> bondedDevices) {
        return bluetoothConnector.isHeadphoneClassicConnected(bondedDevices);
    }

    public void clearCommandQueue() {
        bluetoothConnector.clearCommandQueue();
    }

    public int getAWCSMajorVersion() {
        return bluetoothConnector.getAwcsMajorVersion();
    }

    public int getAWCSMinorVersion() {
        return bluetoothConnector.getAwcsMinorVersion();
    }
}
