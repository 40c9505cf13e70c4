/*
 * Keeps one GATT link over LE to a pair of earbuds and exchanges command frames with it. connect
 * opens the link, and the callback then discovers the service, looks up its write and notify
 * characteristics and turns notifications on before onLinkReady marks the link ready. A separate
 * thread then posts the connected event and asks for battery and version. sendCommand sends one
 * command at a time under sendLock and waits on pendingRequest, which notification frames complete
 * through BluetoothConnector.onFrame and closeLink cancels. Queued commands run in order on one
 * daemon thread that calls back into sendCommand and postReply, while the link fields are shared
 * between caller threads and the GATT callback thread.
 */
package com.norratix.earbuds.bluetoothlibrary.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.norratix.earbuds.bluetoothlibrary.enums.CommandType;
import com.norratix.earbuds.bluetoothlibrary.event.DeviceConnectedEvent;
import com.norratix.earbuds.bluetoothlibrary.event.DeviceDisconnectedEvent;
import com.norratix.earbuds.bluetoothlibrary.model.Command;
import com.norratix.earbuds.bluetoothlibrary.model.Device;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;

/**
 * LE link to the earbuds: the same frames as BluetoothConnector, written to the write
 * characteristic of Constants.LE_SERVICE_UUID and received as notifications of its notify
 * characteristic. Replies, notifications and queued commands are handled as in
 * BluetoothConnector.
 */
public class BluetoothLeConnector implements IBluetoothConnector {
    private static final String TAG = BluetoothLeConnector.class.getSimpleName();

    private final Context context;
    private final BluetoothAdapter bluetoothAdapter;
    /**
     * Current link, or null when there is none; a new one replaces it on each connect, and the
     * callbacks compare against it to drop events from older links.
     */
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Set by connect and moved into connectedDevice by onLinkReady; closeLink clears both.
     */
    private Device connectingDevice;
    private Device connectedDevice;
    /**
     * Volatile because these flags are written on the GATT callback thread and read by callers and
     * worker threads.
     */
    private volatile boolean isConnected = false;
    private volatile boolean isConnecting = false;

    private final Object sendLock = new Object();
    /**
     * The one request waiting for a reply; it is set only inside sendLock and read on the
     * notification thread.
     */
    private volatile BluetoothConnector.PendingRequest pendingRequest;
    /**
     * Holds the bytes kept over between notifications; each new connect resets it so leftovers
     * from an old link are dropped.
     */
    private byte[] rxBuffer = new byte[0];

    private final LinkedBlockingQueue<Command> commandQueue = new LinkedBlockingQueue<>();
    private Thread commandThread;

    /**
     * Stay 0 until a version reply has been posted through postReply.
     */
    private int awcsMajorVersion = 0;
    private int awcsMinorVersion = 0;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @SuppressLint("MissingPermission")
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Callbacks from a link that closeLink has already closed or replaced are ignored, so
            // a late disconnect of an old link cannot tear down the new one; this also keeps an
            // intentional close from posting an event.
            if (gatt != bluetoothGatt) {
                return;
            }
            // The link is not ready yet: services must still be discovered and notifications
            // enabled.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                // Read before closeLink clears it, so the event is posted only when a ready link
                // drops, not when an attempt fails.
                boolean wasConnected = isConnected;
                closeLink();
                isConnecting = false;
                if (wasConnected) {
                    Log.i(TAG, "link lost");
                    EventBus.getDefault().post(new DeviceDisconnectedEvent());
                }
            }
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(Constants.LE_SERVICE_UUID);
            // A missing service closes the link and clears isConnecting so a later connect call is
            // not ignored.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                Log.e(TAG, "service not found, status=" + status);
                closeLink();
                isConnecting = false;
                return;
            }
            writeCharacteristic = service.getCharacteristic(Constants.LE_WRITE_UUID);
            BluetoothGattCharacteristic notifyCharacteristic = service.getCharacteristic(Constants.LE_NOTIFY_UUID);
            if (writeCharacteristic == null || notifyCharacteristic == null) {
                Log.e(TAG, "characteristics not found");
                closeLink();
                isConnecting = false;
                return;
            }
            // When the client config descriptor exists and its write starts, onDescriptorWrite
            // continues the setup; otherwise the link is treated as ready at once.
            gatt.setCharacteristicNotification(notifyCharacteristic, true);
            BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(Constants.CLIENT_CONFIG_UUID);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (gatt.writeDescriptor(descriptor)) {
                    return;
                }
            }
            onLinkReady();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The write status is not checked: any completed write of the client config descriptor
            // lets onLinkReady run.
            if (Constants.CLIENT_CONFIG_UUID.equals(descriptor.getUuid())) {
                onLinkReady();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // The buffer appendFrames returns replaces rxBuffer, and each frame it hands to the
            // callback is matched against whatever request is waiting at that moment.
            if (value != null && Constants.LE_NOTIFY_UUID.equals(characteristic.getUuid())) {
                rxBuffer = BluetoothConnector.appendFrames(rxBuffer, value, frame -> BluetoothConnector.onFrame(TAG, pendingRequest, frame));
            }
        }
    };

    public BluetoothLeConnector(Context context) {
        this.context = context;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    /**
     * A device that is already connected is not connected again, but its connect sequence is run
     * again. Calls made while a connection is under way are ignored.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void connect(Device device) {
        // While an attempt is under way further calls do nothing; connectAndDisconnectCurrentOne
        // and disconnect clear isConnecting to allow a new one.
        if (device == null || isConnecting) {
            return;
        }
        BluetoothGatt gatt = bluetoothGatt;
        // Same address on a ready link: the link is kept and only the connect sequence runs again,
        // on its own thread because it blocks on replies.
        if (isConnected && gatt != null && gatt.getDevice().getAddress().equals(device.getDeviceAddress())) {
            connectedDevice = device;
            new Thread(() -> runConnectSequence(device), "BluetoothLeConnector-connect").start();
            return;
        }
        // Any older link is closed first so bluetoothGatt only ever refers to the newest attempt.
        closeLink();
        try {
            BluetoothDevice bt = bluetoothAdapter.getRemoteDevice(device.getDeviceAddress());
            isConnecting = true;
            connectingDevice = device;
            rxBuffer = new byte[0];
            // autoConnect false asks for a direct connection; TRANSPORT_LE keeps a dual-mode
            // device from being reached over classic.
            bluetoothGatt = bt.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } catch (Exception e) {
            // getRemoteDevice throws for a malformed address; the attempt then ends with
            // isConnecting cleared.
            Log.e(TAG, e.getMessage(), e);
            isConnecting = false;
        }
    }

    /**
     * The link to another device is closed first; the current device itself stays connected.
     */
    @Override
    public void connectAndDisconnectCurrentOne(Device device) {
        BluetoothGatt gatt = bluetoothGatt;
        // With no link, or a link to the same address, nothing is closed here and connect decides
        // what to do.
        if (device != null && gatt != null && !gatt.getDevice().getAddress().equals(device.getDeviceAddress())) {
            closeLink();
            isConnecting = false;
        }
        connect(device);
    }

    /**
     * Closes the link if it is to this device (or to any device when device is null). Closing on
     * purpose posts no DeviceDisconnectedEvent.
     */
    @Override
    public void disconnect(Device device) {
        BluetoothGatt gatt = bluetoothGatt;
        if (gatt == null) {
            return;
        }
        if (device == null || gatt.getDevice().getAddress().equals(device.getDeviceAddress())) {
            closeLink();
            isConnecting = false;
        }
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        BluetoothGatt gatt = bluetoothGatt;
        return (isConnected && gatt != null) ? gatt.getDevice() : null;
    }

    @Override
    public void setCommand(String deviceAddress, byte[] command, CommandType type) {
        // Commands are run in the order added by the single command thread.
        commandQueue.add(new Command(deviceAddress, command, type));
        startCommandThread();
    }

    @Override
    public void setCommands(List<Command> commandList) {
        commandQueue.addAll(commandList);
        startCommandThread();
    }

    /**
     * Blocks until the reply arrives, at most Constants.REPLY_TIMEOUT_MS.
     */
    @SuppressLint("MissingPermission")
    @Override
    public byte[] sendCommand(byte[] command) {
        // Commands shorter than 2 bytes are rejected without touching the link.
        if (command == null || command.length < 2) {
            return null;
        }
        // Callers such as the command thread and the connect-sequence thread send one at a time,
        // so a reply is matched to only one request.
        synchronized (sendLock) {
            BluetoothGatt gatt = bluetoothGatt;
            BluetoothGattCharacteristic characteristic = writeCharacteristic;
            if (!isConnected || gatt == null || characteristic == null) {
                Log.w(TAG, "sendCommand: not connected");
                return null;
            }
            BluetoothConnector.PendingRequest request = new BluetoothConnector.PendingRequest(command);
            // Published before the write so a reply arriving quickly already finds its request.
            pendingRequest = request;
            try {
                Log.d(TAG, "send=" + com.jalbetix.ota.util.Utils.toHexString(command));
                characteristic.setValue(command);
                // writeCharacteristic returns false when the write cannot be started, for example
                // while another GATT operation is pending; the caller then gets null.
                if (!gatt.writeCharacteristic(characteristic)) {
                    Log.w(TAG, "write failed");
                    return null;
                }
                // Returns once onFrame completes the request, closeLink cancels it or the timeout
                // passes.
                return request.await();
            } finally {
                // Cleared in all cases so later frames are not matched to a finished request.
                pendingRequest = null;
            }
        }
    }

    @Override
    public boolean isCommandQueueEmpty() {
        return commandQueue.isEmpty();
    }

    @Override
    public void clearCommandQueue() {
        commandQueue.clear();
    }

    @Override
    public boolean isMacAddressValid(String macAddress) {
        // Android accepts only uppercase hex pairs separated by colons, so a lowercase address
        // fails this check.
        return BluetoothAdapter.checkBluetoothAddress(macAddress);
    }

    @Override
    public boolean isHeadphoneClassicConnected(List<Device> bondedDevices) {
        return BluetoothConnector.isHeadphoneClassicConnected(bluetoothAdapter, bondedDevices);
    }

    @Override
    public int getAwcsMajorVersion() {
        return awcsMajorVersion;
    }

    @Override
    public int getAwcsMinorVersion() {
        return awcsMinorVersion;
    }

    private void onLinkReady() {
        Device device = connectingDevice;
        // Skips a link that closeLink has already cleared, and a second call from a later
        // descriptor write once the link is ready.
        if (device == null || isConnected) {
            return;
        }
        connectedDevice = device;
        isConnected = true;
        isConnecting = false;
        Log.i(TAG, "connected=" + device.getDeviceAddress());
        // The GATT callbacks must not block, so the sequence waits for its replies elsewhere.
        new Thread(() -> runConnectSequence(device), "BluetoothLeConnector-connect").start();
    }

    @SuppressLint("MissingPermission")
    private void closeLink() {
        BluetoothGatt gatt;
        // Same monitor as startCommandThread; the link fields are cleared together before the GATT
        // is closed outside the lock.
        synchronized (this) {
            gatt = bluetoothGatt;
            bluetoothGatt = null;
            writeCharacteristic = null;
            connectingDevice = null;
            connectedDevice = null;
            isConnected = false;
        }
        // Cancelling wakes a sendCommand caller blocked in await instead of leaving it to time
        // out.
        BluetoothConnector.PendingRequest request = pendingRequest;
        if (request != null) {
            request.cancel();
        }
        if (gatt != null) {
            // Close releases the GATT client after the disconnect; bluetoothGatt is already null,
            // so the resulting callbacks are ignored.
            gatt.disconnect();
            gatt.close();
        }
    }

    /**
     * Connected event, then battery, then versions (the last step the screens wait for).
     */
    private void runConnectSequence(Device device) {
        // Each step blocks in sendCommand, so battery is asked for before version; a failed send
        // passes null to postReply.
        EventBus.getDefault().post(new DeviceConnectedEvent(device.getDeviceAddress()));
        postReply(CommandType.GET_BATTERY_INFO, sendCommand(Constants.GetCommandBaseOnCommandType(CommandType.GET_BATTERY_INFO)));
        postReply(CommandType.GET_VERSION_INFO, sendCommand(Constants.GetCommandBaseOnCommandType(CommandType.GET_VERSION_INFO)));
    }

    private synchronized void startCommandThread() {
        // At most one command thread is ever started for this connector; it is a daemon so it does
        // not keep the process alive.
        if (commandThread != null) {
            return;
        }
        commandThread = new Thread(() -> BluetoothConnector.runCommands(TAG, commandQueue, this, this::postReply), "BluetoothLeConnector-commands");
        commandThread.setDaemon(true);
        commandThread.start();
    }

    /** Battery and versions also update the connected device, as in BluetoothConnector. */
    private void postReply(CommandType type, byte[] reply) {
        // A non-null result holds the major version in byte 0 and the minor version in byte 1; as
        // signed bytes, a value of 0x80 is stored as -128.
        byte[] version = BluetoothConnector.postReply(connectedDevice, type, reply);
        if (version != null) {
            awcsMajorVersion = version[0];
            awcsMinorVersion = version[1];
        }
    }
}
