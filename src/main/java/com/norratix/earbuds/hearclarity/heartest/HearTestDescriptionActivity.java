/*
 * Shows the device's name and three ways to build a hearing profile. The two test buttons open
 * NoiseDetectionActivity with the chosen test type, and the audiogram button and text both open
 * HearingInputActivity. Each launch passes on the device and the app type read from the starting
 * intent, and app type 1 turns the title and test buttons orange.
 */
package com.norratix.earbuds.hearclarity.heartest;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.norratix.earbuds.hearclarity.BaseActivity;
import com.norratix.earbuds.hearclarity.R;
import com.norratix.earbuds.hearclarity.databinding.ActivityHearTestDescriptionBinding;
import com.norratix.earbuds.hearclarity.heartest.model.HearingTestResult;

/**
 * Lets the user pick how to set up the hearing profile for the device passed in: the quick test,
 * the in-depth test (both start with NoiseDetectionActivity) or typing in an audiogram.
 */
public class HearTestDescriptionActivity extends BaseActivity {

    /**
     * Read from the starting intent and forwarded on every launch, so later screens style
     * themselves the same way; it is 0 when the extra is absent.
     */
    private int appType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHearTestDescriptionBinding binding = ActivityHearTestDescriptionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        appType = getIntent().getIntExtra("key_app_type", 0);
        // device is inherited and may still be null after this, so the name is only set when a
        // device is present.
        getDevice(getIntent());
        setupEssentialComponents(appType);

        if (device != null) {
            binding.deviceName.setText(device.getDeviceName());
        }

        binding.quickTestButton.setOnClickListener(v -> launchNoiseDetectionActivity(HearingTestResult.TEST_TYPE_QUICK));
        binding.inDepthTestButton.setOnClickListener(v -> launchNoiseDetectionActivity(HearingTestResult.TEST_TYPE_IN_DEPTH));
        binding.inputAudiogramBtn.setOnClickListener(v -> launchHearingInputActivity());
        binding.inputAudiogramText.setOnClickListener(v -> launchHearingInputActivity());

        // Only app type 1 is restyled; any other value keeps the layout's default look.
        if (appType == 1) {
            TextViewCompat.setTextAppearance(binding.titleText, R.style.textOrangeMidLargeBold);
            binding.quickTestButton.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_square_orange));
            binding.inDepthTestButton.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_square_orange));
        }
    }

    private void launchNoiseDetectionActivity(int testType) {
        Intent intent = new Intent(this, NoiseDetectionActivity.class);
        intent.putExtra("key_device_info", device);
        intent.putExtra("key_selected_hearing_test_type", testType);
        intent.putExtra("key_app_type", appType);
        // Started for a result with request code 200, unlike the audiogram input, which is a plain
        // start.
        startActivityForResult(intent, 200);
    }

    private void launchHearingInputActivity() {
        Intent intent = new Intent(this, HearingInputActivity.class);
        intent.putExtra("key_device_info", device);
        intent.putExtra("key_app_type", appType);
        startActivity(intent);
    }
}
