/*
 * Scans for Bluetooth earbuds, lists them and connects to the one the user taps. Scanning starts
 * in onResume once the needed permissions are held and stops in onPause. Connection progress
 * arrives as EventBus events on the main thread: a connected event picks selectedDevice, and
 * battery and version replies fill it in. The version reply ends the flow, either by opening
 * MainActivity and finishing (app type 1) or by opening DeviceConnectedActivity for result 200 and
 * staying. isDeviceConnecting is shared by the tap handler, its timeout and that last event.
 */
package com.norratix.earbuds.hearclarity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norratix.earbuds.bluetoothlibrary.enums.DeviceConnectionType;
import com.norratix.earbuds.bluetoothlibrary.event.BatteryInfoReceivedEvent;
import com.norratix.earbuds.bluetoothlibrary.event.BluetoothDeviceFoundEvent;
import com.norratix.earbuds.bluetoothlibrary.event.DeviceConnectedEvent;
import com.norratix.earbuds.bluetoothlibrary.event.SearchListFilteredEvent;
import com.norratix.earbuds.bluetoothlibrary.event.VersionInfoReceivedEvent;
import com.norratix.earbuds.bluetoothlibrary.event.ha.DeviceClassicConnected;
import com.norratix.earbuds.bluetoothlibrary.model.Device;
import com.norratix.earbuds.hearclarity.activity.MainActivity;
import com.norratix.earbuds.hearclarity.adapter.SearchListAdapter;
import com.norratix.earbuds.hearclarity.custom.CustomTitleBar;
import com.norratix.earbuds.hearclarity.database.DeviceOperator;
import com.norratix.earbuds.hearclarity.presenter.DeviceSearchPresenter;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceSearchActivity extends BaseActivity {
  static private final String TAG = "DeviceSearchActivity";
  /**
   * Used for both the one-permission and the three-permission requests, and checked in
   * onRequestPermissionsResult.
   */
  static private final int ACCESS_FINE_LOCATION_REQUEST_CODE = 100;
  /**
   * The longest a connect can take: the link (about 5 s when the earbuds do not answer), then the
   * battery and version replies, up to 3 s each.
   */
  static private final long CONNECT_TIMEOUT_MS = 12000;

  private DeviceSearchPresenter presenter;
  private SearchListAdapter searchListAdapter;
  private RecyclerView deviceFoundRecyclerView;
  private CircularProgressBar progressBarHA;
  /**
   * Set by either connected event and null until then; battery and version events are ignored
   * while it is null.
   */
  private Device selectedDevice;

  /**
   * Ignores further taps while a connection is under way. onVersionInfoReceivedEvent clears it, and
   * so does the connect timeout, for a connection that fails or never reports versions.
   */
  private boolean isDeviceConnecting = false;
  /** The permissions are asked for once per screen, so a refusal is not asked again on resume. */
  private boolean isPermissionRequested = false;
  private int appType = 0;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Log.d(TAG, "----------------------------------DeviceSearchActivity.onCreate----------------------------------");

    setContentView(R.layout.activity_device_search);

    // App type 1 sets isHearAid for the adapter and the opposite flag for the presenter, and it
    // selects the alternative title, spinner and text style below.
    appType = getIntent().getIntExtra("key_app_type", 0);
    setupEssentialComponents(appType);
    // Registered here and unregistered only in onDestroy, so events are delivered while the screen
    // is paused as well.
    EventBus.getDefault().register(this);

    CustomTitleBar.BackClickListener listener = () -> DeviceSearchActivity.this.finish();
    customTitleBar.setBackButtonClickListener(listener);

    boolean isNotHearAid = appType != 1;

    presenter = new DeviceSearchPresenter(getApplicationContext(), isNotHearAid);

    deviceFoundRecyclerView = findViewById(R.id.device_found_recycler_view);
    deviceFoundRecyclerView.setLayoutManager(new LinearLayoutManager(this));

    List<Device> initialDeviceList = new ArrayList<>();

    boolean isHearAid = (appType == 1);
    // The tap handler accepts one device at a time: it sets the flag, redraws every row, asks the
    // presenter to connect, then posts a reset of the flag CONNECT_TIMEOUT_MS later on the list
    // view's handler. Example: after a tap at 0 s, taps at 2 s and 5 s do nothing, and with no
    // version event, taps work again from 12 s.
    searchListAdapter = new SearchListAdapter(this, initialDeviceList, (device) -> {
      if (!isDeviceConnecting) {
        isDeviceConnecting = true;
        searchListAdapter.notifyDataSetChanged();
        connectSelectedDevice(device);
        deviceFoundRecyclerView.postDelayed(() -> isDeviceConnecting = false, CONNECT_TIMEOUT_MS);
      }
    }, isHearAid);

    deviceFoundRecyclerView.setAdapter(searchListAdapter);

    progressBarHA = findViewById(R.id.progress_circle_ha);

    // Only app type 1 swaps the title and standard spinner for the search icon and the spinner
    // that onBluetoothDeviceFoundEvent hides once results arrive.
    if (appType == 1) {
      TextView titleText = findViewById(R.id.title_text);
      titleText.setVisibility(View.GONE);
      CircularProgressBar progressBar = findViewById(R.id.progress_circle);
      progressBar.setVisibility(View.GONE);
      progressBarHA.setVisibility(View.VISIBLE);
      ImageView search = findViewById(R.id.search_icon);
      search.setVisibility(View.VISIBLE);
      TextView descriptionText = findViewById(R.id.description_text);
      TextViewCompat.setTextAppearance(descriptionText, R.style.textOrangeLarge);
    }

  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.d(TAG, "----------------------------------DeviceSearchActivity.onResume----------------------------------");
    // Runs on every resume, so scanning restarts after onPause stopped it. A denied permission is
    // not requested again until the screen is opened anew.
    requestPermission();
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.d(TAG, "----------------------------------DeviceSearchActivity.onPause----------------------------------");
    presenter.stopScanning();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.d(TAG, "----------------------------------DeviceSearchActivity.onDestroy----------------------------------");
    EventBus.getDefault().unregister(this);
  }


  private void requestPermission() {
    // From Build.VERSION_CODES.S on, all three permissions are checked; below that, only fine
    // location. A missing permission is requested at most once, and the outcome comes back in
    // onRequestPermissionsResult.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
              && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
              && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
        presenter.startBluetoothScan();
      } else if (!isPermissionRequested) {
        isPermissionRequested = true;
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN
        }, ACCESS_FINE_LOCATION_REQUEST_CODE);
      }
    } else {
      if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        if (!isPermissionRequested) {
          isPermissionRequested = true;
          ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, ACCESS_FINE_LOCATION_REQUEST_CODE);
        }
      } else {
        presenter.startBluetoothScan();
      }
    }
  }

  private void updateSearchDeviceList(List<Device> list) {
    if (searchListAdapter != null) {
      searchListAdapter.updateDeviceList(list);
    }
  }

  private void connectSelectedDevice(Device device) {
    Log.d(TAG, "connectSelectedDevice()");
    presenter.connectDevice(device);
  }

  private void launchBeginHaActivity() {
    Intent intent = new Intent(DeviceSearchActivity.this, BeginHaActivity.class);
    startActivity(intent);
    finish();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request 200 is the DeviceConnectedActivity launch, so returning from that screen redraws the
    // list.
    if (requestCode == 200) {
      searchListAdapter.notifyDataSetChanged();
    }
  }

  private void launchBeginActivity() {
  }

  private void saveCurrentDevice(Device device) {
    new DeviceOperator().saveDeviceToLocal(device);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == ACCESS_FINE_LOCATION_REQUEST_CODE) {
      // Scanning starts only when every permission asked for is granted.
      boolean granted = grantResults.length > 0;
      for (int result : grantResults) {
        granted &= result == PackageManager.PERMISSION_GRANTED;
      }
      if (granted) {
        presenter.startBluetoothScan();
      }
    }
  }

  // -----------------------------------------------------------------------------------------------
  // EventBus
  // -----------------------------------------------------------------------------------------------

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSearchListFilteredEvent(SearchListFilteredEvent ev) {
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onBluetoothDeviceFoundEvent(BluetoothDeviceFoundEvent ev) {
    // Replaces the adapter's list with the full list carried by the event.
    updateSearchDeviceList(ev.getBluetoothDeviceList());
    // The HA spinner is visible only for app type 1, so this hides it at the first result and does
    // nothing later or for other app types.
    if (progressBarHA.getVisibility() == View.VISIBLE) {
      progressBarHA.setVisibility(View.GONE);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDeviceConnectedEvent(DeviceConnectedEvent ev) {
    Log.d(TAG, "-- device connected --");
    // Matches by MAC address against the rows on screen; if no row matches, selectedDevice keeps
    // its previous value.
    for (Device device : searchListAdapter.getDeviceList()) {
      if (device.getDeviceAddress().equals(ev.getMacAddress())) {
        // Device was found in our recorded list.
        selectedDevice = device;
        break;
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDeviceClassicConnected(DeviceClassicConnected deviceClassicConnected) {
    // Takes the device from the event itself, without looking it up in the list.
    selectedDevice = deviceClassicConnected.getDevice();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onBatteryInfoReceivedEvent(BatteryInfoReceivedEvent ev) {
    if (selectedDevice == null) return;

    selectedDevice.setBatteryLeft(ev.getLeftBattery());
    selectedDevice.setBatteryRight(ev.getRightBattery());
    // The case level is set to 0 whatever value it had before.
    selectedDevice.setBatteryCase(0);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onVersionInfoReceivedEvent(VersionInfoReceivedEvent ev) {
    // Without a selected device this returns early, which leaves isDeviceConnecting set until the
    // timeout clears it.
    if (selectedDevice == null) return;

    selectedDevice.setVersionLeft(ev.getLeftVersion());
    selectedDevice.setVersionRight(ev.getRightVersion());

    // App type 1 marks the device Connected, saves it through DeviceOperator and hands off to
    // MainActivity, finishing this screen; other app types keep this screen open under
    // DeviceConnectedActivity, so the list is still there on return.
    if (appType == 1) {
      Log.d(TAG, "=================================onVersionInfoReceivedEvent=================================");
      selectedDevice.setConnectionType(DeviceConnectionType.Connected);
      saveCurrentDevice(selectedDevice);
      Intent intent = new Intent(DeviceSearchActivity.this, MainActivity.class);
      intent.putExtra("key_device_info", selectedDevice);
      startActivity(intent);
      finish();
    } else {
      Intent intent = new Intent(DeviceSearchActivity.this, DeviceConnectedActivity.class);
      intent.putExtra("key_device_info", selectedDevice);
      startActivityForResult(intent, 200);
    }

    // Clearing the flag here lets the next tap connect sooner than the timeout would.
    isDeviceConnecting = false;

  }

}
