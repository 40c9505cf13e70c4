/*
 * Drives the add-device flow end to end under Robolectric against a local config server. Home's
 * add button opens the device list, whose model and device rows appear once the config has loaded.
 * Tapping a device shows a dialog: cancelling it asks for nothing, while confirming it requests
 * three permissions. Granting them opens the guide, whose pairing button leads to Bluetooth
 * settings and then the search screen. setUp marks the user as having agreed and points the app at
 * the server, and tearDown stops the server.
 */
package com.norratix.earbuds.hearclarity

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.recyclerview.widget.RecyclerView
import com.norratix.earbuds.hearclarity.activity.DeviceListActivity
import com.norratix.earbuds.hearclarity.activity.GuideActivity
import com.norratix.earbuds.hearclarity.activity.MainActivity
import com.norratix.earbuds.hearclarity.dialog.CommonDialog
import com.norratix.earbuds.host.ConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Home's add button, the brand/model/device lists, the permission dialog, the guide, pairing. */
@RunWith(RobolectricTestRunner::class)
class AddDeviceTest {

    private lateinit var app: MyApplication
    private val server = ConfigServer(ConfigServer.DEFAULT_ROOT)
    private val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as MyApplication
        // The agree flag is written synchronously with commit, so it is in place before any
        // activity is built.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("agree", true).commit()
        // start returns the server's base address, which becomes the app's config host for the
        // whole test.
        app.configDns = server.start()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The holder must already be laid out, or the !! throws; idle follows the click so that what
     * the click queued has run before the caller checks the screen.
     */
    private fun RecyclerView.tap(position: Int) {
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /**
     * Reads tvName from each attached child in child order, so only rows already laid out are
     * listed.
     */
    private fun RecyclerView.texts() = (0 until childCount).map {
        getChildAt(it).findViewById<android.widget.TextView>(R.id.tvName)!!.text.toString()
    }

    @Test
    fun addDeviceListsModelsAndDevicesAndAsksForPermissionsBeforeTheGuide() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The model and device rows depend on the remote config, so the add button is pressed only
        // after the brand list has loaded.
        waitFor("the remote config") { app.brandList.isNotEmpty() }
        main.homeFragment.binding.tvAddDevice.performClick()
        val list = follow(main, DeviceListActivity::class.java).get()
        val models = list.binding.rvModels
        val devices = list.binding.rvDevices
        // With the first model selected, both of its devices are listed; tapping the second model,
        // Mini, narrows the device list to its single device.
        assertEquals(listOf("Earbuds", "Mini"), models.texts())
        assertEquals(listOf("HearClarity Pro", "HearClarity Lite"), devices.texts())
        models.tap(1)
        assertEquals(listOf("HearClarity Mini"), devices.texts())

        devices.tap(0)
        val dialog = ShadowDialog.getLatestDialog() as CommonDialog
        dialog.binding.tvCancel.performClick()
        // Cancel closes the dialog without requesting any permission and without leaving the list
        // screen.
        assertTrue(!dialog.isShowing && shadowOf(list).lastRequestedPermission == null)
        assertNull(shadowOf(list).nextStartedActivity)

        Thread.sleep(700) // the row takes a second tap only after the app's click delay
        devices.tap(0)
        (ShadowDialog.getLatestDialog() as CommonDialog).binding.tvSure.performClick()
        idle()
        val request = shadowOf(list).lastRequestedPermission
        assertEquals(permissions.toList(), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*permissions)
        // The shadow does not answer the request itself, so the grant is set on the shadow and the
        // callback is then called by hand with three granted results, one per permission.
        list.onRequestPermissionsResult(request.requestCode, permissions, IntArray(3) { PackageManager.PERMISSION_GRANTED })
        idle()

        val guide = follow(list, GuideActivity::class.java).get()
        // The guide gets its image URL from the config server's root, for the Mini model chosen
        // above.
        assertEquals(server.url() + "guide_mini_en.webp", guide.intent.getStringExtra("key_url"))
        guide.binding.tvBluetoothPairing.performClick()
        // The pairing button starts two activities: Bluetooth settings first, then the search
        // screen with app type 1. nextStartedActivity hands them back in that order.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(guide).nextStartedActivity.action)
        val search = shadowOf(guide).nextStartedActivity
        assertEquals(DeviceSearchActivity::class.java.name, search.component?.className)
        assertEquals(1, search.getIntExtra("key_app_type", 0))
    }
}
