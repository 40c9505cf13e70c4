/*
 * Finds the earbuds over BLE and links them as one standalone device or as a left/right pair,
 * reporting the outcome to one BLEConnStateListener. The scan callback picks a device under the
 * lock, moves the state forward and hands the blocking GATT work to a new thread. That thread
 * opens a GattLink, asks the device's group role, and then either finishes or restarts the scan
 * for the partner. Each worker reads _session when it starts and checks it before it writes shared
 * state; disconnect bumps the counter, so older workers drop their results. GattLink turns each
 * asynchronous GATT request into a blocking step that waits on a lock until its callback arrives.
 */
package com.norratix.earbuds.bluetoothlibrary.jalbetix_ble_util;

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
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.util.Log;

import com.jalbetix.ota.ble.DeviceObjBLE;
import com.jalbetix.ota.ble.ICommander;
import com.jalbetix.ota.cmd_const.GRS_STATUS2;
import com.norratix.earbuds.bluetoothlibrary.bluetooth.Constants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the earbuds over BLE and links them for an update. The first named device at or above the
 * RSSI limit is linked and asked for its group role: a standalone device is a stereo device and is
 * all that is needed; one side of a pair makes the scan go on for the other side, a device with the
 * same name and the other role. Each link talks through the first non-standard GATT service that
 * has a writable and a notifying characteristic.
 */
@SuppressLint("MissingPermission")
public class BLEControl {
    private static final String TAG = "BLEControl";

    /**
     * Eager singleton: getBLEControl always returns this instance, so every caller shares the
     * state, links and listener below.
     */
    private static final BLEControl _ble_control = new BLEControl();

    /**
     * Requested in open after connecting. If the request is refused or its callback never comes,
     * open carries on with the default MTU.
     */
    private static final int MTU = 247;
    /**
     * Upper wait for each step in open: connect, MTU, service discovery and the descriptor write.
     */
    private static final long GATT_STEP_TIMEOUT = 10000;
    /**
     * Wait for onCharacteristicWrite after each frame sent through write.
     */
    private static final long WRITE_TIMEOUT = 3000;
    /**
     * Time the partner scan gets before startPartnerTimeout fails the search with
     * partner_device_not_found.
     */
    private static final long PARTNER_SCAN_PERIOD = 20000;
    /**
     * findCharacteristics treats a service as standard, and skips it, when its lowercase UUID
     * starts with 0000 and ends with this suffix.
     */
    private static final String SIG_BASE_UUID_SUFFIX = "-0000-1000-8000-00805f9b34fb";

    /**
     * IDLE to SCANNING to CONNECTING, then CONNECTED for a standalone device, or SCANNING_PARTNER
     * to CONNECTING_PARTNER to CONNECTED for a pair. fail and disconnect return to IDLE; a
     * rejected partner returns to SCANNING_PARTNER.
     */
    private enum State {IDLE, SCANNING, CONNECTING, SCANNING_PARTNER, CONNECTING_PARTNER, CONNECTED}

    private Context _context;
    private BluetoothAdapter _adapter;
    private BLEConnStateListener _listener;

    private BluetoothLeScanner _scanner;
    /**
     * onFound does all filtering of each result and takes the lock itself.
     */
    private final ScanCallback _scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onFound(result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "onScanFailed=" + errorCode);
            // Only the state and the scanning flag are reset here; any links already opened stay
            // in _links until disconnect closes them.
            synchronized (BLEControl.this) {
                _state = State.IDLE;
                _is_scanning = false;
            }
            // The listener is called after the lock is released, as everywhere in this class.
            if (_listener != null) {
                _listener.onScanFail("BLE scan failed, error code " + errorCode);
            }
        }
    };
    /**
     * Lets stopScan call the platform scanner only after startScan got as far as starting it.
     */
    private boolean _is_scanning = false;
    /**
     * Results with a weaker RSSI in dBm are ignored; for example, with -60 a result at -72 is
     * skipped. scanLeDevice replaces it on each call.
     */
    private int _rssi_lower_limit = -60;

    /**
     * volatile so isConnecting and the other readers see the latest value without the lock. Every
     * write to it happens while the lock is held.
     */
    private volatile State _state = State.IDLE;
    // bumped by every new search and every disconnect, so older workers drop their result
    private int _session = 0;
    /**
     * Set only for a standalone device; _dev_left then holds that device and _dev_right stays
     * null.
     */
    private boolean _is_stereo = false;
    private DeviceObjBLE _dev_left;
    private DeviceObjBLE _dev_right;
    /**
     * Every link opened since the last disconnect, including one still opening. disconnect closes
     * them all, and onLinkLost ignores links not in this list.
     */
    private final List<GattLink> _links = new ArrayList<GattLink>();
    /**
     * Name of the first side; a partner is only taken if it reports exactly this name.
     */
    private String _partner_name;
    /**
     * Addresses already tried in this search, so the restarted partner scan skips the first side
     * and any rejected device. disconnect clears it.
     */
    private final Set<String> _skip_addresses = new HashSet<String>();
    /**
     * Survives disconnect so getSpecialException can still report it after the devices have been
     * cleared.
     */
    private String _last_special_exception = "";

    private BLEControl() {
    }

    public static BLEControl getBLEControl() {
        return _ble_control;
    }

    /**
     * Throws when there is no adapter or it is off. The application context is kept, so the
     * singleton does not hold on to the caller's context.
     */
    public void init(Context context) throws Exception {
        _context = context.getApplicationContext();
        BluetoothManager bluetoothManager = (BluetoothManager) _context.getSystemService(Context.BLUETOOTH_SERVICE);
        _adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        if (_adapter == null) {
            throw new Exception("Bluetooth not supported");
        }
        if (!_adapter.isEnabled()) {
            throw new Exception("Bluetooth is off");
        }
    }

    public void setBLEConnStateListener(BLEConnStateListener listener) {
        _listener = listener;
    }

    /**
     * Counts the first link, the partner scan and the partner link; IDLE, SCANNING and CONNECTED
     * do not count.
     */
    public boolean isConnecting() {
        State state = _state;
        return state == State.CONNECTING || state == State.SCANNING_PARTNER || state == State.CONNECTING_PARTNER;
    }

    /**
     * True once every link is up, stereo or pair.
     */
    public boolean isGRSConnected() {
        return _state == State.CONNECTED;
    }

    public boolean isStereoConnected() {
        return _state == State.CONNECTED && _is_stereo;
    }

    /**
     * Unlike isStereoConnected, this does not need CONNECTED. It is set as soon as the first
     * device reports a standalone role and stays set until disconnect.
     */
    public boolean isStereoOnly() {
        return _is_stereo;
    }

    /**
     * The left side of a pair, or the stereo device.
     */
    public DeviceObjBLE getDeviceLeft() {
        return _dev_left;
    }

    public DeviceObjBLE getDeviceRight() {
        return _dev_right;
    }

    /**
     * Null for a pair, and also before a standalone device has been linked.
     */
    public DeviceObjBLE getDeviceStereo() {
        return _is_stereo ? _dev_left : null;
    }

    /**
     * init runs only while no adapter is held. disconnect closes earlier links and bumps the
     * session, so workers from an earlier search drop their results before the new scan starts.
     * Throws if Bluetooth is off or has no LE scanner.
     */
    public void scanLeDevice(Context context, int rssi_lower_limit) throws Exception {
        if (_adapter == null) {
            init(context);
        }
        disconnect();
        synchronized (this) {
            _last_special_exception = "";
            _rssi_lower_limit = rssi_lower_limit;
            _state = State.SCANNING;
            startScan();
        }
    }

    /**
     * Leaves the state alone once a device has been picked, so a link attempt already under way
     * goes on.
     */
    public void stopScanLeDevice() {
        synchronized (this) {
            stopScan();
            if (_state == State.SCANNING) {
                _state = State.IDLE;
            }
        }
    }

    /**
     * Must be called with the lock held. On failure it sets IDLE and throws, and the caller
     * reports the error.
     */
    private void startScan() throws Exception {
        if (!_adapter.isEnabled()) {
            _state = State.IDLE;
            throw new Exception("Bluetooth is off");
        }
        _scanner = _adapter.getBluetoothLeScanner();
        if (_scanner == null) {
            _state = State.IDLE;
            throw new Exception("BLE scanner not available");
        }
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        // An empty filter list reports every advertiser; onFound filters by name, RSSI and
        // address.
        _scanner.startScan(new ArrayList<ScanFilter>(), scanSettings, _scanCallback);
        _is_scanning = true;
    }

    private void stopScan() {
        // Exceptions from the platform scanner are only logged, so the cleanup that follows in the
        // caller still runs.
        if (_is_scanning && _scanner != null) {
            try {
                _scanner.stopScan(_scanCallback);
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }
        }
        _is_scanning = false;
    }

    /**
     * Only one result can win per scan: the state moves away from SCANNING or SCANNING_PARTNER
     * under the lock, and any later result reaches the final else and returns.
     */
    private void onFound(ScanResult result) {
        final BluetoothDevice device = result.getDevice();
        final int rssi = result.getRssi();
        final String name = device.getName();
        final int session;
        final boolean is_partner;
        synchronized (this) {
            if (name == null || name.isEmpty() || rssi < _rssi_lower_limit) {
                return;
            }
            if (_skip_addresses.contains(device.getAddress())) {
                return;
            }
            if (_state == State.SCANNING) {
                _state = State.CONNECTING;
                is_partner = false;
            } else if (_state == State.SCANNING_PARTNER && name.equals(_partner_name)) {
                _state = State.CONNECTING_PARTNER;
                is_partner = true;
            } else {
                return;
            }
            Log.i(TAG, "onFound=" + name + ", " + device.getAddress() + ", rssi=" + rssi);
            // The scan is stopped before linking; connectFirst or connectPartner restarts it when
            // another device is still needed.
            stopScan();
            _skip_addresses.add(device.getAddress());
            // Read under the same lock as the state change, so the worker can later tell whether a
            // disconnect came in between.
            session = _session;
        }
        // GATT setup blocks in waitStep, so it runs on its own thread rather than in the scan
        // callback.
        new Thread(() -> {
            if (is_partner) {
                connectPartner(session, device, rssi);
            } else {
                connectFirst(session, device, rssi);
            }
        }).start();
    }

    /**
     * Links the first device and decides by its group role. Standalone_L or Standalone_R finishes
     * as stereo; an L or R role stores the device on that side and starts the partner scan and its
     * timeout; any other role throws, and fail tears everything down. For example, GRS_R_Secondary
     * sets _dev_right, takes that device's name as _partner_name and moves to SCANNING_PARTNER.
     */
    private void connectFirst(int session, BluetoothDevice device, int rssi) {
        try {
            DeviceObjBLE dev = openDevice(session, device, rssi);
            GRS_STATUS2 grss = dev.send_OTA_CMD_GRS_STATUS2();
            Log.i(TAG, "grs_status=" + grss);
            boolean is_connected;
            synchronized (this) {
                // A disconnect during the blocking steps above bumped the session and already
                // closed this link, so nothing is stored.
                if (session != _session) {
                    return;
                }
                if (grss == GRS_STATUS2.Standalone_L || grss == GRS_STATUS2.Standalone_R) {
                    _is_stereo = true;
                    _dev_left = dev;
                    _state = State.CONNECTED;
                } else if (grss == GRS_STATUS2.GRS_L_Primary || grss == GRS_STATUS2.GRS_L_Secondary) {
                    _dev_left = dev;
                } else if (grss == GRS_STATUS2.GRS_R_Primary || grss == GRS_STATUS2.GRS_R_Secondary) {
                    _dev_right = dev;
                } else {
                    throw new Exception("unknown_grs_status");
                }
                is_connected = _state == State.CONNECTED;
                if (!is_connected) {
                    _partner_name = dev.Name;
                    _state = State.SCANNING_PARTNER;
                    // If startScan throws here, fail closes the first link as well.
                    startScan();
                    startPartnerTimeout(session);
                }
            }
            if (is_connected && _listener != null) {
                _listener.onGRSConnected();
            }
        } catch (Exception ex) {
            fail(session, ex);
        }
    }

    /**
     * Links the device found by the partner scan and keeps it only if it reports the side still
     * missing. For example, with _dev_left set, a reply of GRS_R_Primary makes it _dev_right and
     * moves the state to CONNECTED.
     */
    private void connectPartner(int session, BluetoothDevice device, int rssi) {
        DeviceObjBLE dev = null;
        try {
            dev = openDevice(session, device, rssi);
            GRS_STATUS2 grss = dev.send_OTA_CMD_GRS_STATUS2();
            Log.i(TAG, "partner_grs_status=" + grss);
            // Standalone roles count as neither side, so such a device is rejected below just like
            // one reporting the same side as the first device.
            boolean is_left = grss == GRS_STATUS2.GRS_L_Primary || grss == GRS_STATUS2.GRS_L_Secondary;
            boolean is_right = grss == GRS_STATUS2.GRS_R_Primary || grss == GRS_STATUS2.GRS_R_Secondary;
            synchronized (this) {
                if (session != _session) {
                    return;
                }
                if (_dev_left != null && is_right) {
                    _dev_right = dev;
                    _state = State.CONNECTED;
                } else if (_dev_right != null && is_left) {
                    _dev_left = dev;
                    _state = State.CONNECTED;
                } else {
                    // not the other side of the pair: drop it and keep looking
                    closeLink(dev);
                    _state = State.SCANNING_PARTNER;
                    // The rejected address stays in _skip_addresses, so the restarted scan passes
                    // over it. The timeout started by connectFirst is still running and can still
                    // end the search.
                    startScan();
                    return;
                }
            }
            if (_listener != null) {
                _listener.onGRSConnected();
            }
        } catch (Exception ex) {
            fail(session, ex);
        }
    }

    /**
     * Fails the search if the state is still SCANNING_PARTNER after PARTNER_SCAN_PERIOD. A
     * completed pair, a disconnect or a new search changes the state or the session, and the
     * thread then does nothing. A partner link that is still opening, in CONNECTING_PARTNER, is
     * not cut off.
     */
    private void startPartnerTimeout(final int session) {
        new Thread(() -> {
            try {
                Thread.sleep(PARTNER_SCAN_PERIOD);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (BLEControl.this) {
                if (session != _session || _state != State.SCANNING_PARTNER) {
                    return;
                }
            }
            fail(session, new Exception("partner_device_not_found"));
        }).start();
    }

    /**
     * Returns without doing anything when the session has moved on, so a stale worker cannot tear
     * down a newer search. Otherwise it closes everything and reports the exception.
     */
    private void fail(int session, Exception ex) {
        Log.e(TAG, ex.getMessage(), ex);
        synchronized (this) {
            if (session != _session) {
                return;
            }
        }
        disconnect();
        if (_listener != null) {
            _listener.onGRSConnectFail(ex);
        }
    }

    /**
     * The link goes into _links before the blocking open, so a disconnect during open closes it.
     * If the search has already stopped, the throw reaches fail, which then returns because the
     * session differs.
     */
    private DeviceObjBLE openDevice(int session, BluetoothDevice device, int rssi) throws Exception {
        GattLink link = new GattLink(device);
        synchronized (this) {
            if (session != _session) {
                throw new Exception("search_stopped");
            }
            _links.add(link);
        }
        link.open();
        // The device object writes through the link, and the link passes notifications to the
        // device object. _dev is still null while open runs, so notifications that arrive before
        // this assignment are dropped.
        DeviceObjBLE dev = new DeviceObjBLE(device.getName(), device.getAddress(), rssi, link);
        link._dev = dev;
        return dev;
    }

    /**
     * Closes one rejected link and takes it out of _links. Its only caller holds the lock, which
     * guards _links.
     */
    private void closeLink(DeviceObjBLE dev) {
        ICommander commander = dev.getICommander();
        if (commander instanceof GattLink) {
            ((GattLink) commander).close();
            _links.remove(commander);
        }
    }

    /**
     * Bumps the session first, so every running worker and any pending partner timeout drops its
     * result. It saves any special exceptions before the devices are cleared, then closes the
     * copied links after releasing the lock. Because _links is already empty by then, onLinkLost
     * ignores the disconnect callbacks that follow.
     */
    public void disconnect() {
        List<GattLink> links;
        synchronized (this) {
            _session++;
            stopScan();
            // Read before _dev_left and _dev_right are cleared, because getSpecialException reads
            // those two fields.
            String special = getSpecialException();
            if (!special.isEmpty()) {
                _last_special_exception = special;
            }
            links = new ArrayList<GattLink>(_links);
            _links.clear();
            _dev_left = null;
            _dev_right = null;
            _is_stereo = false;
            _partner_name = null;
            _skip_addresses.clear();
            _state = State.IDLE;
        }
        for (GattLink link : links) {
            link.close();
        }
    }

    /**
     * Sends POWER_OFF to each side that is set, the stereo device included. A failure on one side
     * is logged and the other side is still tried. State and links are left unchanged.
     */
    public void POWER_OFF() {
        for (DeviceObjBLE dev : new DeviceObjBLE[]{_dev_left, _dev_right}) {
            if (dev == null) {
                continue;
            }
            try {
                dev.POWER_OFF();
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
            }
        }
    }

    /**
     * Each link's GATT connection state as the system sees it, one line per link.
     */
    public String getGattConnectionState(Context context) {
        // Returns an empty string when no links are open. If getConnectionState throws for a link,
        // that link's line reads unknown.
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        StringBuilder sb = new StringBuilder();
        List<GattLink> links;
        synchronized (this) {
            links = new ArrayList<GattLink>(_links);
        }
        for (GattLink link : links) {
            String state;
            int connection_state;
            try {
                connection_state = bluetoothManager.getConnectionState(link._device, BluetoothProfile.GATT);
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
                connection_state = -1;
            }
            switch (connection_state) {
                case BluetoothProfile.STATE_CONNECTED:
                    state = "connected";
                    break;
                case BluetoothProfile.STATE_CONNECTING:
                    state = "connecting";
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    state = "disconnecting";
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    state = "disconnected";
                    break;
                default:
                    state = "unknown";
                    break;
            }
            sb.append(link._device.getAddress()).append(" GATT : ").append(state).append("\r\n");
        }
        return sb.toString();
    }

    /**
     * The exceptions the devices retried past during the last update, "" when there were none.
     */
    public String getSpecialException() {
        // Joins each side's special-exception message with CRLF. When neither side has one, it
        // falls back to the value disconnect saved.
        StringBuilder sb = new StringBuilder();
        for (DeviceObjBLE dev : new DeviceObjBLE[]{_dev_left, _dev_right}) {
            if (dev != null && dev.getSpecialException() != null) {
                sb.append(dev.getSpecialException().getMessage()).append("\r\n");
            }
        }
        if (sb.length() == 0) {
            return _last_special_exception;
        }
        return sb.toString();
    }

    /**
     * Reports only links still in _links, so links dropped by disconnect or closeLink never raise
     * onBLEDisconnected. The state is left unchanged.
     */
    private void onLinkLost(GattLink link, int status) {
        synchronized (this) {
            if (!_links.contains(link)) {
                return;
            }
        }
        Log.i(TAG, "onLinkLost=" + link._device.getAddress() + ", status=" + status);
        if (_listener != null) {
            _listener.onBLEDisconnected(status);
        }
    }

    /**
     * The GATT link to one device.
     */
    private class GattLink extends BluetoothGattCallback implements ICommander {
        final BluetoothDevice _device;
        DeviceObjBLE _dev;
        private BluetoothGatt _gatt;
        private BluetoothGattCharacteristic _write_char;
        private BluetoothGattCharacteristic _notify_char;
        /**
         * _is_connected is set by the connect callback. _is_ready is set only once open has
         * finished, and write refuses frames until then. _is_closing stops a link closed on
         * purpose from reporting itself lost.
         */
        private volatile boolean _is_connected = false;
        private volatile boolean _is_ready = false;
        private volatile boolean _is_closing = false;

        // one GATT request at a time: begin, issue, wait for its callback
        private final Object _step_lock = new Object();
        /**
         * Keeps writes from two threads from overlapping, since they share one set of step fields.
         */
        private final Object _write_lock = new Object();
        private boolean _step_done = false;
        /**
         * Status of the last ended step. beginStep resets it to GATT_FAILURE, so a step ended by
         * close or by a disconnect reads as failed.
         */
        private int _step_status = BluetoothGatt.GATT_FAILURE;

        GattLink(BluetoothDevice device) {
            _device = device;
        }

        /**
         * Steps run in order: connect, MTU, service discovery, characteristic lookup,
         * notifications. Each waits for its callback before the next is issued, because Android
         * handles only one outstanding GATT request per connection. Any failure throws and leaves
         * the link in _links for disconnect to close.
         */
        void open() throws Exception {
            // beginStep comes before the request because its callback can arrive before waitStep
            // is reached; resetting after the request could erase that result.
            beginStep();
            _gatt = _device.connectGatt(_context, false, this, BluetoothDevice.TRANSPORT_LE);
            // _is_connected tells a real connect apart from a step that a disconnect callback
            // ended.
            if (_gatt == null || !waitStep(GATT_STEP_TIMEOUT) || !_is_connected) {
                throw new Exception("gatt_connect_fail");
            }

            // a larger MTU lets one OTA block go in one write; without it the link still works
            beginStep();
            if (_gatt.requestMtu(MTU)) {
                waitStep(GATT_STEP_TIMEOUT);
            }

            beginStep();
            // Unlike the MTU step, discovery must finish with GATT_SUCCESS.
            if (!_gatt.discoverServices() || !waitStep(GATT_STEP_TIMEOUT) || _step_status != BluetoothGatt.GATT_SUCCESS) {
                throw new Exception("gatt_discover_services_fail");
            }
            findCharacteristics();
            if (_write_char == null || _notify_char == null) {
                throw new Exception("gatt_characteristic_not_found");
            }

            if (!_gatt.setCharacteristicNotification(_notify_char, true)) {
                throw new Exception("gatt_enable_notification_fail");
            }
            BluetoothGattDescriptor cccd = _notify_char.getDescriptor(Constants.CLIENT_CONFIG_UUID);
            // Without a CCCD, only the local notification flag is set and open carries on. The
            // descriptor gets the notify value when the characteristic supports notify, and the
            // indicate value otherwise.
            if (cccd != null) {
                boolean is_notify = (_notify_char.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
                cccd.setValue(is_notify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                beginStep();
                if (!_gatt.writeDescriptor(cccd) || !waitStep(GATT_STEP_TIMEOUT) || _step_status != BluetoothGatt.GATT_SUCCESS) {
                    throw new Exception("gatt_enable_notification_fail");
                }
            }
            _is_ready = true;
        }

        /**
         * Picks the first non-standard service that has both a write-capable characteristic and a
         * notify- or indicate-capable one, taking the first of each within that service. If no
         * service matches, both fields stay null and open throws.
         */
        private void findCharacteristics() {
            for (BluetoothGattService service : _gatt.getServices()) {
                String uuid = service.getUuid().toString().toLowerCase();
                if (uuid.startsWith("0000") && uuid.endsWith(SIG_BASE_UUID_SUFFIX)) {
                    continue;
                }
                BluetoothGattCharacteristic write_char = null;
                BluetoothGattCharacteristic notify_char = null;
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    if (write_char == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        write_char = c;
                    }
                    if (notify_char == null && (p & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                            | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                        notify_char = c;
                    }
                }
                if (write_char != null && notify_char != null) {
                    _write_char = write_char;
                    _notify_char = notify_char;
                    // Write without response is used when offered; write still waits for
                    // onCharacteristicWrite in either case.
                    _write_char.setWriteType((write_char.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
                            ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                            : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    return;
                }
            }
        }

        /**
         * endStep wakes any thread blocked in waitStep, so an open or write in progress returns at
         * once instead of waiting out its timeout.
         */
        void close() {
            _is_closing = true;
            _is_ready = false;
            if (_gatt != null) {
                try {
                    _gatt.disconnect();
                    _gatt.close();
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }
            }
            endStep(BluetoothGatt.GATT_FAILURE);
        }

        private void beginStep() {
            synchronized (_step_lock) {
                _step_done = false;
                _step_status = BluetoothGatt.GATT_FAILURE;
            }
        }

        private void endStep(int status) {
            synchronized (_step_lock) {
                _step_status = status;
                _step_done = true;
                _step_lock.notifyAll();
            }
        }

        /**
         * Returns false on timeout. True only means the step ended, so callers also check
         * _step_status. The loop handles early wakeups: with a 3000 ms limit and a wakeup after
         * 1000 ms, it waits the remaining 2000 ms.
         */
        private boolean waitStep(long timeout) throws InterruptedException {
            synchronized (_step_lock) {
                long end = System.currentTimeMillis() + timeout;
                while (!_step_done) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) {
                        return false;
                    }
                    _step_lock.wait(left);
                }
                return true;
            }
        }

        /**
         * Blocks until the write callback reports success or WRITE_TIMEOUT passes, and throws on
         * every failure, so the caller gets an exception rather than a silent loss.
         */
        @Override
        public void write(byte[] frame) throws Exception {
            synchronized (_write_lock) {
                if (!_is_ready) {
                    throw new Exception("gatt_not_connected");
                }
                beginStep();
                _write_char.setValue(frame);
                if (!_gatt.writeCharacteristic(_write_char)) {
                    throw new Exception("gatt_write_fail");
                }
                if (!waitStep(WRITE_TIMEOUT) || _step_status != BluetoothGatt.GATT_SUCCESS) {
                    throw new Exception("gatt_write_no_callback");
                }
            }
        }

        @Override
        public void requestConnectionPriority_HIGH() {
            if (_gatt != null) {
                _gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
            }
        }

        @Override
        public void requestConnectionPriority_LOW_POWER() {
            if (_gatt != null) {
                _gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "onConnectionStateChange=" + _device.getAddress() + ", status=" + status + ", newState=" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                _is_connected = true;
                endStep(status);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean was_ready = _is_ready;
                _is_connected = false;
                _is_ready = false;
                endStep(BluetoothGatt.GATT_FAILURE);
                if (was_ready && !_is_closing) {
                    onLinkLost(this, status);
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Log.i(TAG, "onMtuChanged=" + mtu + ", status=" + status);
            endStep(status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            endStep(status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            endStep(status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            endStep(status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Callback form without the value; it forwards to the three-argument form so both
            // platform paths take the same route.
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            DeviceObjBLE dev = _dev;
            if (dev != null && value != null) {
                // Cloned so later changes to the passed array do not reach the device object.
                dev.onReceive(value.clone());
            }
        }
    }
}
