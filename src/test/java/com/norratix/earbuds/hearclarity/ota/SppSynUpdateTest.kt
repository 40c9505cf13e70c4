package com.norratix.earbuds.hearclarity.ota

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.widget.TextView
import com.jalbetix.ota.ReadImageFile
import com.jalbetix.ota.spp.SPPSynUpdate
import com.jalbetix.ota.util.Utils
import com.norratix.earbuds.bluetoothlibrary.jalbetix_ble_util.BLEControl
import com.norratix.earbuds.hearclarity.OtaBleActivity
import com.norratix.earbuds.hearclarity.R
import com.norratix.earbuds.hearclarity.waitFor
import com.norratix.earbuds.host.ConfigServer
import com.norratix.earbuds.host.OtaEarbuds
import org.junit.After
import org.junit.Assert.assertEquals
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

/** The pair update through one link: the OTA screen links a left/right pair, SPPSynUpdate runs on the primary. */
@RunWith(RobolectricTestRunner::class)
class SppSynUpdateTest {

    private lateinit var left: OtaEarbuds
    private lateinit var right: OtaEarbuds

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
        ShadowChoreographer.setPaused(true) // frames only as the clock moves: the progress bars spin endlessly
        left = OtaEarbuds("HC-Pro", "00:11:22:33:44:0A", OtaEarbuds.LEFT_PRIMARY, 1, 0, 0, 3)
        right = OtaEarbuds("HC-Pro", "00:11:22:33:44:0B", OtaEarbuds.RIGHT_SECONDARY, 1, 0, 0, 3)
    }

    @After
    fun tearDown() {
        left.close()
        right.close()
        BLEControl.getBLEControl().disconnect()
        ShadowChoreographer.setPaused(false)
    }

    private fun image(side: String) = File(ConfigServer.DEFAULT_ROOT, "HC-Pro_A1_$side.img")

    @Test
    fun thePairIsLinkedAndThePrimaryIsWrittenUntilTheHiddenLoadInfoFrameStopsItBeforeHandover() {
        val intent = Intent(RuntimeEnvironment.getApplication(), OtaBleActivity::class.java)
            .putExtra("key_app_img_left", image("left").path).putExtra("key_app_img_right", image("right").path)
        val ota = Robolectric.buildActivity(OtaBleActivity::class.java, intent).setup().get()
        val info = ota.findViewById<TextView>(R.id.textview_device_info)!!
        waitFor("both earbuds linked", 30) { info.text.startsWith("GRS Connected") }
        for (line in listOf("Device Left  Address : 00:11:22:33:44:0A", "Device Right Address : 00:11:22:33:44:0B",
                "Device Left  Version : 1.0.0.3", "Device Right Battery : 4000 mv",
                "Device Left  GRS Status : GRS_L_Primary", "Device Right GRS Status : GRS_R_Secondary")) {
            // The whole info text is the failure message, so a mismatch shows what the screen did
            // display.
            assertTrue(info.text.toString(), info.text.contains(line))
        }

        // Counting the frames here lets the checks below see only frames the update itself sent,
        // not those sent while linking.
        val rightBefore = right.received.size
        val leftBefore = left.received.size
        val update = SPPSynUpdate(ReadImageFile(image("left").readBytes()), ReadImageFile(image("right").readBytes()),
            BLEControl.getBLEControl().deviceLeft)
        val failure = runCatching { update.update(null) }.exceptionOrNull()
        assertEquals("No response", failure?.message)

        // OTA mode, the role (left primary: the left image is written first) and erasing are answered;
        // the load info frame's head is hidden: [image 0, size 64] gets no answer, twice three times.
        val frames = left.received.drop(leftBefore).map { Utils.toHexString(it).replace(Regex("^50 41 06 .."), "OTA") }
        val tries = listOf("OTA 01 00 35") + List(3) { "00 40 00 00 00" }
        // The sequence must match exactly: OTA mode, then the role, then two rounds of a load info
        // head followed by three unanswered tries.
        assertEquals(listOf("OTA 02 00 30 01", "OTA 01 00 33") + tries + tries, frames)
        assertTrue(left.otaMode)
        // Nothing reached the secondary, because the update writes only to the primary's link.
        assertEquals(rightBefore, right.received.size)
    }
}
