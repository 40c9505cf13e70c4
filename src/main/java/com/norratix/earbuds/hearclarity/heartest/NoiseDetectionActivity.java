package com.norratix.earbuds.hearclarity.heartest;

import android.os.Bundle;
import android.widget.TextView;

import com.norratix.earbuds.hearclarity.BaseActivity;
import com.norratix.earbuds.hearclarity.R;
import com.norratix.earbuds.hearclarity.heartest.model.HearingTestResult;

/**
 * The step before a hearing test: shows the device and the test chosen under
 * "key_selected_hearing_test_type" (HearingTestResult.TEST_TYPE_QUICK or TEST_TYPE_IN_DEPTH).
 */
public class NoiseDetectionActivity extends BaseActivity {

    private int testType = HearingTestResult.TEST_TYPE_QUICK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noise_detection);

        int appType = getIntent().getIntExtra("key_app_type", 0);
        testType = getIntent().getIntExtra("key_selected_hearing_test_type", HearingTestResult.TEST_TYPE_QUICK);
        getDevice(getIntent());
        setupEssentialComponents(appType);

        TextView deviceName = findViewById(R.id.device_name);
        if (device != null) {
            deviceName.setText(device.getDeviceName());
        }

        TextView testTypeText = findViewById(R.id.test_type_text);
        testTypeText.setText(testType == HearingTestResult.TEST_TYPE_IN_DEPTH ? R.string.in_depth_test : R.string.quick_test);
    }
}
