/*
 * Hosts the earbud settings screen: opening tuning, restoring factory settings, removing the
 * Bluetooth bond and checking for firmware updates. A tap or long press on the update button
 * stores a mode in showVersion and sends a firmware version query. The reply arrives as a
 * GeneralNotifyEvent in onNotify, which reads the version, asks the device for its model id and
 * joins both into a model key. In version mode it only shows that key; otherwise it downloads an
 * OTA JSON file, compares versions, downloads image files and hands them to OtaBleActivity.
 * onActivityResult then reconnects the device.
 */
package com.norratix.earbuds.hearclarity.activity

import android.content.ContentValues.TAG
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import android.util.Log
import com.norratix.earbuds.bluetoothlibrary.bluetooth.BluetoothDeviceManager
import com.norratix.earbuds.bluetoothlibrary.bluetooth.Constants
import com.norratix.earbuds.bluetoothlibrary.bluetooth.DevObjHB
import com.norratix.earbuds.bluetoothlibrary.event.GeneralNotifyEvent
import com.norratix.earbuds.bluetoothlibrary.model.Device
import com.norratix.earbuds.hearclarity.MyApplication
import com.norratix.earbuds.hearclarity.OtaBleActivity
import com.norratix.earbuds.hearclarity.R
import com.norratix.earbuds.hearclarity.base.BasesActivity
import com.norratix.earbuds.hearclarity.databinding.ActivitySettingBinding
import com.norratix.earbuds.hearclarity.dialog.CommonDialog
import com.norratix.earbuds.hearclarity.ext.clickDelay
import com.norratix.earbuds.hearclarity.ext.setGradientBg
import com.norratix.earbuds.hearclarity.fragments.Downloader
import com.norratix.earbuds.hearclarity.heartest.HearTestDescriptionActivity
import com.norratix.earbuds.hearclarity.tuning.TuningActivity
import com.norratix.earbuds.hearclarity.utils.LocaleUtils
import com.norratix.earbuds.hearclarity.utils.SPUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Coroutines started in scope are cancelled in onDestroy, so a pending check or download does not
 * outlive the screen.
 */
class SettingActivity : BasesActivity<ActivitySettingBinding>() {

    /**
     * Is null when the launching intent has no "key_device_info" extra or it is not a Device, as
     * with the companion start method. Every screen launched from here receives this value.
     */
    internal val device: Device? by lazy {
        intent?.getParcelableExtra<Parcelable>("key_device_info") as? Device
    }

    /**
     * The !! makes first access throw if getInstance returns null.
     */
    internal val bluetoothManager: BluetoothDeviceManager by lazy {
        BluetoothDeviceManager.getInstance(
            this,
            false
        )!!
    }

    internal val devObjHB by lazy {
        DevObjHB.getDevObjHB(this)!!
    }
    /**
     * Set by the update button before each version query and read later in onNotify. The reply
     * therefore follows whichever press came last: false runs the update check, true only shows
     * the model key and version.
     */
    var showVersion = false;
    /** The update check and download run here, and end with the screen. */
    private val scope = MainScope()

    override fun initView() {
        binding.goToTuning.setGradientBg(16f, Color.WHITE, Color.WHITE)
        binding.tvOta.setGradientBg(32f, Color.WHITE, Color.WHITE)
        binding.tvRestoreFactorySettings.setGradientBg(32f, Color.WHITE, Color.WHITE)
        binding.tvUnbind.setGradientBg(32f, Color.WHITE, Color.WHITE)
        binding.goToTuning.clickDelay {
            val intent = Intent(this, TuningActivity::class.java)
            intent.putExtra("key_device_info", device)
            intent.putExtra("key_app_type", 1)
            startActivity(intent)
        }
        // Loading is hidden here only when sending fails; otherwise onNotify hides it when the
        // reply is handled.
        binding.tvOta.clickDelay {
            showLoading()
            showVersion=false
            try {
                // Bytes 0x0C, 0x00, 0x00 form the version query; onNotify accepts a reply whose
                // second byte is 0x0C.
                bluetoothManager.sendCommand("GET_DEVICE_MCU_VERSION", false, Constants.TYPE_DEVICE, 0x0C, 0x00, 0x00);
            } catch (e: java.lang.Exception) {
                hideLoading()
                e.printStackTrace()
            }
        }
        // A long press shows the model key and firmware version instead of checking for updates
        binding.tvOta.setOnLongClickListener {
            showLoading()
            try {
                showVersion=true
                bluetoothManager.sendCommand("GET_DEVICE_MCU_VERSION", false, Constants.TYPE_DEVICE, 0x0C, 0x00, 0x00);
            } catch (e: java.lang.Exception) {
                hideLoading()
                e.printStackTrace()
            }
            true
        }
        binding.tvRestoreFactorySettings.clickDelay {
            CommonDialog(
                this,
                message = getString(R.string.are_you_sure_you_want_to_restore_factory_settings),
                leftButton = getString(R.string.ok),
                rightButton = getString(R.string.cancel)
            ) { isOk ->
                if (isOk) {
                    // The restore command is sent before navigating to MainActivity, and this
                    // screen finishes without waiting for any reply.
                    devObjHB.send_HA_HA_command("SET_HA_RESTORE_SETTING", true, 19, 0)
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
            }.show()
        }
        binding.tvUnbind.clickDelay {
            CommonDialog(
                this,
                message = getString(R.string.are_you_sure_you_want_to_unbind),
                leftButton = getString(R.string.ok),
                rightButton = getString(R.string.cancel)
            ) { isOk ->
                if (isOk) {
                    try {
                        // With no connected device nothing happens and the screen stays open. Any
                        // reflection failure is caught and only printed.
                        val connectedDevice = bluetoothManager.connectedDevice
                        if (connectedDevice != null) {
                            // removeBond is hidden API, so it is called through reflection
                            val m = connectedDevice.javaClass.getMethod("removeBond")
                            m.invoke(connectedDevice)
                            startActivity(Intent(this, MainActivity::class.java))
                            finish()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }.show()
        }
    }

    override fun bindLayoutId() = R.layout.activity_setting

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }


    private fun launchHearTestDescriptionActivity() {
        val intent = Intent(this, HearTestDescriptionActivity::class.java)
        intent.putExtra("key_device_info", device)
        intent.putExtra("key_app_type", 1)
        // Request code 200 has no branch in onActivityResult, which only reacts to 300.
        startActivityForResult(intent, 200)
    }

    /**
     * EventBus delivers this on the main thread, but the work runs on Dispatchers.IO. Every dialog
     * and toast switches back to Main first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotify(gne: GeneralNotifyEvent) {
        scope.launch(Dispatchers.IO) {
            val defaultOtaJson = "otaVersion.json"
            try {
                // Seven bytes is the least that lets the header checks below and the version slice
                // from index 5 run.
                if (gne.nodifyData.size < 7) return@launch;
                val data = gne.nodifyData
                // Only a notify frame whose second and third bytes are 0x0C and 0x06 counts as the
                // version reply; other events are ignored.
                if (data[0] != Constants.FLAG_NOTIFY || data[1] != 0x0C.toByte() || data[2] != 0x06.toByte()) return@launch
                // Each byte from index 5 onward is written as a decimal number and the numbers are
                // joined. For example, bytes 1, 2, 3 give "123", which is later parsed as 123.
                val mcuVersion = data.slice(5 until data.size).joinToString("")
                Log.i(TAG, "sendCommand= count: " + data.toList().toString())
                val byteArray =
                    bluetoothManager.sendCommand("GET_DEVICE_MODEL_ID", false, Constants.TYPE_DEVICE, 0x09)
                Log.i(TAG, "sendCommand= count: " + byteArray?.toList())
                var modelIdHex = ""
                // byteArray[2] holds the number of id bytes, which start at index 3. Each byte
                // becomes uppercase hex; for example, 0x41 and 0x42 give "4142", which hexToAscii
                // turns into "AB".
                if (byteArray.size > 3) {
                    val count = byteArray[2]

                    var i = 0
                    while (i < count) {
                        val value = byteArray[1 + 2 + i]
                        modelIdHex += decimalToHexadecimal(value.toInt())
                        i++
                    }
                }
                val modelId = hexToAscii(modelIdHex)
                // With a device name of "Buds" and an id of "AB", the key is "Buds_AB". The same
                // key looks up the entry in the OTA JSON and prefixes the downloaded image file
                // names.
                val modelKey = MyApplication.instance.deviceName + "_" + modelId
                if (showVersion) {
                    withContext(Dispatchers.Main) {
                        hideLoading()
                        CommonDialog(
                            this@SettingActivity,
                            message = "modelKey: " + modelKey + " \nversion:" + mcuVersion,
                            leftButton = getString(R.string.ok)
                        ).show()
                    }
                    return@launch
                }
                val otaServerUrl = MyApplication.instance.configDns
                // A stored "otaJson" value that is missing or empty falls back to
                // "otaVersion.json". The path is appended directly to configDns.
                val otaJsonPath = SPUtil.getString("otaJson", defaultOtaJson).let {
                    it.ifEmpty { defaultOtaJson }
                }
                val otaUrl = "${otaServerUrl}${otaJsonPath}"
                val jsonString = Downloader.downloadJson(otaUrl)
                // A failed download shows the "already the latest version" toast, not an error.
                if (jsonString == null) {
                    withContext(Dispatchers.Main) {
                        hideLoading()
                        showToast(R.string.the_current_version_is_already_the_latest_version)
                    }
                    return@launch
                }
                val jsonObject = JSONObject(jsonString)
                // A missing entry for this model key or a missing "images" object throws through
                // the !!. The catch at the end then shows the same "latest version" toast, as it
                // does for a version string that is not a number.
                val versionInfo = jsonObject.optJSONObject(modelKey)!!
                Log.i(
                    TAG,
                    "modelId= " + modelId + " mcuVersion= " + mcuVersion + " versionInfo= " + versionInfo
                )
                val latestVersion = versionInfo.optInt("latestVersion")
                val images = versionInfo.optJSONObject("images")!!
                val stereoImg = images.optString("stereo");
                val leftImg = images.optString("left");
                val rightImg = images.optString("right");
                // Updating goes ahead only when the device version is strictly lower. For example,
                // 123 against latestVersion 124 offers the update, while 124 against 124 shows the
                // toast.
                if (mcuVersion.toInt() >= latestVersion) {
                    withContext(Dispatchers.Main) {
                        hideLoading()
                        showToast(R.string.the_current_version_is_already_the_latest_version)
                    }
                    return@launch
                }
                withContext(Dispatchers.Main) {
                    hideLoading()
                    CommonDialog(
                        this@SettingActivity,
                        message = getString(R.string.new_version_found),
                        leftButton = getString(R.string.ok),
                        rightButton = getString(R.string.cancel)
                    ) { isOk ->
                        if (isOk) {
                            showLoading()
                            // The images are downloaded in a second coroutine on the same scope,
                            // only after the user confirms.
                            scope.launch(Dispatchers.IO) {
                                val destinationPath = LocaleUtils.getInnerStoragePath(this@SettingActivity)
                                var stereoFilePath = ""
                                var leftFilePath = ""
                                var rightFilePath = ""
                                // Separate left/right images take precedence over a single stereo image
                                if (leftImg.isNotEmpty() && rightImg.isNotEmpty() && leftImg != rightImg) {
                                    // The file name is the model key, the latest version and the
                                    // side, for example "Buds_AB_124_left.img" under the storage
                                    // path.
                                    leftFilePath = Downloader.downloadFile(
                                        leftImg,
                                        destinationPath + modelKey + "_" + latestVersion + "_left.img"
                                    )
                                    rightFilePath = Downloader.downloadFile(
                                        rightImg,
                                        destinationPath + modelKey + "_" + latestVersion + "_right.img"
                                    )
                                } else {
                                    if (stereoImg.isNotEmpty()) {
                                       stereoFilePath = Downloader.downloadFile(
                                            stereoImg,
                                            destinationPath + modelKey + "_" + latestVersion + "_stereo.img"
                                        )
                                    }

                                }
                                Log.e(
                                    "JsonDownloader() ",
                                    "Downloader filePath: " + stereoFilePath + " leftPath: " + leftFilePath + " rightPath: " + rightFilePath
                                )
                                withContext(Dispatchers.Main) {
                                        // isOta is set before disconnecting and stays true until
                                        // onActivityResult clears it for request 300. If device is
                                        // null, the block returns after setting the flag, so
                                        // nothing is disconnected and OtaBleActivity is not
                                        // started.
                                        MyApplication.instance.isOta = true
                                        bluetoothManager.disconnectDevice(device ?: return@withContext)
                                        val intent = Intent(this@SettingActivity, OtaBleActivity::class.java)
                                        intent.putExtra("key_device_info", device)
                                        intent.putExtra("key_app_type", 1)
                                        intent.putExtra("key_app_img_stereo", stereoFilePath)
                                        intent.putExtra("key_app_img_left", leftFilePath)
                                        intent.putExtra("key_app_img_right", rightFilePath)
                                        startActivityForResult(intent, 300)
                                }
                                hideLoading()
                            }
                        }
                    }.show()
                }
            } catch (e: Exception) {
                // Every failure in the check reaches this catch, including bad JSON, missing keys
                // and parse errors, and all of them show the "latest version" toast.
                withContext(Dispatchers.Main) {
                    hideLoading()
                    showToast(R.string.the_current_version_is_already_the_latest_version)
                }
                e.printStackTrace()
            }
        }
    }

    fun hexToAscii(hexString: String): String {
        // The string is split into two-character pairs, and each pair is parsed as base 16 and
        // turned into one character. An odd final digit is parsed on its own.
        val hexValues = hexString.chunked(2)
        val asciiCharacters = hexValues.map { it.toInt(16).toChar() }
        return asciiCharacters.joinToString("")
    }

    fun decimalToHexadecimal(decimal: Int): String {
        // For example, 65 gives "41" and 10 gives "A"; no leading zero is added.
        return decimal.toString(16).uppercase()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reconnect after returning from the OTA screen, where a lost link was expected
        if (requestCode == 300) {
            MyApplication.instance.isOta = false
            bluetoothManager.connectDevice(device ?: return)
        }
    }

    companion object {
        fun start(context: Context) {
            // No device extra is attached, so device stays null on a screen started this way.
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }
}
