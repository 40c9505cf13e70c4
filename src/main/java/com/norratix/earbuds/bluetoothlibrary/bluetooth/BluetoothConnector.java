package com.norratix.earbuds.bluetoothlibrary.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.norratix.earbuds.bluetoothlibrary.enums.CommandType;
import com.norratix.earbuds.bluetoothlibrary.event.BatteryInfoReceivedEvent;
import com.norratix.earbuds.bluetoothlibrary.event.DeviceConnectedEvent;
import com.norratix.earbuds.bluetoothlibrary.event.DeviceDisconnectedEvent;
import com.norratix.earbuds.bluetoothlibrary.event.GeneralNotifyEvent;
import com.norratix.earbuds.bluetoothlibrary.event.VersionInfoReceivedEvent;
import com.norratix.earbuds.bluetoothlibrary.event.ha.DeviceClassicConnected;
import com.norratix.earbuds.bluetoothlibrary.event.ha.GetHaMaxLevel;
import com.norratix.earbuds.bluetoothlibrary.event.ha.GetMixModeEvent;
import com.norratix.earbuds.bluetoothlibrary.event.ha.GetModeIndexEvent;
import com.norratix.earbuds.bluetoothlibrary.event.ha.OutsideSoundLevelIndexEvent;
import com.norratix.earbuds.bluetoothlibrary.event.ha.SoundLevelIndexEvent;
import com.norratix.earbuds.bluetoothlibrary.event.ha.SoundLevelSyncEvent;
import com.norratix.earbuds.bluetoothlibrary.model.Command;
import com.norratix.earbuds.bluetoothlibrary.model.Device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Classic link to the earbuds: an RFCOMM (SPP) socket with a reader thread. A frame from the
 * earbuds that answers the request sendCommand is waiting for is returned to it; every other frame
 * is posted as GeneralNotifyEvent. Commands queued by setCommand/setCommands are sent one at a
 * time by a worker thread and their replies posted as typed events.
 */
public class BluetoothConnector implements IBluetoothConnector {
    private static final String TAG = BluetoothConnector.class.getSimpleName();

    private final BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket socket;
    private OutputStream outputStream;
    private BluetoothDevice bluetoothDevice;
    private Device connectedDevice;
    private volatile boolean isConnected = false;
    private volatile boolean isConnecting = false;

    /**
     * One request at a time waits for its reply.
     */
    private final Object sendLock = new Object();
    private volatile PendingRequest pendingRequest;
    private byte[] rxBuffer = new byte[0];

    private final LinkedBlockingQueue<Command> commandQueue = new LinkedBlockingQueue<>();
    private Thread commandThread;

    private int awcsMajorVersion = 0;
    private int awcsMinorVersion = 0;

    public BluetoothConnector(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Runs on its own thread. A device that is already connected is not connected again, but its
     * connect sequence (events, battery, versions) is run again. Calls made while a connection is
     * under way are ignored.
     */
    @Override
    public void connect(Device device) {
        if (device == null || isConnecting) {
            return;
        }
        isConnecting = true;
        new Thread(() -> {
            try {
                String address = device.getDeviceAddress();
                BluetoothDevice current = bluetoothDevice;
                if (!isConnected || current == null || !current.getAddress().equals(address)) {
                    closeLink();
                    if (!openLink(address)) {
                        return;
                    }
                }
                connectedDevice = device;
                runConnectSequence(device);
            } finally {
                isConnecting = false;
            }
        }, "BluetoothConnector-connect").start();
    }

    /**
     * The link to another device is closed first; the current device itself stays connected.
     */
    @Override
    public void connectAndDisconnectCurrentOne(Device device) {
        BluetoothDevice current = bluetoothDevice;
        if (device != null && current != null && !current.getAddress().equals(device.getDeviceAddress())) {
            closeLink();
        }
        connect(device);
    }

    /**
     * Closes the link if it is to this device (or to any device when device is null). Closing on
     * purpose posts no DeviceDisconnectedEvent.
     */
    @Override
    public void disconnect(Device device) {
        BluetoothDevice current = bluetoothDevice;
        if (current == null) {
            return;
        }
        if (device == null || current.getAddress().equals(device.getDeviceAddress())) {
            closeLink();
        }
    }

    @Override
    public BluetoothDevice getConnectedDevice() {
        return isConnected ? bluetoothDevice : null;
    }

    @Override
    public void setCommand(String deviceAddress, byte[] command, CommandType type) {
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
    @Override
    public byte[] sendCommand(byte[] command) {
        if (command == null || command.length < 2) {
            return null;
        }
        synchronized (sendLock) {
            OutputStream out = outputStream;
            if (!isConnected || out == null) {
                Log.w(TAG, "sendCommand: not connected");
                return null;
            }
            PendingRequest request = new PendingRequest(command);
            pendingRequest = request;
            try {
                Log.d(TAG, "send=" + com.jalbetix.ota.util.Utils.toHexString(command));
                out.write(command);
                out.flush();
                return request.await();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
                return null;
            } finally {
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
        return BluetoothAdapter.checkBluetoothAddress(macAddress);
    }

    @Override
    public boolean isHeadphoneClassicConnected(List<Device> bondedDevices) {
        return isHeadphoneClassicConnected(bluetoothAdapter, bondedDevices);
    }

    /**
     * True when one of these devices is bonded and its classic link is up (for both connectors).
     */
    @SuppressLint("MissingPermission")
    static boolean isHeadphoneClassicConnected(BluetoothAdapter bluetoothAdapter, List<Device> bondedDevices) {
        if (bondedDevices == null || bluetoothAdapter == null) {
            return false;
        }
        try {
            for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                for (Device device : bondedDevices) {
                    if (bt.getAddress().equals(device.getDeviceAddress()) && isClassicConnected(bt)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    @Override
    public int getAwcsMajorVersion() {
        return awcsMajorVersion;
    }

    @Override
    public int getAwcsMinorVersion() {
        return awcsMinorVersion;
    }

    @SuppressLint("MissingPermission")
    private boolean openLink(String address) {
        BluetoothSocket s = null;
        try {
            BluetoothDevice bt = bluetoothAdapter.getRemoteDevice(address);
            // Discovery slows the connection down, so it is stopped first.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            s = bt.createRfcommSocketToServiceRecord(Constants.SPP_UUID);
            s.connect();
            InputStream in = s.getInputStream();
            synchronized (this) {
                socket = s;
                outputStream = s.getOutputStream();
                bluetoothDevice = bt;
                rxBuffer = new byte[0];
                isConnected = true;
            }
            final BluetoothSocket linkSocket = s;
            new Thread(() -> readLoop(linkSocket, in), "BluetoothConnector-reader").start();
            Log.i(TAG, "connected=" + address);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "connect failed: " + address + ", " + e.getMessage(), e);
            closeQuietly(s);
            return false;
        }
    }

    private void closeLink() {
        BluetoothSocket s;
        synchronized (this) {
            s = socket;
            socket = null;
            outputStream = null;
            bluetoothDevice = null;
            connectedDevice = null;
            isConnected = false;
        }
        PendingRequest request = pendingRequest;
        if (request != null) {
            request.cancel();
        }
        closeQuietly(s);
    }

    private void readLoop(BluetoothSocket s, InputStream in) {
        byte[] buf = new byte[1024];
        try {
            int n;
            while ((n = in.read(buf)) >= 0) {
                if (n > 0) {
                    onBytes(Arrays.copyOf(buf, n));
                }
            }
        } catch (IOException e) {
            Log.d(TAG, "read: " + e.getMessage());
        }
        // Only a link that was not closed (or replaced) on purpose counts as lost.
        boolean lost;
        synchronized (this) {
            lost = socket == s;
        }
        if (lost) {
            Log.i(TAG, "link lost");
            closeLink();
            EventBus.getDefault().post(new DeviceDisconnectedEvent());
        }
    }

    private void onBytes(byte[] data) {
        rxBuffer = appendFrames(rxBuffer, data, frame -> onFrame(TAG, pendingRequest, frame));
    }

    /**
     * The connect sequence: connected events, then battery, then versions. The version event is
     * the last step the screens wait for.
     */
    private void runConnectSequence(Device device) {
        EventBus.getDefault().post(new DeviceConnectedEvent(device.getDeviceAddress()));
        EventBus.getDefault().post(new DeviceClassicConnected(device));
        postReply(CommandType.GET_BATTERY_INFO, sendCommand(Constants.GetCommandBaseOnCommandType(CommandType.GET_BATTERY_INFO)));
        postReply(CommandType.GET_VERSION_INFO, sendCommand(Constants.GetCommandBaseOnCommandType(CommandType.GET_VERSION_INFO)));
    }

    private synchronized void startCommandThread() {
        if (commandThread != null) {
            return;
        }
        commandThread = new Thread(() -> runCommands(TAG, commandQueue, this, this::postReply), "BluetoothConnector-commands");
        commandThread.setDaemon(true);
        commandThread.start();
    }

    private void postReply(CommandType type, byte[] reply) {
        byte[] version = postReply(connectedDevice, type, reply);
        if (version != null) {
            awcsMajorVersion = version[0];
            awcsMinorVersion = version[1];
        }
    }

    interface ReplyListener {
        void onReply(CommandType type, byte[] reply);
    }

    /**
     * The command worker of both connectors: sends each queued command whose device is the
     * connected one (others are dropped) and hands its reply to listener, until interrupted.
     */
    static void runCommands(String tag, LinkedBlockingQueue<Command> commandQueue, IBluetoothConnector connector, ReplyListener listener) {
        while (true) {
            Command command;
            try {
                command = commandQueue.take();
            } catch (InterruptedException e) {
                return;
            }
            BluetoothDevice current = connector.getConnectedDevice();
            if (current == null
                    || (command.getDeviceAddress() != null && !command.getDeviceAddress().equals(current.getAddress()))) {
                Log.w(tag, "command dropped, device not connected: " + command.getCommandType());
                continue;
            }
            listener.onReply(command.getCommandType(), connector.sendCommand(command.getCommand()));
        }
    }

    /**
     * Battery and versions also update the connected device; the other replies go to
     * postHaReply. Returns the left earbud's version bytes of a version reply, else null.
     */
    static byte[] postReply(Device device, CommandType type, byte[] reply) {
        if (reply == null) {
            return null;
        }
        if (type == CommandType.GET_BATTERY_INFO) {
            // Device replies carry their values from byte 3: left, right.
            if (reply.length >= 5) {
                if (device != null) {
                    device.setBatteryLeft(reply[3]);
                    device.setBatteryRight(reply[4]);
                }
                EventBus.getDefault().post(new BatteryInfoReceivedEvent(reply[3], reply[4]));
            }
        } else if (type == CommandType.GET_VERSION_INFO) {
            // Three bytes per side: left 3-5, right 6-8.
            if (reply.length >= 9) {
                String left = com.jalbetix.ota.util.Utils.toVersionText(Arrays.copyOfRange(reply, 3, 6));
                String right = com.jalbetix.ota.util.Utils.toVersionText(Arrays.copyOfRange(reply, 6, 9));
                if (device != null) {
                    device.setVersionLeft(left);
                    device.setVersionRight(right);
                }
                EventBus.getDefault().post(new VersionInfoReceivedEvent(left, right));
                return Arrays.copyOfRange(reply, 3, 6);
            }
        } else {
            postHaReply(type, reply);
        }
        return null;
    }

    /**
     * Turns a reply to an HA GET command into its event. SET replies are acknowledgements and post
     * nothing. The spec mode table has no event of its own: its reply goes out as
     * GeneralNotifyEvent ([0x42, 0x31, len, status, table byte 0, table byte 1]).
     */
    static void postHaReply(CommandType type, byte[] reply) {
        EventBus bus = EventBus.getDefault();
        switch (type) {
            case GET_MIX:
                if (isHaReplyOk(reply, 9)) {
                    bus.post(new GetMixModeEvent(reply[4], reply[5], reply[6], reply[7], reply[8],
                            reply[9], reply[10], reply[11], reply[12]));
                }
                break;
            case GET_SPEC_MODE_TABLE:
                if (isHaReplyOk(reply, 2)) {
                    bus.post(new GeneralNotifyEvent(reply));
                }
                break;
            case GET_MODE_INDEX:
                if (isHaReplyOk(reply, 1)) {
                    bus.post(new GetModeIndexEvent(reply[4]));
                }
                break;
            case GET_SOUND_LEVEL_INDEX:
                if (isHaReplyOk(reply, 2)) {
                    bus.post(new SoundLevelIndexEvent(reply[4], reply[5]));
                }
                break;
            case GET_SOUND_LEVEL_SYNC:
                if (isHaReplyOk(reply, 1)) {
                    bus.post(new SoundLevelSyncEvent(reply[4]));
                }
                break;
            case GET_OUTSIDE_SOUND_LEVEL_INDEX:
                if (isHaReplyOk(reply, 2)) {
                    bus.post(new OutsideSoundLevelIndexEvent(reply[4], reply[5]));
                }
                break;
            case GET_HA_MAX_LEVEL:
                if (isHaReplyOk(reply, 2)) {
                    bus.post(new GetHaMaxLevel(reply[4], reply[5]));
                }
                break;
            default:
                break;
        }
    }

    /**
     * A frame that answers the pending request goes to it; any other frame to postNotify.
     */
    static void onFrame(String tag, PendingRequest request, byte[] frame) {
        Log.d(tag, "recv=" + com.jalbetix.ota.util.Utils.toHexString(frame));
        if (request != null && request.offer(frame)) {
            return;
        }
        postNotify(frame);
    }

    /**
     * A frame that answers no request. Function-key and tuning/MP-test frames also update
     * DevObjHB. A volume index reported by the earbuds (HA 0x1D, left at 3, right at 4) is also
     * posted as OutsideSoundLevelIndexEvent.
     */
    static void postNotify(byte[] frame) {
        DevObjHB devObjHB = DevObjHB.getDevObjHB(null);
        devObjHB.notifyFuncKey(frame);
        devObjHB.isHearTuningMPTestON(frame);
        EventBus.getDefault().post(new GeneralNotifyEvent(frame));
        if (frame.length >= 5 && (frame[0] & 0x0F) == Constants.TYPE_HA && frame[1] == Constants.HA_VOLUME_INDEX) {
            EventBus.getDefault().post(new OutsideSoundLevelIndexEvent(frame[3], frame[4]));
        }
    }

    /**
     * In an HA reply byte 3 is the status and count values follow from byte 4.
     */
    static boolean isHaReplyOk(byte[] reply, int count) {
        return reply.length >= 4 + count && reply[3] == Constants.STATUS_OK;
    }

    interface FrameListener {
        void onFrame(byte[] frame);
    }

    /**
     * Appends data to what is left of earlier reads, hands each complete frame
     * ([byte 0, cmd, len, len bytes]) to listener and returns the incomplete rest.
     */
    static byte[] appendFrames(byte[] rest, byte[] data, FrameListener listener) {
        byte[] all = Arrays.copyOf(rest, rest.length + data.length);
        System.arraycopy(data, 0, all, rest.length, data.length);
        int pos = 0;
        while (all.length - pos >= 3) {
            int size = 3 + (all[pos + 2] & 0xFF);
            if (all.length - pos < size) {
                break;
            }
            listener.onFrame(Arrays.copyOfRange(all, pos, pos + size));
            pos += size;
        }
        return Arrays.copyOfRange(all, pos, all.length);
    }

    /**
     * BluetoothDevice.isConnected() is hidden API, so it is called via reflection.
     */
    private static boolean isClassicConnected(BluetoothDevice device) throws Exception {
        Method m = BluetoothDevice.class.getDeclaredMethod("isConnected", (Class<?>[]) null);
        return (Boolean) m.invoke(device, (Object[]) null);
    }

    private static void closeQuietly(BluetoothSocket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException e) {
            Log.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * The request sendCommand waits on. Its reply is the first frame from the earbuds with the same
     * type (low nibble of byte 0) and cmd.
     */
    static class PendingRequest {
        private final int type;
        private final byte cmd;
        private final CountDownLatch latch = new CountDownLatch(1);
        private volatile byte[] reply;

        PendingRequest(byte[] command) {
            type = command[0] & 0x0F;
            cmd = command[1];
        }

        boolean offer(byte[] frame) {
            if (latch.getCount() == 0 || frame.length < 3 || (frame[0] & Constants.FLAG_NOTIFY) == 0
                    || (frame[0] & 0x0F) != type || frame[1] != cmd) {
                return false;
            }
            reply = frame;
            latch.countDown();
            return true;
        }

        void cancel() {
            latch.countDown();
        }

        byte[] await() {
            try {
                if (!latch.await(Constants.REPLY_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    Log.w(TAG, "no reply to cmd " + String.format("%02X", cmd));
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return reply;
        }
    }
}
