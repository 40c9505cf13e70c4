/*
 * Runs the app's search, connect, Home and link-loss flows under Robolectric against earbuds
 * paired through EarbudsLink. It also holds helpers the other test classes share: ADDRESS, bytes,
 * freshBluetooth and the Seen event recorder. connectHome brings MainActivity up behind the search
 * screen, taps the listed earbuds and hands the search screen's intent back to MainActivity; the
 * Home tests start from there. The tests check what is saved and shown after a connect, that
 * Home's controls change what the earbuds hold, that the earbuds' own changes reach Home, that
 * scanning waits for every permission, and that a lost link returns to Home unless OTA is on.
 */
package com.norratix.earbuds.hearclarity

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norratix.earbuds.bluetoothlibrary.bluetooth.BluetoothDeviceManager
import com.norratix.earbuds.bluetoothlibrary.bluetooth.DevObjHB
import com.norratix.earbuds.bluetoothlibrary.bluetooth.Devices
import com.norratix.earbuds.bluetoothlibrary.event.DeviceDisconnectedEvent
import com.norratix.earbuds.bluetoothlibrary.event.VersionInfoReceivedEvent
import com.norratix.earbuds.bluetoothlibrary.event.ha.GetMixModeEvent
import com.norratix.earbuds.bluetoothlibrary.model.Device
import com.norratix.earbuds.hearclarity.activity.MainActivity
import com.norratix.earbuds.hearclarity.adapter.MixModelAdapter
import com.norratix.earbuds.hearclarity.adapter.SearchListAdapter
import com.norratix.earbuds.hearclarity.database.SavedDevice
import com.norratix.earbuds.hearclarity.ext.dp2px
import com.norratix.earbuds.host.Earbuds
import com.norratix.earbuds.host.Earbuds.HA
import com.norratix.earbuds.host.EarbudsLink
import com.norratix.network.events.GetProductModeEvent
import com.norratix.network.retrofit.model.MixModelInfo
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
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
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

const val ADDRESS = "00:11:22:AA:BB:CC"

/**
 * Each Int is cut to its low byte, so bytes(0x42, 255) gives 0x42 and -1.
 */
fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

/** The Bluetooth singletons outlive a test in Robolectric's sandbox: each test starts with fresh ones. */
fun freshBluetooth() {
    // The manager's static INSTANCE is nulled so that getInstance builds a new manager, and _bdm
    // is nulled on the shared DevObjHB object.
    BluetoothDeviceManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    DevObjHB::class.java.getDeclaredField("_bdm").apply { isAccessible = true }.set(DevObjHB.getDevObjHB(null), null)
}

/** Every event posted, in the order the main thread gets them. */
class Seen {
    /**
     * A copy-on-write list lets the checks read events while new ones are being added.
     */
    val events = CopyOnWriteArrayList<Any>()

    /**
     * MAIN delivery records an event only when the main looper runs it, so checks must idle or
     * wait before reading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun on(event: Any) {
        events.add(event)
    }

    /**
     * Reified, so the filter keeps the type at run time; for example, of<GetModeIndexEvent>()
     * returns only those events.
     */
    inline fun <reified T> of() = events.filterIsInstance<T>()
}

/** Device search and connect, Home with a device and the disconnect rule, run as a user runs them against the earbuds' stand-in. */
@RunWith(RobolectricTestRunner::class)
class EarbudsTest {
    private val app = RuntimeEnvironment.getApplication() as MyApplication
    private val seen = Seen()
    private lateinit var link: EarbudsLink
    private lateinit var main: ActivityController<MainActivity>
    private var search: ActivityController<DeviceSearchActivity>? = null

    @Before
    fun setUp() {
        // Points the config host at the loopback address, so no config request leaves the machine.
        app.configDns = "http://127.0.0.1:9/"
        freshBluetooth()
        // HC-Pro is the only name in the known-device list, so the search lists only the paired
        // earbuds of that name.
        Devices.devicesList.clear()
        Devices.devicesList.add("HC-Pro")
        link = EarbudsLink.pair(Earbuds("HC-Pro", ADDRESS))
    }

    @After
    fun tearDown() {
        // Ends any link a test left open on the classic manager before the earbuds' link closes.
        BluetoothDeviceManager.getInstance(app, false).disconnectDevice(null)
        link.close()
        search?.close()
        // main is set only by connectHome, so tests that never call it skip closing it.
        if (::main.isInitialized) main.close()
        EventBus.getDefault().unregister(seen)
        freshBluetooth()
    }

    /**
     * MainActivity (singleTask) under the search screen of app type 1; the earbuds are tapped and
     * the search screen's intent goes back to MainActivity. Returns that intent.
     */
    private fun connectHome(checkList: (SearchListAdapter) -> Unit = {}): Intent {
        // MainActivity is created and then paused and stopped, as when another screen lies over
        // it.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop()
        EventBus.getDefault().register(seen)
        // Frames come with the clock: the search screen's spinner asks for frames without end.
        ShadowChoreographer.setPostFrameCallbackDelay(16)
        val intent = Intent(app, DeviceSearchActivity::class.java).putExtra("key_app_type", 1)
        val search = Robolectric.buildActivity(DeviceSearchActivity::class.java, intent).setup().also { search = it }
        val list = search.get().findViewById<RecyclerView>(R.id.device_found_recycler_view)!!
        // The row appears only once the search has found the paired earbuds.
        waitFor("the earbuds listed") { list.findViewHolderForAdapterPosition(0) != null }
        // checkList runs after the first row is present but before the tap, so a test can inspect
        // the list or make an extra tap of its own here.
        checkList(list.adapter as SearchListAdapter)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        var next: Intent? = null
        // The search screen starts MainActivity only after the connect, so the test waits for the
        // started intent.
        waitFor("MainActivity started") { shadowOf(search.get()).nextStartedActivity?.also { next = it } != null }
        search.pause()
        // The intent is handed over through newIntent and a restart, as a singleTask activity
        // already on the back stack receives it.
        main.newIntent(next).restart().resume()
        search.stop().destroy()
        return next!!
    }

    @Test
    fun searchListsThePairedEarbudsAndATapConnectsSavesAndShowsThemOnHome() {
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        val speaker = adapter.getRemoteDevice("00:11:22:33:44:55").also { shadowOf(it).setName("Speaker") }
        // A bonded speaker that is not in the known-device list must not appear in the search
        // list.
        shadowOf(adapter).setBondedDevices(adapter.bondedDevices + speaker)
        val start = System.currentTimeMillis()

        val next = connectHome {
            assertEquals(listOf("HC-Pro"), it.deviceList.map { d -> d.deviceName })
            // A first tap whose connect reports no versions: the list takes taps again after the timeout.
            link.earbuds.put(Earbuds.DEVICE, 0x01)
            search!!.get().findViewById<RecyclerView>(R.id.device_found_recycler_view)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val manager = BluetoothDeviceManager.getInstance(app, false)
            val connector = BluetoothDeviceManager::class.java.getDeclaredField("bluetoothConnector").apply { isAccessible = true }.get(manager)
            val connecting = connector.javaClass.getDeclaredField("isConnecting").apply { isAccessible = true }
            // isConnecting is private and read by reflection; the wait ends once the first connect
            // has a device and is no longer in progress.
            waitFor("the connect's end") { manager.connectedDevice != null && !connecting.getBoolean(connector) }
            // Moving the main looper 12 s ahead takes the list past its tap timeout, so the row
            // accepts the tap connectHome makes next.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12))
            // Restores the full DEVICE value, so the tap made by connectHome after this block gets
            // the versions checked below.
            link.earbuds.put(Earbuds.DEVICE, 0x01, 0, 9, 24, 0, 9, 24)
        }

        assertEquals(MainActivity::class.java.name, next.component?.className)
        val device = next.getParcelableExtra<Device>("key_device_info")!!
        // The Device in the intent carries batteries 80 and 70 and the left version from the
        // second connect.
        assertEquals(listOf(80, 70, "0.9.24"), listOf(device.batteryLeft, device.batteryRight, device.versionLeft))
        val saved = Realm.getDefaultInstance().where(SavedDevice::class.java).findAll().single { it.deviceAddress == ADDRESS }
        assertEquals(listOf("HC-Pro", "0.9.24", "0.9.24"), listOf(saved.deviceName, saved.versionLeft, saved.versionRight))
        // The saved time must have been taken during this test, not before it started.
        assertTrue(saved.savedTime >= start)
        val home = main.get().homeFragment.binding
        assertEquals(View.VISIBLE, home.rlDevices.visibility)
        assertEquals(listOf("HC-Pro", "80%", "70%"), listOf(home.deviceName, home.leftBatteryText, home.rightBatteryText).map { it.text.toString() })
        // 0.9.24 on both ears is past phase 3 (0.9.21) and 3.1 (0.9.24), not 3.2 (1.0.0).
        val flags = DevObjHB.getDevObjHB(null)
        assertEquals(listOf(true, true, false), listOf(flags.IS_PHASE3, flags.IS_PHASE31, flags.IS_PHASE32))
    }

    @Test
    fun homeControlsReachTheEarbudsAndChangesMadeOnThemShowOnHome() {
        connectHome()
        waitFor("the mix read") { seen.of<GetMixModeEvent>().isNotEmpty() }
        val home = main.get().homeFragment.binding
        val earbuds = link.earbuds
        // Home shows 6 for the left volume once the settings read has arrived; the controls are
        // pressed only after that.
        waitFor("the settings read") { home.tvLeftVolume.text.toString() == "6" }

        home.haSwitch.performClick()
        // The HA switch's change needs no wait: the first byte the earbuds hold reads 0 right
        // after the click.
        assertEquals(0, earbuds.get(HA, 0x15)[0].toInt())
        home.switchMixing.performClick()
        // The mixing switch's change arrives later, so the test waits until all nine bytes match.
        waitFor("the mix set") { earbuds.get(HA, 0x30).contentEquals(bytes(1, 8, 8, 1, 8, 8, 1, 8, 8)) }

        // Volume 6 of 12 per ear: up stops at the earbuds' count, down at 1; the bars follow.
        pressVolume(home, home.ivLeftVolumeAdd, earbuds, 7)
        pressVolume(home, home.ivRightVolumeReduce, earbuds, 6)
        // From 6, the left goes up and the right goes down; the shown values stop at 12 and 1, and
        // the earbuds hold them as 11 and 0.
        assertEquals(listOf(12, 1), listOf(number(home.tvLeftVolume), number(home.tvRightVolume)))
        assertArrayEquals(bytes(11, 0), earbuds.get(HA, 0x1D))
        // A full bar is 267 dp wide and the bar widths follow volume out of 12, so 12 gives the
        // full width and 1 gives a twelfth of it.
        val full = 267.dp2px().toInt()
        assertEquals(listOf(full, full / 12), listOf(home.ivLeftVolume.layoutParams.width, home.ivRightVolume.layoutParams.width))
        // Sync on: the earbuds get it, and one ear's button moves both.
        home.volumeOnOffSwitch.performClick()
        waitFor("the sync set") { earbuds.get(HA, 0x20)[0].toInt() == 1 }
        // The sync switch shows its on state by rotating to 135 degrees.
        assertEquals(135f, home.volumeOnOffSwitch.rotation)
        pressVolume(home, home.ivRightVolumeAdd, earbuds, 1)
        // With sync on, the right add takes the right ear from 1 to 2 and sets the left ear to the
        // same value, so the earbuds hold 1 and 1.
        assertArrayEquals(bytes(1, 1), earbuds.get(HA, 0x1D))

        val modes = home.modeSelector
        // Four mode rows are shown before any product modes arrive; tapping row 3 sends mode index
        // 3.
        assertEquals(4, modes.adapter!!.itemCount)
        modes.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        waitFor("the mode set") { earbuds.get(HA, 0x05)[0].toInt() == 3 }

        earbuds.changeBattery(55, 60)
        earbuds.changeVolume(6, 9)
        earbuds.changeMode(1)
        earbuds.changeHaSwitch(true)
        waitFor("the changes on Home") { home.haSwitch.isChecked && number(home.tvRightVolume) == 10 }
        // changeVolume(6, 9) sets indexes, so Home shows one more than each: 7 for the left ear
        // and 10 for the right.
        assertEquals(listOf("55%", "60%", "7"), listOf(home.leftBatteryText, home.rightBatteryText, home.tvLeftVolume).map { it.text.toString() })
        // changeMode(1) selects row 1 of the mode list.
        assertEquals(1, (modes.adapter as MixModelAdapter).selectItemPos)
        // The modes a product offers replace the rows shown.
        waitFor("the rows shown") { !modes.isLayoutRequested && modes.childCount == 4 }
        // A product mode list with one entry named Quiet replaces the four rows.
        EventBus.getDefault().post(GetProductModeEvent(listOf(MixModelInfo().also { it.name = "Quiet" })))
        waitFor("the product's modes") {
            modes.childCount == 1 && modes.getChildAt(0).findViewById<TextView>(R.id.tvName)?.text == "Quiet"
        }
    }

    @Test
    fun searchScansOnlyOnceEveryPermissionIsGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val intent = Intent(app, DeviceSearchActivity::class.java).putExtra("key_app_type", 1)
        val screen = Robolectric.buildActivity(DeviceSearchActivity::class.java, intent).setup().also { search = it }.get()
        val asked = shadowOf(screen).lastRequestedPermission!!
        // The result grants the first permission asked for and denies the other two, so discovery
        // must not start.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertFalse(app.getSystemService(BluetoothManager::class.java)!!.adapter.isDiscovering)
    }

    @Test
    fun losingTheLinkReturnsToHomeWithoutTheDeviceUnlessOtaIsOn() {
        connectHome()
        val manager = BluetoothDeviceManager.getInstance(app, false)
        // With isOta on, the loss is still posted, but MainActivity starts nothing.
        app.isOta = true
        link.drop()
        waitFor("the loss") { seen.of<DeviceDisconnectedEvent>().size == 1 }
        assertNull(shadowOf(main.get()).nextStartedActivity)

        app.isOta = false
        // connectDevice on the same manager links again; a second version event marks the end of
        // that connect.
        manager.connectDevice(Device("HC-Pro", ADDRESS))
        waitFor("connected again") { seen.of<VersionInfoReceivedEvent>().size == 2 }
        link.drop()
        var back: Intent? = null
        // With isOta off, the loss starts MainActivity with no key_device_info extra.
        waitFor("Home started") { shadowOf(main.get()).nextStartedActivity?.also { back = it } != null }
        assertEquals(MainActivity::class.java.name, back!!.component?.className)
        assertFalse(back!!.hasExtra("key_device_info"))
        main.newIntent(back)
        // Once the intent is delivered, Home hides its device area.
        assertEquals(View.GONE, main.get().homeFragment.binding.rlDevices.visibility)
        // The manager no longer holds the lost device.
        assertNull(manager.connectedDevice)
    }
}
