/*
 * Checks the framing rules of the classic and LE connectors against earbuds paired through
 * EarbudsLink. Each connect must post battery and version events. sendCommand returns the reply to
 * its own request, while every other frame is posted as GeneralNotifyEvent, plus a typed event
 * where one applies. Queued commands post their events, and a missing reply times out to null. A
 * deliberate disconnect posts no loss, while a dropped LE link does. The last test reads the
 * manager's private poll thread and connector by reflection to check the bonded poll and the LE
 * scan start. setUp and tearDown both call freshBluetooth, and Seen records every posted event.
 */
package com.norratix.earbuds.hearclarity

import android.bluetooth.BluetoothManager
import com.norratix.earbuds.bluetoothlibrary.bluetooth.BluetoothConnector
import com.norratix.earbuds.bluetoothlibrary.bluetooth.BluetoothDeviceManager
import com.norratix.earbuds.bluetoothlibrary.bluetooth.BluetoothLeConnector
import com.norratix.earbuds.bluetoothlibrary.bluetooth.Constants
import com.norratix.earbuds.bluetoothlibrary.bluetooth.IBluetoothConnector
import com.norratix.earbuds.bluetoothlibrary.enums.CommandType
import com.norratix.earbuds.bluetoothlibrary.event.BatteryInfoReceivedEvent
import com.norratix.earbuds.bluetoothlibrary.event.DeviceDisconnectedEvent
import com.norratix.earbuds.bluetoothlibrary.event.GeneralNotifyEvent
import com.norratix.earbuds.bluetoothlibrary.event.VersionInfoReceivedEvent
import com.norratix.earbuds.bluetoothlibrary.event.ha.GetMixModeEvent
import com.norratix.earbuds.bluetoothlibrary.event.ha.GetModeIndexEvent
import com.norratix.earbuds.bluetoothlibrary.event.ha.OutsideSoundLevelIndexEvent
import com.norratix.earbuds.bluetoothlibrary.event.ha.SoundLevelIndexEvent
import com.norratix.earbuds.bluetoothlibrary.event.ha.SoundLevelSyncEvent
import com.norratix.earbuds.bluetoothlibrary.model.Device
import com.norratix.earbuds.host.Earbuds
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The frame rules the connectors rest on, against the earbuds' stand-in over RFCOMM and GATT. */
@RunWith(RobolectricTestRunner::class)
class ConnectorFramesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val seen = Seen()
    private lateinit var link: EarbudsLink
    private var connector: IBluetoothConnector? = null

    @Before
    fun setUp() {
        freshBluetooth()
        // The earbuds named HC-Pro at ADDRESS are paired before each test; connect uses the same
        // name and address.
        link = EarbudsLink.pair(Earbuds("HC-Pro", ADDRESS))
        EventBus.getDefault().register(seen)
    }

    @After
    fun tearDown() {
        // The connector a test used, if any, is disconnected before the link closes and the
        // singletons are reset.
        connector?.disconnect(null)
        link.close()
        EventBus.getDefault().unregister(seen)
        freshBluetooth()
    }

    /**
     * Connects, then waits for the version event. By then the connect must have posted batteries
     * 80 and 70 and exactly one version event with right version 0.9.24, so each test starts from
     * a finished connect.
     */
    private fun connect(with: IBluetoothConnector) = with.also {
        connector = it
        it.connect(Device("HC-Pro", ADDRESS))
        waitFor("the versions") { seen.of<VersionInfoReceivedEvent>().isNotEmpty() }
        assertEquals(listOf(80, 70), seen.of<BatteryInfoReceivedEvent>().flatMap { e -> listOf(e.leftBattery, e.rightBattery) })
        assertEquals("0.9.24", seen.of<VersionInfoReceivedEvent>().single().rightVersion)
    }

    /**
     * Renders each notification payload as lower-case hex, two digits per byte; for example, bytes
     * 0x42 and 0x05 become "4205", so frames compare as strings.
     */
    private fun notified() = seen.of<GeneralNotifyEvent>().map { e -> e.nodifyData.joinToString("") { "%02x".format(it) } }

    @Test
    fun eachReplyGoesToItsRequestAndEveryOtherFrameIsPostedAsANotification() {
        val c = connect(BluetoothConnector(app))
        // MCU version and function keys: the reply answers the request, the frames with the same
        // cmd after it are notifications.
        assertArrayEquals(bytes(0x40, 0x0C, 0), c.sendCommand(bytes(0x00, 0x0C, 2, 0, 0)))
        assertArrayEquals(bytes(0x42, 0x1B, 1, 0), c.sendCommand(bytes(0x02, 0x1B, 0)))
        // A notification sent while a request waits does not answer it.
        link.earbuds.changeMode(2)
        assertArrayEquals(bytes(0x42, 0x1D, 3, 0, 5, 5), c.sendCommand(bytes(0x02, 0x1D, 0)))
        link.earbuds.changeVolume(3, 4)
        // Five notifications are expected in this order. The two 421b frames are cut to their
        // first 10 hex digits, that is five bytes, because only that part is compared.
        waitFor("the notifications") { notified().size == 5 }
        assertEquals(listOf("400c06000001000003", "421b1b0001", "421b1b0101", "42050102", "421d020304"),
            notified().map { if (it.startsWith("421b")) it.take(10) else it })
        // changeVolume(3, 4) also arrives as an OutsideSoundLevelIndexEvent with left index 3 and
        // right index 4.
        assertEquals(listOf(3, 4), seen.of<OutsideSoundLevelIndexEvent>().flatMap { listOf(it.leftIndex, it.rightIndex) })
    }

    @Test
    fun queuedCommandsPostTheirEventsAndShortOrMissingRepliesPostNone() {
        val c = connect(BluetoothConnector(app))
        // Sends the command built for a type through setCommand; the address defaults to the
        // connected device.
        fun queue(type: CommandType, address: String = ADDRESS) =
            c.setCommand(address, Constants.GetCommandBaseOnCommandType(type), type)
        queue(CommandType.GET_SOUND_LEVEL_SYNC, "00:11:22:33:44:55") // not the connected device: dropped
        // SET_MODE_INDEX carries the value last given to SetHAModeIndex, so 3 is set first, and
        // the later GET_MODE_INDEX reads 3 back.
        Constants.SetHAModeIndex(3)
        queue(CommandType.SET_MODE_INDEX)
        link.earbuds.put(Earbuds.HA, 0x01) // no level indexes held: a reply with the status only
        queue(CommandType.GET_SOUND_LEVEL_INDEX)
        queue(CommandType.GET_MIX)
        queue(CommandType.GET_MODE_INDEX)
        // GET_MODE_INDEX is queued last, and the checks below rely on the earlier queued commands
        // having posted by the time its event arrives.
        waitFor("the mode index") { seen.of<GetModeIndexEvent>().isNotEmpty() }
        assertEquals(3, seen.of<GetModeIndexEvent>().single().modeIndex)
        assertEquals(listOf(0, 8, 8), seen.of<GetMixModeEvent>().single().let { listOf(it.vpSwitches, it.vpLeftGain, it.vpRightGain) })
        // The status-only reply to GET_SOUND_LEVEL_INDEX posts no level event, and the
        // GET_SOUND_LEVEL_SYNC sent to another address posts no sync event.
        assertTrue(seen.of<SoundLevelIndexEvent>().isEmpty() && seen.of<SoundLevelSyncEvent>().isEmpty())

        // No answer: null once the wait is over, and the next request gets its own reply.
        val start = System.nanoTime()
        assertNull(c.sendCommand(bytes(0x02, 0x7E, 0)))
        // With no reply, sendCommand blocks for at least REPLY_TIMEOUT_MS before returning null.
        assertTrue(System.nanoTime() - start >= Constants.REPLY_TIMEOUT_MS * 1_000_000L)
        assertArrayEquals(bytes(0x42, 0x15, 2, 0, 1), c.sendCommand(bytes(0x02, 0x15, 0)))

        // Closed on purpose: no loss is posted, and requests get null at once.
        c.disconnect(null)
        // The sleep and the idle give any loss event time to be posted and delivered to Seen
        // before the check.
        Thread.sleep(100)
        idle()
        assertTrue(seen.of<DeviceDisconnectedEvent>().isEmpty())
        assertNull(c.sendCommand(bytes(0x02, 0x15, 0)))
    }

    @Test
    fun leConnectorCarriesTheSameFramesOverGattAndPostsTheLoss() {
        val c = connect(BluetoothLeConnector(app))
        assertArrayEquals(bytes(0x42, 0x15, 2, 0, 1), c.sendCommand(bytes(0x02, 0x15, 0)))
        link.earbuds.changeVolume(3, 4)
        waitFor("the volume notification") { seen.of<OutsideSoundLevelIndexEvent>().isNotEmpty() }
        link.drop()
        waitFor("the loss") { seen.of<DeviceDisconnectedEvent>().isNotEmpty() }
        // After the loss, the LE connector holds no connected device.
        assertNull(c.connectedDevice)
    }

    @Test
    fun theBondedPollEndsWhenStartedAgainOrCleanedUpAndTheLeScanStartsOnceBluetoothIsOn() {
        // The device at ADDRESS is marked as connected so the bonded poll has one to connect. BLE
        // scanning is not always available and the adapter starts off, so the scan can only begin
        // once the adapter is turned on.
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter.getRemoteDevice(ADDRESS)).setConnected(true)
        shadowOf(adapter).setBleScanAlwaysAvailable(false)
        shadowOf(adapter).setEnabled(false)
        val manager = BluetoothDeviceManager.getInstance(app, true)
        // The poll thread and the connector are private and are read by reflection; storing the
        // connector lets tearDown disconnect it.
        val poll = BluetoothDeviceManager::class.java.getDeclaredField("_thread").apply { isAccessible = true }
        connector = BluetoothDeviceManager::class.java.getDeclaredField("bluetoothConnector").apply { isAccessible = true }.get(manager) as IBluetoothConnector
        shadowOf(adapter).setEnabled(true)
        manager.startScanning(false)
        // Exactly one scan callback shows the LE scan started once, after Bluetooth was turned on.
        assertEquals(1, shadowOf(adapter.bluetoothLeScanner).scanCallbacks.size)
        manager.stopScanning()

        // The LE connector waits 3 s after each connect: the poll is asked to stop while it waits.
        manager.connectBoundDevice()
        val first = poll.get(manager) as Thread
        Thread.sleep(500)
        manager.connectBoundDevice()
        // The 500 ms sleeps fall inside the connector's wait after a connect, so the first poll
        // thread must have ended by the time the second call returns.
        assertFalse(first.isAlive)
        val second = poll.get(manager) as Thread
        Thread.sleep(500)
        manager.cleanUp()
        // join gives the second thread up to 500 ms to end after cleanUp.
        second.join(500)
        assertFalse(second.isAlive)
        idle() // the connect sequences' events
    }
}
