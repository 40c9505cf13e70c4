/*
 * Loads firmware images, finds and connects earbuds over BLE, and pushes the images to them.
 * Images can come from a VIEW intent, a picked document, file paths in intent extras, or the app's
 * assets. Each image goes into one of three slots (left, right, stereo) according to
 * ReadImageFile.isGRS/isLeft, and showImageInfo shows whichever slots are set. A search starts a
 * BLE scan plus a watchdog thread that stops the scan after SCAN_PERIOD, and the
 * BLEConnStateListener callbacks then move the screen between the set_UI_* states. An update runs
 * its pre-checks on the UI thread, then otaing on a worker thread while updateProgressBar polls
 * progress; the flags _isScanning and _isReportProgress tell those threads when to stop.
 */
package com.norratix.earbuds.hearclarity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.databinding.DataBindingUtil;

import com.norratix.earbuds.bluetoothlibrary.jalbetix_ble_util.BLEConnStateListener;
import com.norratix.earbuds.bluetoothlibrary.jalbetix_ble_util.BLEControl;
import com.norratix.earbuds.hearclarity.databinding.OtaBleLayoutBinding;
import com.norratix.earbuds.hearclarity.dialog.CommonDialog;
import com.jalbetix.ota.ReadImageFile;
import com.jalbetix.ota.ble.BLESynUpdate;
import com.jalbetix.ota.ble.DeviceObjBLE;
import com.jalbetix.ota.cmd_const.GRS_STATUS2;
import com.jalbetix.ota.cmd_const.ImageSignature;
import com.jalbetix.ota.enum_struct.FileSystemTable;
import com.jalbetix.ota.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The activity itself is registered as the click, radio-check and BLE state listener, so all of
 * that UI and connection traffic lands in the methods below.
 */
public class OtaBleActivity extends BaseActivity
        implements View.OnClickListener, BLEConnStateListener, CompoundButton.OnCheckedChangeListener {
    static String TAG = "AW_OTA";

    private OtaBleLayoutBinding binding;
    private final Handler _handler = new Handler();

    /**
     * Non-null only while otaing is sending; updateProgressBar reads it from another thread and
     * skips its reads while it is null.
     */
    BLESynUpdate _BLESynUpdate;
    /**
     * GRS image whose isLeft is true; pre_check_grs requires both this and the right slot to be
     * set.
     */
    ReadImageFile _rif_left;
    ReadImageFile _rif_right;
    /**
     * Non-GRS image, used only when the connection is stereo.
     */
    ReadImageFile _rif_stereo;
    /**
     * Bytes to send over partitionNames, set by pre_check_stereo or pre_check_grs; it is the
     * progress bar maximum and the basis of the summary figures.
     */
    int _total_byte_count = 0;
    /**
     * Rounded seconds of the last finished update; -1 means none finished, which suppresses the
     * summary dialog in otaing's finally.
     */
    double _duration = -1;
    /**
     * Keeps updateProgressBar looping; otaing clears it on success and on failure.
     */
    boolean _isReportProgress = false;
    /**
     * Raised around a programmatic setChecked so that onCheckedChanged does not clear images that
     * were just loaded.
     */
    boolean _is_stop_ui_event = false;
    CommonDialog _dialog;
    /**
     * Loop condition of the scan watchdog; cleared by postStopScan, onGRSConnected and the
     * watchdog's own finally.
     */
    boolean _isScanning = false;
    long _startScanTime = 0;
    private static final long SCAN_PERIOD = 20000;
    Thread _threadStopScan;

    ActivityResultLauncher<String[]> _openDocument;

    /**
     * Default values only; update overwrites both from preferences before each run.
     */
    int _preTXCount = 2;
    boolean _isConnectionPriorityHIGH = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        binding = DataBindingUtil.setContentView(this, R.layout.ota_ble_layout);
        super.onCreate(savedInstanceState);
        Log.i(TAG, "OtaBleActivity.onCreate------------------------------------------");
        try {

            binding.ivBack.setOnClickListener(view -> finish());

            binding.buttonSearch.setOnClickListener(this);
            binding.buttonUpdate.setOnClickListener(this);
            binding.buttonDisconnect.setOnClickListener(this);

            binding.buttonUpdate.setEnabled(false);
            binding.buttonDisconnect.setEnabled(false);
            binding.progressBar.setVisibility(View.GONE);
            binding.progressBarH.setVisibility(View.GONE);

            binding.radioButtonImageFromAssets.setOnClickListener(this);
            binding.radioButtonImageFromSelectFile.setOnClickListener(this);

            binding.radioButtonImageFromAssets.setOnCheckedChangeListener(this);
            binding.radioButtonImageFromSelectFile.setOnCheckedChangeListener(this);

            // The picker result arrives here after the launch in onClick; a cancelled pick gives
            // null and leaves the slots as they were.
            _openDocument = registerForActivityResult(new ActivityResultContracts.OpenDocument(),
                    result -> {
                        if (result != null) showSelectFile(result);
                    });

            try {
                // An init failure only shows a toast: the listener is still registered and the
                // rest of setup continues.
                BLEControl.getBLEControl().init(this);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            BLEControl.getBLEControl().setBLEConnStateListener(this);

            //Intent Uri Image File----------------------------------------------------------------
            loadFromIntent();
            //load from Assets----------------------------------------
            if (_rif_left == null || _rif_right == null || _rif_stereo == null) {
                loadFromAssets();
            }

            // When a connection already exists, this fills in the device info and enables the
            // update controls without waiting for a callback.
            if (BLEControl.getBLEControl().isGRSConnected()) {
                onGRSConnected();
            }

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // Runs on every start, even right after the call above, and search disconnects an existing
        // connection before scanning.
        search();

        // The extras hold file-system paths. The stereo path is loaded first, then the left/right
        // pair; each showSelectFile call clears all slots, so when both are given the pair
        // replaces the stereo image.
        String app_img_stereo = getIntent().getStringExtra("key_app_img_stereo");
        String app_img_left = getIntent().getStringExtra("key_app_img_left");
        String app_img_right = getIntent().getStringExtra("key_app_img_right");
        if (!TextUtils.isEmpty(app_img_stereo))
            showSelectFile(Uri.fromFile(new File(app_img_stereo)));
        if (!TextUtils.isEmpty(app_img_left) && !TextUtils.isEmpty(app_img_right))
            showSelectFile(Uri.fromFile(new File(app_img_left)), Uri.fromFile(new File(app_img_right)));
    }

    /**
     * Acts only on ACTION_VIEW with a MIME type set, and always treats the content as a zip
     * archive.
     */
    void loadFromIntent() {
        try {
            Log.i(TAG, "loadFromIntent...............");
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();
            if (Intent.ACTION_VIEW.equals(action) && type != null) {
                Uri uri = intent.getData();
                if (uri == null) return;
                byte[] buf;
                try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                    buf = Utils.ReadAllBytes(inputStream);
                }
                Log.i(TAG, "loadFromIntent...............buf.length=" + buf.length);

                // Cleared first so that the slots reflect only this archive.
                _rif_left = null;
                _rif_right = null;
                _rif_stereo = null;
                unzip(buf);
                showImageInfo();
                // Marks the file radio button as checked without letting onCheckedChanged wipe the
                // left and right images just unpacked.
                _is_stop_ui_event = true;
                binding.radioButtonImageFromSelectFile.setChecked(true);
                _is_stop_ui_event = false;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            showDialog(getResources().getString(R.string.error), e.getMessage());
        }
    }

    /**
     * Reads the whole document into memory. A name ending in .zip is unpacked; any other name is
     * first parsed as a single image and then retried as a zip. If both attempts fail, the
     * single-image error is what reaches the error dialog.
     */
    void showSelectFile(Uri result) {
        try {
            File file = new File(result.getPath());
            Log.i(TAG, "showSelectFile=" + file.getName());
            InputStream inputStream = getContentResolver().openInputStream(result);
            byte[] buf = Utils.ReadAllBytes(inputStream);
            inputStream.close();
            _rif_left = null;
            _rif_right = null;
            _rif_stereo = null;
            if (file.getName().toLowerCase().endsWith(".zip")) {
                unzip(buf);
            } else {
                try {
                    readFromIS(buf, file.getName());
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                    Log.d(TAG, "retry_zip");
                    try {
                        unzip(buf);
                    } catch (Exception e) {
                        Log.e(TAG, ex.getMessage(), ex);
                        throw ex;
                    }
                }
            }

            showImageInfo();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            showDialog(getResources().getString(R.string.error), e.getMessage());
        }
    }

    /**
     * Loads a left/right pair given as two URIs. If either single-image read fails, both buffers
     * are retried as zips, so a pair of archives also works.
     */
    void showSelectFile(Uri result, Uri result2) {
        try {

            File file = new File(result.getPath());
            File file2 = new File(result2.getPath());
            Log.i(TAG, "showSelectFileLeft=" + file.getName());
            Log.i(TAG, "showSelectFileRight=" + file2.getName());
            InputStream inputStream = getContentResolver().openInputStream(result);
            InputStream inputStream2 = getContentResolver().openInputStream(result2);
            byte[] buf = Utils.ReadAllBytes(inputStream);
            byte[] buf2 = Utils.ReadAllBytes(inputStream2);
            inputStream.close();
            inputStream2.close();
            _rif_left = null;
            _rif_right = null;
            _rif_stereo = null;
            try {
                readFromIS(buf, file.getName());
                readFromIS(buf2, file2.getName());
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage(), ex);
                Log.d(TAG, "retry_zip");
                try {
                    unzip(buf);
                    unzip(buf2);
                } catch (Exception e) {
                    Log.e(TAG, ex.getMessage(), ex);
                    throw ex;
                }
            }

            showImageInfo();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            showDialog(getResources().getString(R.string.error), e.getMessage());
        }
    }

    /**
     * Unpacks every archive entry into memory, copying it 1024 bytes at a time. Each entry that
     * holds any listed partition fills the left, right or stereo slot; a later entry of the same
     * kind overwrites an earlier one.
     */
    public void unzip(byte[] buf) throws Exception {

        byte[] buffer = new byte[1024];
        try {
            ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(buf));
            ZipEntry ze = zis.getNextEntry();

            while (ze != null) {
                String fileName = ze.getName();
                Log.i(TAG, "fileName=" + fileName);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int len = 0;
                while ((len = zis.read(buffer)) > 0) {
                    bos.write(buffer, 0, len);
                }
                bos.close();
                try {
                    ReadImageFile rif = new ReadImageFile(bos.toByteArray());
                    // Entries with no listed partition are skipped; the continue still runs the
                    // finally, which advances to the next entry.
                    if (rif.getListImageInfo(partitionNames).isEmpty()) continue;
                    try {
                        if (rif.isGRS()) {
                            if (rif.isLeft()) {
                                _rif_left = rif;
                            } else {
                                _rif_right = rif;
                            }
                        } else {
                            _rif_stereo = rif;
                        }
                    } catch (Exception ex) {
                        throw ex;
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                } finally {
                    zis.closeEntry();
                    // An IOException from reading the next entry escapes to the outer catch and
                    // becomes the unzip_fail message.
                    ze = zis.getNextEntry();
                }
            }
            zis.closeEntry();
            zis.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception(getResources().getString(R.string.unzip_fail));
        }
    }

    void loadFromAssets() {
        try {

            AssetManager am = getAssets();
            // Listing "" returns only the top-level asset entries; the .img check below is
            // case-insensitive.
            String[] files = am.list("");
            _rif_left = null;
            _rif_right = null;
            _rif_stereo = null;
            for (String f : files) {
                Log.i(TAG, "loadFromAssets=" + f);
                if (f.toLowerCase().endsWith(".img")) {
                    InputStream inputStream = am.open(f);
                    byte[] buf = Utils.ReadAllBytes(inputStream);
                    // An .img asset with no listed partition throws here, which ends the loop,
                    // skips showImageInfo and shows the error; slots filled before it stay set.
                    readFromIS(buf, f);
                    inputStream.close();
                }
            }
            showImageInfo();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            showDialog(getResources().getString(R.string.error), e.getMessage());
        }
    }

    /**
     * Builds one line per filled slot with its MCU_CODE customer version; when every slot is empty
     * the text view is cleared.
     */
    void showImageInfo() {
        StringBuilder sb = new StringBuilder();
        if (_rif_left != null) {
            String v = _rif_left.getCustomerVersion(FileSystemTable.ImageName.MCU_CODE);
            String l = getResources().getString(R.string.l_device_image_name) + " Version : " + v;
            sb.append("\r\n");
            sb.append(l);
            sb.append("\r\n");
        }
        if (_rif_right != null) {
            String v = _rif_right.getCustomerVersion(FileSystemTable.ImageName.MCU_CODE);
            String v_r = getResources().getString(R.string.r_device_image_name) + " Version : " + v;
            sb.append("\r\n");
            sb.append("\r\n");
            sb.append(v_r);
            sb.append("\r\n");
        }
        if (_rif_stereo != null) {
            String v = _rif_stereo.getCustomerVersion(FileSystemTable.ImageName.MCU_CODE);
            String v_r = getResources().getString(R.string.stereo_device_image_name) + " Version : " + v;
            sb.append("\r\n");
            sb.append("\r\n");
            sb.append(v_r);
            sb.append("\r\n");
        }
        binding.textViewImageInfo.setText(sb.toString());
    }

    /**
     * Rejects a buffer with none of partitionNames (no_image). Otherwise it files the image by
     * isGRS and isLeft, overwriting any earlier image of the same kind.
     */
    void readFromIS(byte[] buf, String fileName) throws Exception {
        ReadImageFile rif = new ReadImageFile(buf);
        if (rif.getListImageInfo(partitionNames).size() == 0) {
            throw new Exception(getResources().getString(R.string.no_image));
        }
        if (rif.isGRS()) {
            if (rif.isLeft()) {
                _rif_left = rif;
            } else {
                _rif_right = rif;
            }
        } else {
            _rif_stereo = rif;
        }
    }

    // Button Search And Update
    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.button_search) {
                search();
            } else if (view.getId() == R.id.button_update) {
                update();
            } else if (view.getId() == R.id.button_disconnect) {
                // Resets the UI right away instead of waiting for onBLEDisconnected.
                BLEControl.getBLEControl().disconnect();
                set_UI_init();
            } else if (view.getId() == R.id.radioButton_image_from_assets) {
                loadFromAssets();
            } else if (view.getId() == R.id.radioButton_image_from_select_file) {
                try {
                    showImageInfo();
                    // Any MIME type is accepted; the chosen document reaches showSelectFile
                    // through the _openDocument callback.
                    _openDocument.launch(new String[]{"*/*"});
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            showDialog(getResources().getString(R.string.error), e.getMessage());
            set_UI_init();
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (_is_stop_ui_event) return;
        Log.d(TAG, "onCheckedChanged...");
        // Only the left and right slots are cleared; a loaded stereo image stays set.
        _rif_left = _rif_right = null;
        showImageInfo();
    }

    /**
     * Scanning requires the GPS provider to be enabled; otherwise only a dialog is shown and no
     * scan starts.
     */
    void search() {
        try {
            try {
                LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                Log.d(TAG, "gps_enabled=" + gps_enabled);
                if (!gps_enabled) {
                    showDialog(getResources().getString(R.string.error), "LOCATION_SERVICE not enable");
                    return;
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                showDialog(getResources().getString(R.string.error), e.getMessage());
                return;
            }

            // An existing connection is dropped first; the 2-second sleep blocks the calling
            // thread, which is the UI thread when called from onCreate or onClick.
            if (BLEControl.getBLEControl().isGRSConnected()) {
                BLEControl.getBLEControl().disconnect();
                Thread.sleep(2000);
            }
            int rssi_lower_limit = -60;
            try {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                // The preference is stored as a string; a missing or unparsable value keeps -60,
                // which is then passed to scanLeDevice.
                rssi_lower_limit = Integer.parseInt(sp.getString("list_rssi_lower_limit", "-60"));
                Log.d(TAG, "rssi_lower_limit=" + rssi_lower_limit);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
            // The watchdog is started before the scan, so the timeout is measured from this point.
            postStopScan();
            set_UI_searching();
            BLEControl.getBLEControl().scanLeDevice(this, rssi_lower_limit);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            showDialog(getResources().getString(R.string.error), e.getMessage());
            set_UI_init();
        }
    }

    /**
     * Idle state: search allowed, update and disconnect blocked, image source selectable.
     */
    void set_UI_init() {
        binding.textviewDeviceInfo.setText(R.string.no_connection);
        binding.buttonSearch.setEnabled(true);
        binding.buttonUpdate.setEnabled(false);
        binding.buttonDisconnect.setEnabled(false);
        binding.progressBar.setVisibility(View.GONE);
        binding.progressBarH.setVisibility(View.GONE);
        binding.radioButtonImageFromSelectFile.setEnabled(true);
        binding.radioButtonImageFromAssets.setEnabled(true);
    }

    /**
     * Scanning state: everything is locked and only the spinner shows.
     */
    void set_UI_searching() {
        binding.buttonSearch.setEnabled(false);
        binding.buttonUpdate.setEnabled(false);
        binding.buttonDisconnect.setEnabled(false);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.progressBarH.setVisibility(View.GONE);
        binding.radioButtonImageFromSelectFile.setEnabled(false);
        binding.radioButtonImageFromAssets.setEnabled(false);
    }

    /**
     * Connected state: update and disconnect are enabled, and the image source can still be
     * changed.
     */
    void set_UI_connected() {
        binding.buttonSearch.setEnabled(false);
        binding.buttonUpdate.setEnabled(true);
        binding.buttonDisconnect.setEnabled(true);
        binding.progressBar.setVisibility(View.GONE);
        binding.progressBarH.setVisibility(View.GONE);
        binding.radioButtonImageFromSelectFile.setEnabled(true);
        binding.radioButtonImageFromAssets.setEnabled(true);
    }

    /**
     * Uses _total_byte_count as the bar maximum, so a pre_check method must run first, as update
     * does.
     */
    void set_UI_otaing() {
        binding.progressBarH.setMax(_total_byte_count);
        binding.buttonSearch.setEnabled(false);
        binding.buttonUpdate.setEnabled(false);
        binding.buttonDisconnect.setEnabled(false);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.progressBarH.setVisibility(View.VISIBLE);
        binding.radioButtonImageFromSelectFile.setEnabled(false);
        binding.radioButtonImageFromAssets.setEnabled(false);
    }

    /**
     * Replaces any running watchdog with a fresh one and records the start time it measures
     * against.
     */
    void postStopScan() {
        try {
            if (_threadStopScan != null) {
                _isScanning = false;
                _threadStopScan.interrupt();
                // Its finally clears _isScanning, so it must end before the new scan sets it.
                _threadStopScan.join();
                _threadStopScan = null;
            }
            _isScanning = true;
            _startScanTime = System.currentTimeMillis();
            _threadStopScan = new Thread(() -> OtaBleActivity.this.checkScanTimeout());
            _threadStopScan.start();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            showDialog(getResources().getString(R.string.error), e.getMessage());
        }
    }

    /**
     * Polls every 500 ms and ends early on a connection attempt, an established connection, a
     * cleared flag or an interrupt. With SCAN_PERIOD 20000 it stops the scan at the first poll
     * where 20000 ms or more have passed, roughly the fortieth poll.
     */
    private void checkScanTimeout() {
        try {
            while (_isScanning) {
                Thread.sleep(500);
                if (BLEControl.getBLEControl().isConnecting()) {
                    Log.i(TAG, "postStopScan_stop...isConnecting");
                    Log.d(TAG, "===============================================================================");
                    break;
                } else if (BLEControl.getBLEControl().isGRSConnected()) {
                    Log.i(TAG, "postStopScan_stop...isGRSConnected");
                    Log.d(TAG, "===============================================================================");
                    break;
                } else {
                    long timeSinceStart = System.currentTimeMillis() - _startScanTime;
                    if (timeSinceStart < SCAN_PERIOD) continue;
                    Log.d(TAG, "BLEControl.getBLEControl().isConnecting()=" + BLEControl.getBLEControl().isConnecting());
                    BLEControl.getBLEControl().stopScanLeDevice();
                    // Stopping the scan happens on this worker thread; only the not-found dialog
                    // is posted to the UI thread.
                    OtaBleActivity.this.runOnUiThread(() -> OtaBleActivity.this.showNotFound());
                    Log.i(TAG, "postStopScan_stop, timeout=" + timeSinceStart);
                    break;
                }
            }
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            _isScanning = false;
        }
    }

    /**
     * Rechecks the state on the UI thread, because a connection may have started between the
     * timeout and this posted call; only when neither is true does the screen reset.
     */
    private void showNotFound() {
        if (BLEControl.getBLEControl().isConnecting()) {
            Log.i(TAG, "showNotFound_...isConnecting");
        } else if (BLEControl.getBLEControl().isGRSConnected()) {
            Log.i(TAG, "showNotFound...isGRSConnected");
        } else if (!BLEControl.getBLEControl().isConnecting() && !BLEControl.getBLEControl().isGRSConnected()) {
            set_UI_init();
            showDialog(getResources().getString(R.string.error), getResources().getString(R.string.no_any_device_found));
        }
    }

    /**
     * The stereo check comes before the GRS check. With no connection it throws to onClick, and a
     * failed pre-check returns false after its info dialog without changing the UI.
     */
    void update() throws Exception {
        BLEControl bleControl = BLEControl.getBLEControl();
        if (bleControl.isStereoConnected()) {
            if (!pre_check_stereo()) return;
        } else if (bleControl.isGRSConnected()) {

            if (!pre_check_grs()) return;
        } else {
            throw new Exception(getResources().getString(R.string.no_connection));
        }
        set_UI_otaing();

        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            // Parse failures are logged and keep the previous values; connection priority 1 means
            // HIGH, and any other number means not HIGH.
            _preTXCount = Integer.parseInt(sp.getString("list_pre_tx_count", "2"));
            Log.d(TAG, "_preTXCount=" + _preTXCount);
            int connectionPriority = Integer.parseInt(sp.getString("list_connection_priority", "1"));
            if (connectionPriority == 1) _isConnectionPriorityHIGH = true;
            else _isConnectionPriorityHIGH = false;
            Log.d(TAG, "_isConnectionPriorityHIGH=" + _isConnectionPriorityHIGH);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // The transfer runs off the UI thread so that the progress bar and dialogs stay
        // responsive.
        new Thread(() -> {
            try {
                otaing();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }).start();
    }

    /**
     * Returns false with an info dialog when no stereo image is loaded; throws when the battery
     * cannot be read or is too low.
     */
    private boolean pre_check_stereo() throws Exception {
        if (_rif_stereo == null) {
            showDialog(getResources().getString(R.string.info), getResources().getString(R.string.stereo_image_not_ready_yet));
            return false;
        }
        // A reading of -1 is taken to mean the device did not answer.
        int device_battery = BLEControl.getBLEControl().getDeviceStereo().send_OTA_CMD_GET_BATTERY();
        Log.e(TAG, "device_battery=" + device_battery);
        if (device_battery == -1) {
            throw new Exception(getResources().getString(R.string.no_connection));
        }
        // 3400 is compared against the same reading that onGRSConnected prints with an mv suffix.
        if (device_battery < 3400) {
            throw new Exception(getResources().getString(R.string.battery_low));
        }
        // The file and device versions are only logged; they never block the update.
        String image_file_version = _rif_stereo.getCustomerVersion(FileSystemTable.ImageName.MCU_CODE);
        String image_version = BLEControl.getBLEControl().getDeviceStereo().readCustomer_Defined_Version(ImageSignature.MCU_Code);
        Log.i(TAG, "image_file_version__=" + image_file_version);
        Log.i(TAG, "image_device_version=" + image_version);

        _total_byte_count = _rif_stereo.ImageLength(partitionNames);

        return true;
    }

    /**
     * Needs both left and right images, and checks each earbud's battery in turn before reading
     * versions.
     */
    private boolean pre_check_grs() throws Exception {
        if (_rif_left == null || _rif_right == null) {
            showDialog(getResources().getString(R.string.info), getResources().getString(R.string.grs_image_not_ready_yet));
            return false;
        }

        int device_left_battery = BLEControl.getBLEControl().getDeviceLeft().send_OTA_CMD_GET_BATTERY();
        Log.e(TAG, "device_left_battery=" + device_left_battery);
        if (device_left_battery == -1) {
            throw new Exception(getResources().getString(R.string.no_connection));
        }
        if (device_left_battery < 3400) {
            throw new Exception(getResources().getString(R.string.battery_low));
        }
        int device_right_battery = BLEControl.getBLEControl().getDeviceRight().send_OTA_CMD_GET_BATTERY();
        Log.e(TAG, "device_right_battery=" + device_right_battery);
        if (device_right_battery == -1) {
            throw new Exception(getResources().getString(R.string.no_connection));
        }
        if (device_right_battery < 3400) {
            throw new Exception(getResources().getString(R.string.battery_low));
        }

        String image_file_version_l = _rif_left.getCustomerVersion(FileSystemTable.ImageName.MCU_CODE);
        String image_file_version_r = _rif_right.getCustomerVersion(FileSystemTable.ImageName.MCU_CODE);
        String image_version_l = BLEControl.getBLEControl().getDeviceLeft().readCustomer_Defined_Version(ImageSignature.MCU_Code);
        String image_version_r = BLEControl.getBLEControl().getDeviceRight().readCustomer_Defined_Version(ImageSignature.MCU_Code);
        Log.i(TAG, "image_file_version_l__=" + image_file_version_l);
        Log.i(TAG, "image_device_version_l=" + image_version_l);
        Log.i(TAG, "image_file_version_r__=" + image_file_version_r);
        Log.i(TAG, "image_device_version_r=" + image_version_r);

        // The two images are summed, for example 300000 + 300000 gives a progress maximum of
        // 600000.
        _total_byte_count = _rif_left.ImageLength(partitionNames) + _rif_right.ImageLength(partitionNames);
        return true;
    }

    /**
     * One array feeds image validation, the byte count and the update itself, so the progress
     * maximum is computed over the same partitions that are sent.
     */
    FileSystemTable.ImageName[] partitionNames = new FileSystemTable.ImageName[]{
            FileSystemTable.ImageName.DSP_PARAM,
            FileSystemTable.ImageName.AUDIO_DATA,
            FileSystemTable.ImageName.ANC_Parameter,
            FileSystemTable.ImageName.HA_Parameter,
            FileSystemTable.ImageName.DSP_CODE,
            FileSystemTable.ImageName.DHA_CODE,
            FileSystemTable.ImageName.AP_Parameter,
            FileSystemTable.ImageName.AP_Code,
            FileSystemTable.ImageName.MCU_CODE,
            FileSystemTable.ImageName.CUST_DEFAULT,
    };

    /**
     * Only one dialog exists at a time: the previous one is dismissed before the new one is built,
     * and both buttons simply dismiss it. Background threads reach this through runOnUiThread.
     */
    public void showDialog(String title, String msg) {
        if (_dialog != null) {
            _dialog.dismiss();
            _dialog = null;
        }
        _dialog = new CommonDialog(this);
        _dialog.setTitle(title);
        _dialog.setMessage(msg);
        _dialog.setNoOnclickListener(getString(R.string.cancel), _dialog::dismiss);
        _dialog.setYesOnclickListener(getString(R.string.ok), _dialog::dismiss);
        _dialog.show();
    }

    /**
     * Worker-thread body. It starts the progress poller, builds the updater, sends all partitions,
     * then powers off and disconnects the earbuds. Both outcomes post UI work back through
     * runOnUiThread.
     */
    void otaing() {
        try {
            long tStart;
            long tDuration;
            tStart = System.currentTimeMillis();
            _duration = -1;
            _isReportProgress = true;
            // The poller starts before _BLESynUpdate exists, which is why updateProgressBar checks
            // it for null.
            Thread progressThread = new Thread(() -> OtaBleActivity.this.updateProgressBar());
            progressThread.start();
            BLEControl bleControl = BLEControl.getBLEControl();
            // A stereo-only connection is updated through the left device handle with the stereo
            // image.
            if (bleControl.isStereoOnly()) {
                _BLESynUpdate = new BLESynUpdate(_rif_stereo, bleControl.getDeviceLeft());
            } else
                _BLESynUpdate = new BLESynUpdate(_rif_left, _rif_right, bleControl.getDeviceLeft(), bleControl.getDeviceRight());

            //Set Connection Priority or Custom TXCount
            _BLESynUpdate.update(partitionNames, _isConnectionPriorityHIGH, _preTXCount);
            // Reached only after update returns normally; the earbuds are then powered off and the
            // link dropped.
            bleControl.POWER_OFF();

            bleControl.disconnect();
            tDuration = System.currentTimeMillis() - tStart;
            // 毫秒轉成秒
            _duration = Utils.round((double) tDuration / 1000);
            _isReportProgress = false;
            // Interrupting wakes the poller from its 150 ms sleep so it exits now instead of after
            // the next tick.
            progressThread.interrupt();
            _BLESynUpdate = null;
        } catch (Exception ex) {
            // _duration stays -1 on this path, so the finally shows no summary and the error
            // dialog posted here is the one the user sees.
            Log.e(TAG, ex.getMessage(), ex);
            _isReportProgress = false;
            OtaBleActivity.this.runOnUiThread(() -> {
                set_UI_init();
                String msg = BLEControl.getBLEControl().getGattConnectionState(this) + ex.getMessage();
                showDialog(getResources().getString(R.string.error), msg);
            });
            BLEControl.getBLEControl().disconnect();
        } finally {
            // Runs after success and after failure; on failure it resets the UI a second time but
            // skips the summary.
            OtaBleActivity.this.runOnUiThread(() -> {
                set_UI_init();
                if (_duration != -1) {
                    // Example: 512000 bytes in 10.0 s gives 500 KB and 50 KB/sec.
                    double data_amount = Utils.round(_total_byte_count / 1024.0);
                    double speed = Utils.round(_total_byte_count / 1024.0 / _duration);
                    String msg = "Time Spent : " + _duration + " sec\r\n";
                    msg += "Data Amount : " + data_amount + " KB\r\n";
                    msg += "Speed : " + speed + " KB/sec\r\n";
                    msg += BLEControl.getBLEControl().getSpecialException();
                    showDialog(getResources().getString(R.string.info), msg);
                    Log.d(TAG, msg);
                }
            });
        }
    }

    /**
     * Copies the updater's byte count into the bar every 150 ms until the flag clears or the
     * thread is interrupted.
     */
    void updateProgressBar() {
        try {
            while (_isReportProgress) {
                if (_BLESynUpdate != null)
                    binding.progressBarH.setProgress(_BLESynUpdate.getProgressBytes());
                Thread.sleep(150);
            }
        } catch (InterruptedException ex) {
            // interrupted once the update has finished
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Stops the scan watchdog, then reads version and battery from each connected device (and GRS
     * status for a pair) on the calling thread. The summary text is posted to the UI thread
     * together with the connected UI state.
     */
    @Override
    public void onGRSConnected() {
        try {
            Log.i(TAG, "onGRSConnected......");
            // The watchdog is interrupted but not joined; its finally only clears the same flag,
            // so no wait is needed here.
            _isScanning = false;
            if (_threadStopScan != null) {
                _threadStopScan.interrupt();
                _threadStopScan = null;
            }
            StringBuffer sb = new StringBuffer();
            DeviceObjBLE deviceLeft;
            DeviceObjBLE deviceRight;
            String versionLeft;
            String versionRight;
            int battery_left;
            int battery_right;
            GRS_STATUS2 grs_status2_left;
            GRS_STATUS2 grs_status2_right;
            // A stereo-only connection is reported through the left device handle alone.
            if (BLEControl.getBLEControl().isStereoOnly()) {
                deviceLeft = BLEControl.getBLEControl().getDeviceLeft();
                versionLeft = deviceLeft.readCustomer_Defined_Version(ImageSignature.MCU_Code);
                battery_left = deviceLeft.send_OTA_CMD_GET_BATTERY();
                sb.append("Stereo Connected\r\n");
                sb.append("Device Name : " + deviceLeft.Name).append("\r\n");
                sb.append("Device Address : " + deviceLeft.Address).append("\r\n");
                sb.append("Device Version : " + versionLeft).append("\r\n");
                sb.append("Device Battery : " + battery_left).append(" mv\r\n");
                sb.append("Device RSSI : " + deviceLeft.RSSI).append("\r\n");
            } else {
                deviceLeft = BLEControl.getBLEControl().getDeviceLeft();
                deviceRight = BLEControl.getBLEControl().getDeviceRight();

                versionLeft = deviceLeft.readCustomer_Defined_Version(ImageSignature.MCU_Code);
                battery_left = deviceLeft.send_OTA_CMD_GET_BATTERY();
                grs_status2_left = deviceLeft.send_OTA_CMD_GRS_STATUS2();

                versionRight = deviceRight.readCustomer_Defined_Version(ImageSignature.MCU_Code);
                battery_right = deviceRight.send_OTA_CMD_GET_BATTERY();
                grs_status2_right = deviceRight.send_OTA_CMD_GRS_STATUS2();

                sb.append("GRS Connected\r\n");
                sb.append("Device Left  Name : " + deviceLeft.Name).append("\r\n");
                sb.append("Device Right Name : " + deviceRight.Name).append("\r\n");
                sb.append("Device Left  Address : " + deviceLeft.Address).append("\r\n");
                sb.append("Device Right Address : " + deviceRight.Address).append("\r\n");
                sb.append("Device Left  Version : " + versionLeft).append("\r\n");
                sb.append("Device Right Version : " + versionRight).append("\r\n");
                sb.append("Device Left  Battery : " + battery_left).append(" mv\r\n");
                sb.append("Device Right Battery : " + battery_right).append(" mv\r\n");
                sb.append("Device Left  GRS Status : " + grs_status2_left).append("\r\n");
                sb.append("Device Right GRS Status : " + grs_status2_right).append("\r\n");
                sb.append("Device Left  RSSI : " + deviceLeft.RSSI).append("\r\n");
                sb.append("Device Right RSSI : " + deviceRight.RSSI).append("\r\n");
            }
            String text = sb.toString();
            Log.i(TAG, text);
            OtaBleActivity.this.runOnUiThread(() -> {
                try {
                    binding.textviewDeviceInfo.setText(text);
                    set_UI_connected();
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
            OtaBleActivity.this.runOnUiThread(() -> showDialog(getResources().getString(R.string.error), ex.getMessage()));
        }
    }

    @Override
    public void onGRSConnectFail(Exception ex) {
        // A null exception is ignored, leaving the UI as it is.
        if (ex == null) return;
        OtaBleActivity.this.runOnUiThread(() -> {
            set_UI_init();
            showDialog("Error", ex.getMessage());
        });
    }

    @Override
    public void onScanFail(String msg) {
        OtaBleActivity.this.runOnUiThread(() -> showDialog("Scan Fail", msg));
    }

    @Override
    public void onBLEDisconnected(int gatCode) {
        try {
            BLEControl.getBLEControl().disconnect();
            OtaBleActivity.this.runOnUiThread(() -> {
                try {
                    binding.progressBar.setVisibility(View.GONE);
                    binding.progressBarH.setVisibility(View.GONE);
                    binding.textviewDeviceInfo.setText(R.string.no_connection);
                    binding.buttonSearch.setEnabled(true);
                    binding.buttonUpdate.setEnabled(false);
                    binding.radioGroup.setEnabled(true);
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage(), ex);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
            showDialog(getResources().getString(R.string.error), ex.getMessage());
        }
    }
}
