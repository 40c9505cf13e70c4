package com.norratix.earbuds.hearclarity.ota

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.norratix.earbuds.bluetoothlibrary.bluetooth.BluetoothDeviceManager
import com.norratix.earbuds.bluetoothlibrary.model.Device
import com.norratix.earbuds.hearclarity.MyApplication
import com.norratix.earbuds.hearclarity.OtaBleActivity
import com.norratix.earbuds.hearclarity.R
import com.norratix.earbuds.hearclarity.dialog
import com.norratix.earbuds.hearclarity.freshBluetooth
import com.norratix.earbuds.hearclarity.nextForResult
import com.norratix.earbuds.hearclarity.waitFor
import com.norratix.earbuds.hearclarity.activity.SettingActivity
import com.norratix.earbuds.host.ConfigServer
import com.norratix.earbuds.host.Earbuds
import com.norratix.earbuds.host.EarbudsLink
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The update check: Settings reads the earbuds' model and MCU version, compares with otaVersion.json, downloads. */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {

    private lateinit var app: MyApplication
    private lateinit var link: EarbudsLink
    private val server = ConfigServer(ConfigServer.DEFAULT_ROOT)

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as MyApplication
        // commit stores the flag synchronously, so it is in place before the first screen is
        // built.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("agree", true).commit()
        // start returns the base URL, and the JSON files served carry it in place of @SERVER@, so
        // download addresses also lead back to this server.
        app.configDns = server.start()
        freshBluetooth()
        link = EarbudsLink.pair(Earbuds("HC-Pro", "00:11:22:AA:BB:CC"))
        ShadowChoreographer.setPaused(true) // frames only as the clock moves: the loading dialog spins endlessly
    }

    /**
     * Null until a test builds the screen, so tearDown winds down only a screen that exists.
     */
    private var settings: ActivityController<SettingActivity>? = null

    @After
    fun tearDown() {
        settings?.pause()?.stop()?.destroy() // off the EventBus
        BluetoothDeviceManager.getInstance(app, false).disconnectDevice(null)
        link.close()
        server.stop()
        ShadowChoreographer.setPaused(false)
        freshBluetooth() // the next test makes its own
    }

    @Test
    fun notNewerShowsTheToastNewerDownloadsLeftAndRightOpensOtaAndReconnectsAfter() {
        val device = Device("HC-Pro", link.earbuds.address)
        val manager = BluetoothDeviceManager.getInstance(app, false)
        manager.connectDevice(device)
        waitFor("the earbuds connected", 10) { manager.connectedDevice != null }
        app.deviceName = device.deviceName // as Home sets it for the connected earbuds
        val intent = Intent(app, SettingActivity::class.java).putExtra("key_device_info", device).putExtra("key_app_type", 1)
        settings = Robolectric.buildActivity(SettingActivity::class.java, intent).setup()
        val setting = settings!!.get()

        link.earbuds.put(Earbuds.DEVICE, 0x0C, 0, 0, 1, 0, 0, 4) // MCU version 1004, the server's latest
        // The tap makes the screen read the MCU version, which Earbuds acknowledges first and then
        // sends as a notification.
        setting.binding.tvOta.performClick()
        waitFor("the toast", 10) { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.the_current_version_is_already_the_latest_version), ShadowToast.getTextOfLatestToast())
        assertNull(dialog())

        // 1003 is below the server's 1004, so this tap must find a newer version.
        link.earbuds.put(Earbuds.DEVICE, 0x0C, 0, 0, 1, 0, 0, 3)
        Thread.sleep(700) // the button takes a second tap only after the app's click delay
        setting.binding.tvOta.performClick()
        waitFor("the new version dialog", 10) { dialog() != null }
        val dialog = dialog()!!
        assertEquals(app.getString(R.string.new_version_found), dialog.binding.tvContent.text.toString())
        dialog.binding.tvSure.performClick()
        var started: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        waitFor("the OTA screen", 10) { nextForResult(setting, OtaBleActivity::class.java.name)?.also { started = it } != null }

        val ota = started!!.intent
        assertEquals(300, started!!.requestCode)
        assertEquals("", ota.getStringExtra("key_app_img_stereo"))
        for (side in listOf("left", "right")) {
            val path = ota.getStringExtra("key_app_img_$side")!!
            // Each image is saved under filesDir, named with the model, the model id A1 from the
            // earbuds, the new version and the side, and must match the served file byte for byte.
            assertTrue(path.startsWith(app.filesDir.absolutePath) && path.endsWith("HC-Pro_A1_1004_$side.img"))
            assertArrayEquals(File(ConfigServer.DEFAULT_ROOT, "HC-Pro_A1_$side.img").readBytes(), File(path).readBytes())
        }
        // Before the OTA screen takes over, the app marks the update as running and gives up its
        // own connection.
        assertTrue(app.isOta)
        assertNull(manager.connectedDevice)

        // A cancelled result is enough to bring the connection back.
        shadowOf(setting).receiveResult(ota, Activity.RESULT_CANCELED, null)
        waitFor("the earbuds reconnected", 10) { manager.connectedDevice != null }
        assertFalse(app.isOta) // a later loss of the link is followed again
    }
}
