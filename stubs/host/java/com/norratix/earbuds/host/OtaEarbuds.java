package com.norratix.earbuds.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import com.norratix.earbuds.bluetoothlibrary.bluetooth.Constants;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the earbuds' BLE OTA side: one earbud (or a stereo set) that advertises over BLE
 * while no phone is linked, takes the GATT connection the app opens (a service of its own with a
 * write and a notify characteristic) and answers on its own thread. It keeps every frame the app
 * writes ({@link #received}). An OTA frame [0x50, 0x41, 0x06, seq, length (2), opcode, data...] is
 * answered with [0x50, 0x49, 0x06, seq, length (2), opcode, 0 x 6, data...], the data from byte 13
 * where the app reads it: 0x30 OTA mode, 0x31 battery (mV, 2 bytes), 0x33 group role (1 byte),
 * 0x34 the customer version of the MCU code, 0x35 erase and 0x37 data for the load region. Frames
 * it cannot read (those the app sends with an empty head) are kept and get no answer.
 */
public class OtaEarbuds implements AutoCloseable {

    private static final UUID SERVICE = UUID.fromString("6f7a0001-4e52-5458-8f00-0000000000a1");
    private static final UUID WRITE = UUID.fromString("6f7a0002-4e52-5458-8f00-0000000000a1");
    private static final UUID NOTIFY = UUID.fromString("6f7a0003-4e52-5458-8f00-0000000000a1");

    /** Group roles as byte 13 of the 0x33 answer: standalone (stereo) left, a pair's primary left, secondary right. */
    public static final int STEREO = 0, LEFT_PRIMARY = 2, RIGHT_SECONDARY = 7;

    private final String address;
    private final int role;
    private final byte[] version;
    public volatile int batteryMv = 4000;
    public volatile boolean otaMode;
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
    public final ByteArrayOutputStream loadRegion = new ByteArrayOutputStream();

    private final BluetoothDevice device;
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ota-earbuds");
        t.setDaemon(true);
        return t;
    });
    private volatile BluetoothGatt gatt;
    private BluetoothGattCharacteristic notifier;

    /** The earbud comes into range and advertises. */
    public OtaEarbuds(String name, String address, int role, int... version) {
        this.address = address;
        this.role = role;
        this.version = bytes(version);
        device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
        radio.scheduleWithFixedDelay(this::advertise, 0, 100, TimeUnit.MILLISECONDS);
    }

    /** Switched off: no more advertising or answers. */
    @Override
    public void close() {
        radio.shutdownNow();
    }

    private static BluetoothAdapter adapter() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }

    /** Shows itself to every scan running while no link is up. */
    private void advertise() {
        try {
            if (gatt != null && shadowOf(gatt).isConnected()) {
                return;
            }
            BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
            for (ScanCallback callback : scanner == null ? Collections.<ScanCallback>emptySet()
                    : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                        new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()));
            }
        } catch (RuntimeException e) {
            // the app started or stopped a scan meanwhile: try again on the next round
        }
    }

    private void onConnect(BluetoothGatt connecting) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic writer = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                byte[] frame = value.clone();
                received.add(frame);
                if (!radio.isShutdown()) {
                    radio.execute(() -> answer(frame));
                }
                return super.setValue(value);
            }
        };
        notifier = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notifier.addDescriptor(new BluetoothGattDescriptor(Constants.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(writer);
        service.addCharacteristic(notifier);
        shadowOf(connecting).addDiscoverableService(service);
        shadowOf(connecting).allowCharacteristicNotification(notifier);
        gatt = connecting;
        radio.schedule(() -> shadowOf(connecting).notifyConnection(address), 20, TimeUnit.MILLISECONDS);
    }

    private void answer(byte[] frame) {
        if (frame.length < 7 || frame[0] != 0x50 || frame[1] != 0x41 || frame[2] != 0x06) {
            return;
        }
        byte[] data = new byte[0];
        switch (frame[6]) {
            case 0x30:
                otaMode = frame.length > 7 && frame[7] == 1;
                break;
            case 0x31:
                data = bytes(batteryMv, batteryMv >> 8);
                break;
            case 0x33:
                data = bytes(role);
                break;
            case 0x34: // version of an image: only the customer version of the MCU code ("MC") is kept
                if (frame.length < 10 || frame[7] != 1 || frame[8] != 'M' || frame[9] != 'C') {
                    return;
                }
                data = version;
                break;
            case 0x35:
                loadRegion.reset();
                break;
            case 0x37:
                loadRegion.write(frame, 7, frame.length - 7);
                break;
            default:
                return;
        }
        byte[] reply = new byte[13 + data.length];
        System.arraycopy(frame, 0, reply, 0, 7);
        reply[1] = 0x49;
        reply[4] = (byte) (reply.length - 6);
        reply[5] = (byte) ((reply.length - 6) >> 8);
        System.arraycopy(data, 0, reply, 13, data.length);
        BluetoothGatt linked = gatt;
        if (linked != null && shadowOf(linked).isConnected()) {
            shadowOf(linked).getGattCallback().onCharacteristicChanged(linked, notifier, reply);
        }
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
