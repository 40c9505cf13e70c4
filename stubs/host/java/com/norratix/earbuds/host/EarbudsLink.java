package com.norratix.earbuds.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.norratix.earbuds.bluetoothlibrary.bluetooth.Constants;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Part of the earbuds' stand-in: their radio. Pairs {@link Earbuds} with the phone in Robolectric
 * and carries their frames over the RFCOMM socket Robolectric's shadows hand out (the classic SPP
 * link of BluetoothConnector) and over GATT (BluetoothLeConnector). One long-lived thread does all
 * of the earbuds' reading and writing: Robolectric's piped socket streams fail once a thread that
 * wrote to them has ended.
 */
public class EarbudsLink implements AutoCloseable {
    private static final String TAG = "EarbudsLink";

    public final Earbuds earbuds;
    private final BluetoothDevice device;
    private final Queue<byte[]> toApp = new ConcurrentLinkedQueue<>();
    private final Queue<byte[]> fromGatt = new ConcurrentLinkedQueue<>();
    private final Thread thread;
    private volatile boolean running = true;
    private volatile boolean dropping = false;

    // SPP: Robolectric hands one socket to every connect, so a fresh one is made after each link.
    private BluetoothSocket socket;
    private InputStream in;
    private OutputStream out;
    private boolean sppUp = false;
    private byte[] rest = new byte[0];

    // GATT: a connection the app opened, answered a moment later as a radio does.
    private volatile BluetoothGatt newGatt;
    private volatile long newGattAt;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notifier;

    private EarbudsLink(Earbuds earbuds, BluetoothDevice device) {
        this.earbuds = earbuds;
        this.device = device;
        earbuds.attach(toApp::add);
        armSpp();
        shadowOf(device).setGattConnectionInterceptor(this::onGattConnect);
        thread = new Thread(this::loop, "earbuds");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Pairs the earbuds and puts them in range: Bluetooth on, the earbuds bonded under their name,
     * and the app allowed to scan and connect (as after the permission dialog).
     */
    public static EarbudsLink pair(Earbuds earbuds) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(earbuds.address);
        shadowOf(device).setName(earbuds.name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return new EarbudsLink(earbuds, device);
    }

    /** The earbuds go out of range for a moment: the open link is lost. */
    public void drop() {
        dropping = true;
    }

    /** Switches the earbuds off for good (the end of a run). */
    @Override
    public void close() throws InterruptedException {
        running = false;
        thread.join();
    }

    private void loop() {
        while (running) {
            try {
                if (dropping) {
                    dropping = false;
                    endSpp();
                    if (gatt != null) {
                        shadowOf(gatt).notifyDisconnection(earbuds.address);
                        gatt = null;
                    }
                }
                if (sppUp && !socket.isConnected()) {
                    endSpp(); // closed by the app
                }
                sppUp |= socket.isConnected();
                if (gatt != null && shadowOf(gatt).isClosed()) {
                    gatt = null;
                }
                if (newGatt != null && System.nanoTime() - newGattAt > 50_000_000L) {
                    gatt = newGatt;
                    newGatt = null;
                    shadowOf(gatt).notifyConnection(earbuds.address);
                }
                for (byte[] frame; (frame = toApp.poll()) != null; ) {
                    send(frame);
                }
                byte[] data = fromGatt.poll();
                if (data == null && sppUp && in.available() > 0) {
                    data = new byte[in.available()];
                    data = Arrays.copyOf(data, in.read(data));
                }
                if (data == null) {
                    Thread.sleep(2);
                    continue;
                }
                rest = answer(concat(rest, data));
            } catch (Exception e) {
                Log.w(TAG, e.toString());
                endSpp();
            }
        }
        try {
            out.close();
        } catch (IOException e) {
            Log.w(TAG, e.toString());
        }
    }

    /** Answers each whole frame in data; returns what is left of a frame still arriving. */
    private byte[] answer(byte[] data) throws IOException {
        int pos = 0;
        while (data.length - pos >= 3 && data.length - pos >= 3 + (data[pos + 2] & 0xFF)) {
            int end = pos + 3 + (data[pos + 2] & 0xFF);
            for (byte[] reply : earbuds.answer(Arrays.copyOfRange(data, pos, end))) {
                send(reply);
            }
            pos = end;
        }
        return Arrays.copyOfRange(data, pos, data.length);
    }

    /** Sends a frame over the link that is up; with none, it is lost. */
    private void send(byte[] frame) throws IOException {
        if (sppUp) {
            out.write(frame);
            out.flush();
        } else if (gatt != null) {
            notifier.setValue(frame);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notifier);
        }
    }

    /** Ends the SPP link (the app reads the end of its stream) and makes the next socket ready. */
    private void endSpp() {
        if (sppUp) {
            sppUp = false;
            try {
                out.close();
            } catch (IOException e) {
                Log.w(TAG, e.toString());
            }
            armSpp();
        }
    }

    private void armSpp() {
        try {
            synchronized (ShadowBluetoothDevice.class) {
                ShadowBluetoothDevice.reset();
                socket = device.createRfcommSocketToServiceRecord(Constants.SPP_UUID);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        in = shadowOf(socket).getOutputStreamSink();
        out = shadowOf(socket).getInputStreamFeeder();
        rest = new byte[0];
    }

    /** The earbuds' GATT service: the app writes frames to one characteristic and gets theirs on the other. */
    private void onGattConnect(BluetoothGatt connecting) {
        BluetoothGattService service = new BluetoothGattService(Constants.LE_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic writer = new BluetoothGattCharacteristic(Constants.LE_WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                fromGatt.add(value.clone());
                return super.setValue(value);
            }
        };
        notifier = new BluetoothGattCharacteristic(Constants.LE_NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notifier.addDescriptor(new BluetoothGattDescriptor(Constants.CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(writer);
        service.addCharacteristic(notifier);
        shadowOf(connecting).addDiscoverableService(service);
        shadowOf(connecting).allowCharacteristicNotification(notifier);
        newGattAt = System.nanoTime();
        newGatt = connecting;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
