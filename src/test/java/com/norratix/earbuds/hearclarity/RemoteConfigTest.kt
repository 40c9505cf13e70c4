/*
 * Runs MainActivity against a ConfigServer and checks how Home compares the version in the served
 * version.json with the "version" saved through SPUtil, and then downloads the config, uses the
 * cached configJson, or keeps neither. setUp accepts the agreement, grants the Bluetooth scan and
 * connect permissions and enables the default adapter, so the tests can wait for discovery to
 * start, and it empties Devices.devicesList. Each test sets app.configDns before openHome builds
 * MainActivity. tearDown stops the server and ignores the failure when a test never started it.
 */
package com.norratix.earbuds.hearclarity

import android.bluetooth.BluetoothAdapter
import android.content.Context
import androidx.viewpager.widget.ViewPager
import com.norratix.earbuds.bluetoothlibrary.bluetooth.Devices
import com.norratix.earbuds.hearclarity.activity.MainActivity
import com.norratix.earbuds.hearclarity.utils.SPUtil
import com.norratix.earbuds.host.ConfigServer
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
import java.io.File
import java.nio.file.Files

/** Home reads version.json, takes the config when it is newer, fills the lists and the banner, scans. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {

    private lateinit var app: MyApplication
    /**
     * A var because one test swaps in a server over a temporary root; the default server serves
     * ConfigServer.DEFAULT_ROOT.
     */
    private var server = ConfigServer(ConfigServer.DEFAULT_ROOT)

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as MyApplication
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("agree", true).commit()
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // devicesList is static and outlives a test, so without this a previous test's models
        // would still be listed.
        Devices.devicesList.clear()
        freshBluetooth()
    }

    @After
    fun tearDown() {
        // runCatching covers withTheServerDown, which never calls start().
        runCatching { server.stop() }
    }

    private fun openHome(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return main
    }

    @Test
    fun newerConfigIsDownloadedAndFillsBrandsDevicesBannerAndStartsTheScan() {
        // The served version is 2 and no version is saved (getInt falls back to 0), so the config
        // is downloaded and 2 is stored.
        app.configDns = server.start()
        val home = openHome().homeFragment
        // Both waits poll, because the config and the scan arrive asynchronously after setup()
        // returns.
        waitFor("the remote config") { app.brandList.isNotEmpty() }
        waitFor("the scan") { BluetoothAdapter.getDefaultAdapter().isDiscovering }

        assertEquals("HearClarity", app.brandList.single().brandName)
        assertEquals(listOf("HC-Pro", "HC-Lite", "HC-Mini"), Devices.devicesList)
        assertEquals(2, SPUtil.getInt("version", 0))
        assertEquals(server.url(), app.configDns)
        // HC-Mini is marked isHideBanner.
        assertEquals(2, (home.binding.banner.getChildAt(0) as ViewPager).adapter!!.count)
    }

    @Test
    fun configIsTakenFromTheCacheWhenTheVersionIsNotNewer() {
        app.configDns = server.start()
        // A saved version of 2, equal to the served one, makes Home use configJson; that cached
        // brand has an empty brandList, so devicesList stays empty.
        SPUtil.saveInt("version", 2)
        SPUtil.saveString("configJson", """[{"brandName":"Cached","brandList":[]}]""")
        openHome()
        waitFor("the remote config") { app.brandList.isNotEmpty() }
        assertEquals("Cached", app.brandList.single().brandName)
        assertTrue(Devices.devicesList.isEmpty())
    }

    @Test
    fun aNewerConfigThatCannotBeFetchedKeepsTheVersionAndWithNothingCachedHomeStillScans() {
        val root = Files.createTempDirectory("config").toFile() // version.json alone: the config is missing
        // The copy raises the served version from 2 to 3, newer than the saved 2, while the root
        // holds no config to download.
        File(root, "version.json").writeText(File(ConfigServer.DEFAULT_ROOT, "version.json").readText().replace("\"version\": 2", "\"version\": 3"))
        server = ConfigServer(root)
        app.configDns = server.start()
        SPUtil.saveInt("version", 2)
        openHome()
        waitFor("the scan") { BluetoothAdapter.getDefaultAdapter().isDiscovering }
        // After the failed download the saved version stays at 2 and configJson stays empty, and
        // the scan still started.
        assertEquals(2, SPUtil.getInt("version", 0))
        assertEquals("", SPUtil.getString("configJson", ""))
        assertTrue(app.brandList.isEmpty())
    }

    @Test
    fun withTheServerDownHomeOpensAndNothingIsFilled() {
        app.configDns = "http://127.0.0.1:9/"
        val main = openHome()
        // No condition marks the failed request as finished, so a fixed sleep comes before idle()
        // and the checks.
        Thread.sleep(500)
        idle()
        assertTrue(main.homeFragment.isResumed)
        assertTrue(app.brandList.isEmpty() && Devices.devicesList.isEmpty())
    }
}
