/*
 * Shows a guide image loaded from a URL carried in the launching intent, plus a pairing button
 * drawn with a rounded gradient in the app's main colour. Tapping the button opens the device
 * search screen and then the system Bluetooth settings on top of it. Callers start the screen
 * through start, which supplies only the URL.
 */
package com.norratix.earbuds.hearclarity.activity

import android.content.Context
import android.content.Intent
import android.provider.Settings

import com.norratix.earbuds.bluetoothlibrary.model.Device
import com.norratix.earbuds.hearclarity.DeviceSearchActivity
import com.norratix.earbuds.hearclarity.base.BasesActivity
import com.norratix.earbuds.hearclarity.databinding.ActivityGuideBinding
import com.norratix.earbuds.hearclarity.ext.ColorManager
import com.norratix.earbuds.hearclarity.ext.loadImage
import com.norratix.earbuds.hearclarity.ext.clickDelay
import com.norratix.earbuds.hearclarity.ext.setGradientBg
import com.norratix.earbuds.hearclarity.R

class GuideActivity : BasesActivity<ActivityGuideBinding>() {

    private val device by lazy {
        this.intent?.getParcelableExtra<Device?>("key_device_info")
    }

    /**
     * Read once, on first use in initView; the elvis fallback keeps the value non-null when the
     * extra is absent.
     */
    private val url by lazy {
        this.intent?.getStringExtra("key_url") ?: ""
    }

    override fun bindLayoutId(): Int = R.layout.activity_guide

    override fun initView() {
        binding.tvBluetoothPairing.setGradientBg(30.0f, ColorManager.mainColor, ColorManager.mainColor)
        binding.ivGuide.loadImage(url)
        binding.tvBluetoothPairing.clickDelay {
            bluetoothSettings()
        }
    }

    companion object {
        /**
         * Only key_url is put on the intent, so the device extra read above is never set by this
         * path.
         */
        fun start(context: Context, url: String) {
            val intent = Intent(context, GuideActivity::class.java)
            intent.putExtra("key_url", url)
            context.startActivity(intent)
        }
    }

    /**
     * The search screen is started first so that the Bluetooth settings screen sits above it;
     * going back from settings then lands on device search rather than this guide.
     */
    private fun bluetoothSettings() {
        launchDeviceSearchActivity()
        val i = Intent()
        i.action = Settings.ACTION_BLUETOOTH_SETTINGS
        startActivity(i)
    }

    private fun launchDeviceSearchActivity() {
        val i = Intent(this, DeviceSearchActivity::class.java)
        i.putExtra("key_is_device_list_empty", true)
        i.putExtra("key_is_from_login", true)
        i.putExtra("key_app_type", 1)
        startActivity(i)
    }
}
