package com.norratix.earbuds.hearclarity;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.norratix.earbuds.bluetoothlibrary.model.Device;
import com.norratix.earbuds.hearclarity.custom.CustomTitleBar;

/**
 * Base of the screens that set their own content view and use the shared CustomTitleBar
 * (id title_bar). Subclasses call the helpers below after setContentView.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The layout's title bar, set by setupEssentialComponents; null before that or when the layout
     * has none.
     */
    protected CustomTitleBar customTitleBar;

    /**
     * The device passed in under "key_device_info", set by getDevice.
     */
    protected Device device;

    /**
     * Reads the device from the intent into device and returns it; null when none was passed.
     */
    protected Device getDevice(Intent intent) {
        device = intent.getParcelableExtra("key_device_info");
        return device;
    }

    /**
     * Finds the title bar and shows its back button, which closes the screen until the subclass
     * sets its own listener. App type 1 (hearing aid) colours the back button orange.
     */
    protected void setupEssentialComponents(int appType) {
        customTitleBar = findViewById(R.id.title_bar);
        if (customTitleBar == null) return;
        customTitleBar.setBackButton(getString(R.string.back));
        customTitleBar.setBackButtonClickListener(this::finish);
        if (appType == 1) {
            customTitleBar.setColorToOrange();
        }
    }

    /**
     * Gives the status bar and the title bar the light gray page colour.
     */
    protected void setActionBarColorToLightGray() {
        int color = ContextCompat.getColor(this, R.color.gray_light);
        getWindow().setStatusBarColor(color);
        if (customTitleBar != null) {
            customTitleBar.setBackgroundColor(color);
        }
    }
}
