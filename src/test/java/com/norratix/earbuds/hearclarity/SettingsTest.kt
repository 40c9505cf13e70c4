/*
 * Exercises the settings, tuning, connected-device and HA settings screens against an EarbudsLink
 * paired to an Earbuds model at ADDRESS, whose command bytes the tests seed with earbuds.put and
 * check with earbuds.get. setUp lists HC-Pro in Devices.devicesList, pairs the link and registers
 * seen on the EventBus so waits can inspect posted events. Most tests call connect() first, which
 * returns only once a VersionInfoReceivedEvent was seen. Screens built through open or next are
 * kept in opened; tearDown destroys them newest first, then disconnects the device, closes the
 * link and unregisters seen.
 */
package com.norratix.earbuds.hearclarity

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.google.android.material.slider.Slider
import com.norratix.earbuds.bluetoothlibrary.bluetooth.BluetoothDeviceManager
import com.norratix.earbuds.bluetoothlibrary.bluetooth.DevObjHB
import com.norratix.earbuds.bluetoothlibrary.bluetooth.Devices
import com.norratix.earbuds.bluetoothlibrary.event.VersionInfoReceivedEvent
import com.norratix.earbuds.bluetoothlibrary.model.Device
import com.norratix.earbuds.hearclarity.activity.MainActivity
import com.norratix.earbuds.hearclarity.activity.SettingActivity
import com.norratix.earbuds.hearclarity.custom.CustomModeSelection
import com.norratix.earbuds.hearclarity.custom.CustomSceneLayout
import com.norratix.earbuds.hearclarity.custom.CustomSlider
import com.norratix.earbuds.hearclarity.custom.CustomSurroundOptions
import com.norratix.earbuds.hearclarity.custom.CustomSwitch
import com.norratix.earbuds.hearclarity.custom.SurroundSoundOption
import com.norratix.earbuds.hearclarity.dialog.CommonDialog
import com.norratix.earbuds.hearclarity.dialog.LoadingDialog
import com.norratix.earbuds.hearclarity.databinding.ViewVolumeBinding
import com.norratix.earbuds.hearclarity.heartest.HearTestDescriptionActivity
import com.norratix.earbuds.hearclarity.tuning.TuningActivity
import com.norratix.earbuds.host.Earbuds
import com.norratix.earbuds.host.Earbuds.HA
import com.norratix.earbuds.host.EarbudsLink
import org.greenrobot.eventbus.EventBus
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
import org.robolectric.shadows.ShadowDialog

/** Settings (but the update), the connected device's screen, the HA settings screen and the custom controls against the earbuds' stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication() as MyApplication
    private val seen = Seen()
    private lateinit var link: EarbudsLink
    /**
     * This one Device goes into every withDevice Intent; its 80% left, 70% right and 0.9.24
     * versions are what the screens are checked to show.
     */
    private val device = Device("HC-Pro", ADDRESS).apply { batteryLeft = 80; batteryRight = 70; versionLeft = "0.9.24"; versionRight = "0.9.24" }
    /**
     * Kept in creation order; tearDown walks it reversed, and runCatching keeps a controller the
     * test already destroyed from stopping the rest.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun setUp() {
        app.configDns = "http://127.0.0.1:9/"
        freshBluetooth()
        Devices.devicesList.clear()
        Devices.devicesList.add("HC-Pro")
        link = EarbudsLink.pair(Earbuds("HC-Pro", ADDRESS))
        EventBus.getDefault().register(seen)
        // A static Robolectric setting, so tearDown sets it back to 0 for later test classes.
        ShadowChoreographer.setPostFrameCallbackDelay(16)
    }

    private fun connect() {
        BluetoothDeviceManager.getInstance(app, false).connectDevice(device)
        // seen collects the events, so the wait is met once any VersionInfoReceivedEvent has been
        // posted since setUp registered it.
        waitFor("connected") { seen.of<VersionInfoReceivedEvent>().isNotEmpty() }
    }

    @After
    fun tearDown() {
        // Screens go first, then the device is disconnected, and only then is the link closed.
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        BluetoothDeviceManager.getInstance(app, false).disconnectDevice(null)
        link.close()
        EventBus.getDefault().unregister(seen)
        ShadowChoreographer.setPostFrameCallbackDelay(0)
        freshBluetooth()
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent).setup().also { opened += it }.get()

    /**
     * Carries device under key_device_info and app type 1 to any of the screens built here.
     */
    private fun withDevice(type: Class<*>) = Intent(app, type).putExtra("key_device_info", device).putExtra("key_app_type", 1)

    /**
     * The controller returned by follow is kept in opened so tearDown destroys it.
     */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T = follow(from, type).also { opened += it }.get()

    /**
     * Waits for a dialog, presses its tvSure button, then idles so what the confirmation triggers
     * runs before the next assertion.
     */
    private fun dialogOk() {
        waitFor("the dialog") { dialog() != null }
        dialog()!!.binding.tvSure.performClick()
        idle()
    }

    @Test
    fun settingsFromHomeTunesRestoresShowsTheModelKeyAndUnbinds() {
        link.earbuds.put(Earbuds.DEVICE, 0x01, 0, 9, 0x90, 0, 9, 0x90) // 0.9.144: phase 3, as 0.9.21 on
        connect()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }
        waitFor("Home") { main.get().homeFragment.view != null }
        // Home's goToTuning is clicked only after the Intent with the device has reached the
        // running MainActivity through newIntent.
        main.newIntent(withDevice(MainActivity::class.java))
        main.get().homeFragment.binding.goToTuning.performClick()
        val setting = next(main.get(), SettingActivity::class.java)
        val earbuds = link.earbuds

        setting.binding.goToTuning.performClick()
        val tuningController = Robolectric.buildActivity(TuningActivity::class.java, shadowOf(setting).nextStartedActivity).setup()
        val tuning = tuningController.get()
        val volume = ViewVolumeBinding.bind(tuning.findViewById<View>(R.id.cl_volume)!!)
        // The texts show one more than the byte: byte 5 reads "6". Worked through: L+ and R- from
        // 5,5 give 6,4; with sync on, L- gives 5 and right follows to 5,5.
        assertEquals(listOf("6", "6"), listOf(volume.textViewVolumeIndexLVal, volume.textViewVolumeIndexRVal).map { it.text.toString() })
        assertEquals(11f, volume.RangeSliderVolumeIndexL.valueTo)
        volume.buttonVolumeIndexLPlus.performClick()
        volume.buttonVolumeIndexRMinus.performClick()
        assertArrayEquals(bytes(6, 4), earbuds.get(HA, 0x1D))
        volume.checkBoxVolumeSyncSwitch.performClick()
        assertEquals(1, earbuds.get(HA, 0x20)[0].toInt())
        volume.buttonVolumeIndexLMinus.performClick()
        assertArrayEquals(bytes(5, 5), earbuds.get(HA, 0x1D))
        val left = volume.RangeSliderVolumeIndexL // a drag: the slider's tag names its side, and the other follows
        left.values = listOf(7f)
        idle() // laid out since show_option showed the volume rows
        // The touch x puts the thumb at 7 of 11 along the track, counting from 0, so the release
        // lands on the value already set and the sync carries it to the right side: 7,7.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            left.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, left.trackSidePadding + 7f / left.valueTo * left.trackWidth, left.height / 2f, 0))
        }
        assertArrayEquals(bytes(7, 7), earbuds.get(HA, 0x1D))
        val wnr = tuning.findViewById<android.widget.CheckBox>(R.id.check_box_wnr_switch)!!
        val beam = tuning.findViewById<android.widget.CheckBox>(R.id.check_box_wnr_beamforming_mode_control_switch)!!
        assertTrue(wnr.isChecked)
        wnr.performClick()
        beam.performClick()
        // Unchecking wnr must write 0 to 0x19, and checking beamforming must write 3 to 0x1C.
        assertEquals(listOf(0, 3), listOf(earbuds.get(HA, 0x19)[0].toInt(), earbuds.get(HA, 0x1C)[0].toInt()))
        earbuds.changeVolume(2, 3)
        waitFor("the volume from the earbuds") { volume.textViewVolumeIndexRVal.text.toString() == "4" }
        assertEquals(listOf(2f, 3f), listOf(volume.RangeSliderVolumeIndexL.values[0], volume.RangeSliderVolumeIndexR.values[0]))
        earbuds.changeVolume(12, 3) // above the top (11): the slider keeps its value
        waitFor("the text") { volume.textViewVolumeIndexLVal.text.toString() == "13" }
        assertEquals(2f, volume.RangeSliderVolumeIndexL.values[0])
        // Once the screen is destroyed, the earbuds' change to 7,7 must not reach it, so the right
        // text still reads "4" from byte 3.
        tuningController.pause().stop().destroy()
        earbuds.changeVolume(7, 7) // the closed screen no longer follows
        idle()
        assertEquals("4", volume.textViewVolumeIndexRVal.text.toString())

        app.deviceName = "HC-Pro"
        setting.binding.tvOta.performLongClick()
        waitFor("the version dialog") { dialog() != null }
        assertEquals("modelKey: HC-Pro_A1 \nversion:1003", dialog()!!.binding.tvContent.text.toString())
        dialogOk()

        // Mode byte 0x05 is set to 3 so the restore can be seen resetting it to 0 and the volumes
        // to 5,5, after which SettingActivity starts MainActivity and finishes.
        earbuds.put(HA, 0x05, 3)
        setting.binding.tvRestoreFactorySettings.performClick()
        dialogOk()
        waitFor("restored") { earbuds.get(HA, 0x05)[0].toInt() == 0 }
        assertArrayEquals(bytes(5, 5), earbuds.get(HA, 0x1D))
        assertEquals(MainActivity::class.java.name, shadowOf(setting).nextStartedActivity.component?.className)
        assertTrue(setting.isFinishing)

        val unbind = open(SettingActivity::class.java, withDevice(SettingActivity::class.java))
        val bonded = BluetoothDeviceManager.getInstance(app, false).connectedDevice!!
        shadowOf(bonded).setCreatedBond(true) // bonded by this phone
        unbind.binding.tvUnbind.performClick()
        dialogOk()
        assertEquals(BluetoothDevice.BOND_NONE, bonded.bondState)
        assertTrue(unbind.isFinishing)
    }

    /** Taps a CustomSwitch and lets its slide run. */
    private fun tap(switch: CustomSwitch) {
        // The wait compares with the state read before the click, so it works from on or from off.
        val was = switch.isSwitchOn
        switch.findViewById<View>(R.id.switch_container)!!.performClick()
        waitFor("the switch's slide") { switch.isSwitchOn != was }
    }

    /** Sets a slider as a drag does: the value, then a release on its thumb. */
    private fun drag(slider: Slider, value: Float) {
        slider.value = value
        // x maps the value onto the track between valueFrom and valueTo; for example, 4 on 0..10
        // gives padding plus 0.4 × trackWidth. The DOWN/UP pair at that x releases the thumb on
        // the value just set, which the level sliders in these tests need, while volume sliders
        // react to a plain value set.
        val x = slider.trackSidePadding + (value - slider.valueFrom) / (slider.valueTo - slider.valueFrom) * slider.trackWidth
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, slider.height / 2f, 0))
        }
    }

    /**
     * Flattens the rows into one list in row order, so index 0 is the first tile of the first row;
     * every child is cast, so a row or tile of another type throws.
     */
    private fun tiles(modes: CustomModeSelection) =
        (0 until modes.childCount).flatMap { r -> (modes.getChildAt(r) as android.view.ViewGroup).let { row -> (0 until row.childCount).map { row.getChildAt(it) as CustomSceneLayout } } }

    /**
     * A tile counts as selected when its scene_container background was created from
     * ic_rectangle_orange.
     */
    private fun selected(tile: CustomSceneLayout) =
        shadowOf(tile.findViewById<View>(R.id.scene_container)!!.background).createdFromResId == R.drawable.ic_rectangle_orange

    @Test
    fun connectedScreenOfAppType0ShowsTheEarbudsStartsTheTestAndDisconnectsOnLeaving() {
        BluetoothDeviceManager.getInstance(app, false) // made by Home before any search, as in the app
        val search = open(DeviceSearchActivity::class.java, Intent(app, DeviceSearchActivity::class.java))
        val list = search.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.device_found_recycler_view)!!
        // Polls until the first result has a view holder, since the search fills the list
        // asynchronously.
        waitFor("the earbuds listed") { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        var started: Intent? = null
        // The Intent is captured inside the wait because nextStartedActivity removes it from the
        // queue.
        waitFor("the connected screen") { shadowOf(search).nextStartedActivity?.also { started = it } != null }
        val controller = Robolectric.buildActivity(DeviceConnectedActivity::class.java, started).setup()
        val connected = controller.get()
        assertEquals("HC-Pro", connected.findViewById<TextView>(R.id.device_name)!!.text.toString())
        // device sets only the left and right battery and version, so the case line reads 0%.
        assertEquals("Left: 80% (version 0.9.24)\nRight: 70% (version 0.9.24)\nCase: 0%",
            connected.findViewById<TextView>(R.id.battery_status)!!.text.toString())
        connected.findViewById<View>(R.id.start_button)!!.performClick()
        // The hearing test is started for a result, and its Intent carries the same Device,
        // checked by address.
        val test = shadowOf(connected).nextStartedActivityForResult
        assertEquals(HearTestDescriptionActivity::class.java.name, test.intent.component?.className)
        assertEquals(ADDRESS, test.intent.getParcelableExtra<Device>("key_device_info")!!.deviceAddress)
        val manager = BluetoothDeviceManager.getInstance(app, false)
        assertTrue(manager.connectedDevice != null)
        // Destroying the connected screen must drop the connection; the wait polls until
        // connectedDevice is null.
        controller.pause().stop().destroy()
        waitFor("disconnected") { manager.connectedDevice == null }
    }

    @Test
    fun haSettingsScreenSetsTheEarbudsFollowsThemAndItsModeDetailEditsTheModeTable() {
        connect()
        val earbuds = link.earbuds
        val ha = open(DeviceSettingsHaActivity::class.java, withDevice(DeviceSettingsHaActivity::class.java))
        fun text(id: Int) = ha.findViewById<TextView>(id)!!.text.toString()
        fun slider(id: Int) = ha.findViewById<Slider>(id)!!
        fun switch(id: Int) = ha.findViewById<CustomSwitch>(id)!!
        assertEquals(listOf("HC-Pro", "80%", "70%"), listOf(text(R.id.device_name), text(R.id.left_battery_text), text(R.id.right_battery_text)))
        // The texts again show one more than the byte: "3" for level 2 and "6" for volume 5.
        assertEquals(listOf("3", "3", "6", "6"), listOf(R.id.left_slider_text_view, R.id.right_slider_text_view,
            R.id.volume_left_slider_text_view, R.id.volume_right_slider_text_view).map { text(it) })
        assertTrue(switch(R.id.ha_switch).isSwitchOn)
        val modes = ha.findViewById<CustomModeSelection>(R.id.mode_selector)!!
        assertEquals(listOf(true, false, false, false), tiles(modes).map { selected(it) })

        // Tapping tile 2 must write mode 2 to byte 0x05.
        tiles(modes)[2].performClick()
        waitFor("the mode on the earbuds") { earbuds.get(HA, 0x05)[0].toInt() == 2 }
        // Unsynced, a drag of the left level to 4 changes only its own byte, 2,2 to 4,2; once 0x04
        // is 1, a drag of the right level to 1 sets both, 1,1.
        drag(slider(R.id.left_slider), 4f)
        waitFor("the levels on the earbuds") { earbuds.get(HA, 0x01).contentEquals(bytes(4, 2)) }
        tap(switch(R.id.level_on_off_switch))
        waitFor("the level sync on the earbuds") { earbuds.get(HA, 0x04)[0].toInt() == 1 }
        drag(slider(R.id.right_slider), 1f)
        waitFor("both levels on the earbuds") { earbuds.get(HA, 0x01).contentEquals(bytes(1, 1)) }
        // Volume sliders send on a plain value set: left 7 with right still 5 gives 7,5, and once
        // synced, right 3 gives 3,3.
        slider(R.id.volume_left_slider).value = 7f
        assertArrayEquals(bytes(7, 5), earbuds.get(HA, 0x1D))
        tap(switch(R.id.volume_on_off_switch))
        assertEquals(1, earbuds.get(HA, 0x20)[0].toInt())
        slider(R.id.volume_right_slider).value = 3f
        assertArrayEquals(bytes(3, 3), earbuds.get(HA, 0x1D))
        // Turning the HA switch off must write 0 to 0x15.
        tap(switch(R.id.ha_switch))
        assertEquals(0, earbuds.get(HA, 0x15)[0].toInt())

        // Changes made on the earbuds must reach the open screen: tile 1 selected, right level
        // text "4" for 3, left battery "40%", and both level sliders at 3.
        earbuds.changeMode(1)
        earbuds.changeLevels(3, 3) // synced
        earbuds.changeBattery(40, 45)
        waitFor("the earbuds' changes") { selected(tiles(modes)[1]) && text(R.id.right_slider_text_view) == "4" && text(R.id.left_battery_text) == "40%" }
        assertEquals(listOf(3f, 3f), listOf(slider(R.id.left_slider).value, slider(R.id.right_slider).value))

        // Mode 3's detail: MFA left, low cut right, noise reduction at level 5, beamforming.
        tiles(modes)[3].findViewById<View>(R.id.scene_detail_btn)!!.performClick()
        // The detail Intent carries the tile's mode, 3, under key_ha_scene_mode.
        val detailIntent = shadowOf(ha).nextStartedActivity!!
        assertEquals(3, detailIntent.getIntExtra("key_ha_scene_mode", -1))
        val detail = open(ModeDetailActivity::class.java, detailIntent)
        fun dSwitch(id: Int) = detail.findViewById<CustomSwitch>(id)!!
        assertEquals(app.getString(R.string.mode_social), detail.findViewById<TextView>(R.id.title_text)!!.text.toString())
        // The taps wait for a GeneralNotifyEvent with 0x31 at index 1, so they come after that
        // reply has arrived.
        waitFor("the table read") { seen.events.any { it is com.norratix.earbuds.bluetoothlibrary.event.GeneralNotifyEvent && it.nodifyData[1] == 0x31.toByte() } }
        for (id in listOf(R.id.mfa_left_switch, R.id.lowcut_right_switch, R.id.noise_reduction_switch, R.id.beamforming_switch)) tap(dSwitch(id))
        drag(detail.findViewById(R.id.noise_level_slider)!!, 5f)
        // Only mode 3's entry may change, to 0xB9,1, while mode 2's stays 0,0.
        waitFor("the table on the earbuds") { earbuds.specModeTable(3).contentEquals(bytes(0xB9, 1)) }
        assertArrayEquals(bytes(0, 0), earbuds.specModeTable(2))

        // A new detail screen from the same Intent must read the table back: the four tapped
        // switches on, mfa right and lowcut left off, and noise level 5.
        val again = open(ModeDetailActivity::class.java, detailIntent)
        waitFor("the table shown") { again.findViewById<CustomSwitch>(R.id.beamforming_switch)!!.isSwitchOn }
        assertEquals(listOf(true, false, false, true, true), listOf(R.id.mfa_left_switch, R.id.mfa_right_switch,
            R.id.lowcut_left_switch, R.id.lowcut_right_switch, R.id.noise_reduction_switch).map { again.findViewById<CustomSwitch>(it)!!.isSwitchOn })
        assertEquals(5f, again.findViewById<Slider>(R.id.noise_level_slider)!!.value)
    }

    @Test
    fun customControlsTellTheirListenersAndTheDialogsShowAndAnswer() {
        // A bare Activity hosts the custom views built in code, so they run outside any app
        // screen.
        val host = open(Activity::class.java, Intent(app, Activity::class.java))
        val told = mutableListOf<Any>()
        // told records each callback in order, so the final list shows that the disabled switch's
        // click and the out-of-range slider value added nothing.
        val switch = CustomSwitch(host).apply { setSwitchClickListener { told += it } }
        val slider = CustomSlider(host).apply {
            setIndex(3)
            setListener(object : CustomSlider.CustomSliderListener {
                override fun onOkayClicked(index: Int, instance: CustomSlider) { told += "ok $index" }
                override fun onValueChange(value: Float, index: Int) {}
            })
        }
        val surround = CustomSurroundOptions(host).apply { setOptionSelectListener { told += it } }
        host.setContentView(android.widget.LinearLayout(host).apply { addView(switch); addView(slider); addView(surround) })

        tap(switch)
        assertEquals(listOf(true, View.VISIBLE), listOf(switch.isSwitchOn, switch.findViewById<View>(R.id.switch_dot_on)!!.visibility))
        // A disabled switch must ignore the click, which the absence of a second entry in told
        // confirms.
        switch.isEnabled = false
        switch.findViewById<View>(R.id.switch_container)!!.performClick()
        idle()
        slider.enableSlider()
        slider.setSliderValue(4f)
        slider.setSliderValue(40f) // past the top: ignored
        // Read after the ignored 40, so the label still holds what setting 4 produced.
        assertEquals("25", slider.findViewById<TextView>(R.id.textView_slider_no)!!.text.toString())
        slider.findViewById<View>(R.id.okay_button)!!.performClick()
        surround.findViewById<View>(R.id.option_game)!!.performClick()
        assertEquals(listOf<Any>(true, "ok 3", SurroundSoundOption.Game), told)
        assertEquals(SurroundSoundOption.Game, surround.selectedOption)
        // Each option is a group with exactly one RadioButton child; single() throws if there are
        // none or several.
        fun checked(id: Int) = (surround.findViewById<android.view.ViewGroup>(id)!!.let { g -> (0 until g.childCount).map { g.getChildAt(it) } }
            .single { it is android.widget.RadioButton } as android.widget.RadioButton).isChecked
        assertEquals(listOf(false, true), listOf(checked(R.id.option_cinema), checked(R.id.option_game)))

        // The title bar's back ends the screen; the dialogs show and answer.
        val detail = open(ModeDetailActivity::class.java, Intent(app, ModeDetailActivity::class.java))
        val back = detail.findViewById<View>(R.id.custom_back_button)!!
        // The back button gets a raw DOWN/UP touch at 1,1 rather than performClick.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) back.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1f, 1f, 0))
        assertTrue(detail.isFinishing)
        val setting = open(SettingActivity::class.java, Intent(app, SettingActivity::class.java))
        setting.showLoading()
        assertTrue(ShadowDialog.getLatestDialog() is LoadingDialog && ShadowDialog.getLatestDialog().isShowing)
        setting.hideLoading()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Pressing Cancel must close the dialog, so dialog() is null, and call the lambda with
        // false.
        CommonDialog(setting, "Title", "Message", "Yes", "No") { told += "answer $it" }.show()
        val dialog = dialog()!!.binding
        assertEquals(listOf("Title", "Message", "Yes", "No"), listOf(dialog.tvTitle, dialog.tvContent, dialog.tvSure, dialog.tvCancel).map { it.text.toString() })
        assertEquals(View.VISIBLE, dialog.tvCancel.visibility)
        dialog.tvCancel.performClick()
        assertNull(dialog())
        assertEquals("answer false", told.last())
    }

    @Test
    fun haScreenRules_modesLockedByTuningMpTestOrAea_firstVolumeSlideAtIndex0Sent_backDisconnects_noiseSwitchPerMode() {
        connect()
        val earbuds = link.earbuds
        fun openHa() = Robolectric.buildActivity(DeviceSettingsHaActivity::class.java, withDevice(DeviceSettingsHaActivity::class.java)).setup()
        // Tuning (either ear), MP test (both bits only) and AEA (bit 0) lock the modes: a tap sends nothing.
        for ((cmd, value, locked) in listOf(Triple(0x11, 2, true), Triple(0x12, 1, false), Triple(0x12, 3, true), Triple(0x1A, 1, true))) {
            earbuds.put(HA, cmd, value)
            val ha = openHa()
            val modes = ha.get().findViewById<CustomModeSelection>(R.id.mode_selector)!!
            // The message names the case in decimal, for example "18=1" for 0x12 set to 1.
            assertEquals("$cmd=$value", !locked, modes.isEnabled)
            tiles(modes)[1].performClick()
            // No event marks that nothing was sent, so a fixed sleep gives any write time to
            // arrive before 0x05 is read.
            Thread.sleep(200)
            idle()
            assertEquals(if (locked) 0 else 1, earbuds.get(HA, 0x05)[0].toInt())
            // Lock and mode are reset after each case so the next starts unlocked at mode 0.
            earbuds.put(HA, cmd, 0)
            earbuds.put(HA, 0x05, 0)
            ha.pause().stop().destroy()
        }

        // Volumes start at 0,0, so setting left to 4 is the first change away from index 0 and
        // must still be sent: 4,0.
        earbuds.put(HA, 0x1D, 0, 0)
        val ha = openHa().also { opened += it }.get()
        ha.findViewById<Slider>(R.id.volume_left_slider)!!.value = 4f
        assertArrayEquals(bytes(4, 0), earbuds.get(HA, 0x1D))

        tiles(ha.findViewById(R.id.mode_selector)!!)[0].findViewById<View>(R.id.scene_detail_btn)!!.performClick()
        val indoor = open(ModeDetailActivity::class.java, shadowOf(ha).nextStartedActivity)
        // Noise reduction turned on in the indoor detail must not carry over to mode 3, where the
        // switch stays off and the level slider stays disabled; reopening indoor must show it on.
        tap(indoor.findViewById(R.id.noise_reduction_switch)!!)
        val social = open(ModeDetailActivity::class.java, withDevice(ModeDetailActivity::class.java).putExtra("key_ha_scene_mode", 3))
        assertFalse(social.findViewById<CustomSwitch>(R.id.noise_reduction_switch)!!.isSwitchOn)
        assertFalse(social.findViewById<Slider>(R.id.noise_level_slider)!!.isEnabled)
        val indoorAgain = open(ModeDetailActivity::class.java, indoor.intent)
        assertTrue(indoorAgain.findViewById<CustomSwitch>(R.id.noise_reduction_switch)!!.isSwitchOn)

        // Back must finish the HA screen and drop the connection, awaited by polling.
        ha.onBackPressed()
        assertTrue(ha.isFinishing)
        waitFor("disconnected") { BluetoothDeviceManager.getInstance(app, false).connectedDevice == null }
    }

    @Test
    fun tuningRules_endsOfTheRangeSendNothing_syncUnreadWhileTuning_unreadBeamformingStillSet() {
        connect()
        val earbuds = link.earbuds
        fun tuning(): ActivityController<TuningActivity> = Robolectric.buildActivity(TuningActivity::class.java, withDevice(TuningActivity::class.java)).setup()
        DevObjHB.getDevObjHB(app).init_command() // as Home does on connecting: phase 3 firmware
        earbuds.put(HA, 0x1D, 11, 0) // top and bottom of 12 steps
        earbuds.put(HA, 0x20, 1)
        earbuds.put(HA, 0x1C) // no beamforming byte held: a reply with the status only
        // The flag on DevObjHB is awaited so tuning mode is on before the screen opens.
        earbuds.changeTuningMode(1)
        waitFor("tuning mode seen") { DevObjHB.getDevObjHB(null).IS_HA_HEARINGTUNINGMODE_L_ON }
        val first = tuning()
        val volume = ViewVolumeBinding.bind(first.get().findViewById<View>(R.id.cl_volume)!!)
        // While tuning, the sync box must show unchecked although 0x20 holds 1.
        assertFalse(volume.checkBoxVolumeSyncSwitch.isChecked)
        // The screen read 11,0, so L+ at the top and R- at the bottom must send nothing, and the
        // 9,9 set here stays.
        earbuds.put(HA, 0x1D, 9, 9)
        volume.buttonVolumeIndexLPlus.performClick()
        volume.buttonVolumeIndexRMinus.performClick()
        assertArrayEquals(bytes(9, 9), earbuds.get(HA, 0x1D))
        // With no beamforming byte read, the click must still write 1 to 0x1C.
        first.get().findViewById<View>(R.id.check_box_wnr_beamforming_switch)!!.performClick()
        assertArrayEquals(bytes(1), earbuds.get(HA, 0x1C))
        first.pause().stop().destroy()

        earbuds.changeTuningMode(0)
        waitFor("tuning mode off") { !DevObjHB.getDevObjHB(null).IS_HA_HEARINGTUNINGMODE_L_ON }
        val second = tuning().also { opened += it }
        // With tuning off, a new screen must read 0x20 as 1 and show sync checked.
        assertTrue(second.get().findViewById<android.widget.CheckBox>(R.id.check_box_volume_sync_switch)!!.isChecked)
    }
}
