package com.norratix.earbuds.hearclarity.ota

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.jalbetix.ota.util.Utils
import com.norratix.earbuds.bluetoothlibrary.jalbetix_ble_util.BLEControl
import com.norratix.earbuds.hearclarity.OtaBleActivity
import com.norratix.earbuds.hearclarity.R
import com.norratix.earbuds.hearclarity.dialog
import com.norratix.earbuds.hearclarity.pick
import com.norratix.earbuds.hearclarity.waitFor
import com.norratix.earbuds.hearclarity.zip
import com.norratix.earbuds.host.ConfigServer
import com.norratix.earbuds.host.OtaEarbuds
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.io.File

/** The OTA screen's search, device info, image choice and BLESynUpdate on a stereo device. */
@RunWith(RobolectricTestRunner::class)
class OtaBleTest {

    private var buds: OtaEarbuds? = null

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        ShadowChoreographer.setPaused(true) // frames only as the clock moves: the progress bars spin endlessly
    }

    @After
    fun tearDown() {
        buds?.close()
        BLEControl.getBLEControl().disconnect()
        ShadowChoreographer.setPaused(false)
    }

    private fun OtaBleActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** The dialog's title and message, after which it is closed with OK. */
    private fun dialogSays(what: String, seconds: Int): String {
        waitFor(what, seconds) { dialog() != null }
        val dialog = dialog()!!
        val says = dialog.binding.tvTitle.text.toString() + ": " + dialog.binding.tvContent.text
        dialog.binding.tvSure.performClick()
        return says
    }

    private fun OtaBleActivity.tap(id: Int) {
        val button = findViewById<View>(id)!!
        assertTrue(button.isEnabled)
        button.performClick()
    }

    /** Search, until the earbuds are linked and shown. */
    private fun search(ota: OtaBleActivity): String {
        ota.tap(R.id.button_search)
        waitFor("the earbuds linked", 20) { ota.text(R.id.textview_device_info).startsWith("Stereo Connected") }
        return ota.text(R.id.textview_device_info)
    }

    @Test
    fun searchShowsTheEarbudsImagesShowTheirVersionAndTheUpdateStopsAtTheHiddenLoadInfoFrame() {
        val stereoImage = File(ConfigServer.DEFAULT_ROOT, "HC-Lite_A1_stereo.img").absolutePath
        val intent = Intent(RuntimeEnvironment.getApplication(), OtaBleActivity::class.java).putExtra("key_app_img_stereo", stereoImage)
        val ota = Robolectric.buildActivity(OtaBleActivity::class.java, intent).setup().get()
        assertEquals("Stereo image Version : 1.0.0.4", ota.text(R.id.textView_image_info).trim())
        assertEquals("Error: No device found.", dialogSays("the search's end", 40))

        buds = OtaEarbuds("HC-Lite", "00:11:22:33:44:01", OtaEarbuds.STEREO, 1, 0, 0, 3)
        val info = search(ota)
        for (line in listOf("Device Name : HC-Lite", "Device Address : 00:11:22:33:44:01", "Device Version : 1.0.0.3",
                "Device Battery : 4000 mv")) {
            assertTrue(info, info.contains(line))
        }

        pick(ota, zip(ota, "pair.zip", 0, "HC-Pro_A1_left.img", "HC-Pro_A1_right.img"))
        assertEquals(listOf("Left earbud image Version : 1.0.0.4", "Right earbud image Version : 1.0.0.4"),
            ota.text(R.id.textView_image_info).lines().map { it.trim() }.filter { it.isNotEmpty() })
        pick(ota, zip(ota, "cut.zip", 60, "HC-Pro_A1_left.img"))
        assertEquals("Error: Failed to unzip the image file.", dialogSays("the bad file's error", 5))
        ota.tap(R.id.radioButton_image_from_assets) // the image the app ships in its assets
        assertEquals("Stereo image Version : 1.0.0.4", ota.text(R.id.textView_image_info).trim())

        // Under 3400 mV the update is refused; charged, the earbuds are searched for again.
        buds!!.batteryMv = 3300
        ota.tap(R.id.button_update)
        assertEquals("Error: Battery is too low to update. Please charge the earbuds first.", dialogSays("the refusal", 5))
        assertFalse(buds!!.otaMode)
        buds!!.batteryMv = 4000
        search(ota)

        // Battery, version, OTA mode and erasing are answered; the group-role query (hidden: sent empty,
        // three times) gets none. The load info frame's head is hidden too: it goes out as
        // [image 0, size 64] and gets no answer, three times on each of the two tries.
        val before = buds!!.received.size
        ota.tap(R.id.button_update)
        assertTrue(ota.findViewById<ProgressBar>(R.id.progressBar_h)!!.isShown)
        assertEquals("Error: No response", dialogSays("the update's end", 90))
        assertTrue(buds!!.otaMode)
        val frames = buds!!.received.drop(before).map { Utils.toHexString(it).replace(Regex("^50 41 06 .."), "OTA") }
        val tries = listOf("OTA 01 00 35") + List(3) { "00 40 00 00 00" }
        assertEquals(listOf("OTA 01 00 31", "OTA 04 00 34 01 4D 43", "OTA 02 00 30 01", "", "", "") + tries + tries, frames)
        assertEquals(0, buds!!.loadRegion.size())
        assertFalse(BLEControl.getBLEControl().isGRSConnected)
    }
}
