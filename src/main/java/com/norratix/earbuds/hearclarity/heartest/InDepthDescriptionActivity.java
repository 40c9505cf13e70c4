/*
 * Explains the in-depth test and, on start, opens InDepthTestActivity with every extra of its own
 * intent, such as the device and app type, then closes itself.
 */
package com.norratix.earbuds.hearclarity.heartest;

import android.content.Intent;
import android.os.Bundle;

import com.norratix.earbuds.hearclarity.BaseActivity;
import com.norratix.earbuds.hearclarity.databinding.ActivityInDepthDescriptionBinding;

/**
 * How the in-depth test runs and what its answer buttons mean; start opens InDepthTestActivity.
 */
public class InDepthDescriptionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityInDepthDescriptionBinding binding = ActivityInDepthDescriptionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setupEssentialComponents(getIntent().getIntExtra("key_app_type", 0));

        binding.startButton.setOnClickListener(v -> {
            // Finishing here means Back from the test skips this description.
            startActivity(new Intent(this, InDepthTestActivity.class).putExtras(getIntent()));
            finish();
        });
    }
}
