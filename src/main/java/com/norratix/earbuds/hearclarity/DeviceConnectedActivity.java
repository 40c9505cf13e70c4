/*
 * Shows the name, battery levels and firmware versions of the device passed in by intent. Tapping
 * the start button opens HearTestDescriptionActivity with that device under request code 200. For
 * app type 1 the title, images and button switch to orange resources. Whenever the activity is
 * destroyed, it asks the presenter to disconnect the device.
 */
package com.norratix.earbuds.hearclarity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.norratix.earbuds.hearclarity.heartest.HearTestDescriptionActivity;
import com.norratix.earbuds.hearclarity.presenter.DeviceConnectedPresenter;

public class DeviceConnectedActivity extends BaseActivity {
    static private final String TAG = "DeviceConnectedActivity";

    private DeviceConnectedPresenter presenter;

    private TextView deviceName;
    private TextView batteryStatus;
    private RelativeLayout startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_connected);

        // A missing app type defaults to 0, which keeps the default styling; only the value 1
        // changes it below.
        int appType = getIntent().getIntExtra("key_app_type", 0);
        setupEssentialComponents(appType);
        // getDevice runs before the device field is read below; when device is null afterwards,
        // the labels keep their layout text.
        getDevice(getIntent());

        presenter = new DeviceConnectedPresenter(getApplicationContext());

        deviceName = findViewById(R.id.device_name);
        batteryStatus = findViewById(R.id.battery_status);
        startButton = findViewById(R.id.start_button);

        if (device != null) {
            deviceName.setText(device.getDeviceName());
            // battery_info takes five values in this order: left battery, left version, right
            // battery, right version, case battery.
            batteryStatus.setText(getString(R.string.battery_info,
                    device.getBatteryLeft(), device.getVersionLeft(),
                    device.getBatteryRight(), device.getVersionRight(),
                    device.getBatteryCase()));
        }

        startButton.setOnClickListener(v -> {
            Intent intent = new Intent(this, HearTestDescriptionActivity.class);
            // The device is passed on even when it is null.
            intent.putExtra("key_device_info", device);
            startActivityForResult(intent, 200);
        });

        if (appType == 1) {
            TextView titleText = findViewById(R.id.title_text);
            TextViewCompat.setTextAppearance(titleText, R.style.textOrangeMidLargeBold);
            ImageView battery = findViewById(R.id.battery_image);
            battery.setImageDrawable(ContextCompat.getDrawable(DeviceConnectedActivity.this, R.drawable.battery_orange));
            ImageView tws = findViewById(R.id.tws_earphones_image);
            tws.setImageDrawable(ContextCompat.getDrawable(DeviceConnectedActivity.this, R.drawable.tws_earphones_orange));
            startButton.setBackground(ContextCompat.getDrawable(DeviceConnectedActivity.this, R.drawable.btn_square_orange));
        }

    }

    @Override
    protected void onDestroy() {
        // Disconnects on every destroy, including one caused by a configuration change, and passes
        // device even when it is null.
        presenter.disconnect(device);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
