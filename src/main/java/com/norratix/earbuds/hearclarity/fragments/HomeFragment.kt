/*
 * Runs the home screen for a connected pair of hearing earbuds. It shows the device name, battery
 * levels, the HA switch, the mixing switch, a mode list, left and right volume bars, and a banner
 * built from a downloaded brand config. initView wires the listeners and then calls initDevices
 * and initData. initData downloads and caches the config on an IO coroutine, then fills the banner
 * and starts a scan on the main thread. Once a device is set, initDevices starts a plain thread
 * that runs initSettings and then init_option, which read the earbuds with blocking round trips
 * and post the results to the UI. The @Subscribe handlers update the same fields on the main
 * thread, so that state is written from both threads. isInitialValueLoaded stops the switch
 * listeners from sending while values are shown, and isVolumeLoaded keeps the volume buttons off
 * until the first read ends.
 */
package com.norratix.earbuds.hearclarity.fragments

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.norratix.earbuds.bluetoothlibrary.bluetooth.BluetoothDeviceManager
import com.norratix.earbuds.bluetoothlibrary.bluetooth.Constants
import com.norratix.earbuds.bluetoothlibrary.bluetooth.DevObjHB
import com.norratix.earbuds.bluetoothlibrary.bluetooth.Devices
import com.norratix.earbuds.bluetoothlibrary.enums.CommandType
import com.norratix.earbuds.bluetoothlibrary.event.GeneralNotifyEvent
import com.norratix.earbuds.bluetoothlibrary.event.VersionInfoReceivedEvent
import com.norratix.earbuds.bluetoothlibrary.event.ha.DeviceClassicConnected
import com.norratix.earbuds.bluetoothlibrary.event.ha.GetHaMaxLevel
import com.norratix.earbuds.bluetoothlibrary.event.ha.GetMixModeEvent
import com.norratix.earbuds.bluetoothlibrary.event.ha.GetModeIndexEvent
import com.norratix.earbuds.bluetoothlibrary.event.ha.OutsideSoundLevelIndexEvent
import com.norratix.earbuds.bluetoothlibrary.event.ha.SoundLevelIndexEvent
import com.norratix.earbuds.bluetoothlibrary.event.ha.SoundLevelSyncEvent
import com.norratix.earbuds.bluetoothlibrary.model.Device
import com.norratix.earbuds.hearclarity.MyApplication
import com.norratix.earbuds.hearclarity.R
import com.norratix.earbuds.hearclarity.activity.DeviceListActivity
import com.norratix.earbuds.hearclarity.activity.SettingActivity
import com.norratix.earbuds.hearclarity.adapter.MixModelAdapter
import com.norratix.earbuds.hearclarity.base.BaseVmDbFragment
import com.norratix.earbuds.hearclarity.database.HearingTestResultOperator
import com.norratix.earbuds.hearclarity.databinding.FragmentHomeBinding
import com.norratix.earbuds.hearclarity.events.OnTestResultFoundEvent
import com.norratix.earbuds.hearclarity.ext.ColorManager
import com.norratix.earbuds.hearclarity.ext.clickDelay
import com.norratix.earbuds.hearclarity.ext.dp2px
import com.norratix.earbuds.hearclarity.ext.loadImage
import com.norratix.earbuds.hearclarity.ext.setGradientBg
import com.norratix.earbuds.hearclarity.model.BrandInfo
import com.norratix.earbuds.hearclarity.model.CustomViewsInfo
import com.norratix.earbuds.hearclarity.presenter.DeviceSearchPresenter
import com.norratix.earbuds.hearclarity.presenter.DeviceSettingsHaPresenter
import com.norratix.earbuds.hearclarity.utils.SPUtil
import com.norratix.network.events.GetProductModeEvent
import com.norratix.network.retrofit.model.MixModelInfo
import com.jalbetix.ota.util.Utils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.concurrent.Executors

class HomeFragment : BaseVmDbFragment<FragmentHomeBinding>() {

    companion object{
        private val TAG = HomeFragment::class.java.simpleName
    }
    /**
     * The !! throws on first use if getDevObjHB returns null. Its first use is inside
     * initSettings' try block, so there the failure is only logged.
     */
    private val devObjHB: DevObjHB by lazy { DevObjHB.getDevObjHB(mContext)!! }
    /**
     * initData starts this scan after the config is applied, and initDevices stops it once a
     * device is shown.
     */
    private val searchPresenter: DeviceSearchPresenter by lazy {
        DeviceSearchPresenter(MyApplication.instance, false)
    }
    /**
     * Filled from GET_HA_LEVEL_INDEX replies and from group 2 level notifications. This class only
     * stores and logs the two level indices.
     */
    private var _level_index_left: Int = 0
    private var _level_index_right: Int = 0
    /**
     * The selected mode. It is set by adapter taps, by byte 4 of GET_HA_MODE_INDEX in
     * initSettings, and by byte 3 of group 2 mode notifications.
     */
    private var _mode_index: Int = 0
    /**
     * Byte 5 of the GET_HA_LEVEL_MODE_MAXCOUNT reply. init_ui builds this many mode entries.
     */
    private var _mode_count: Int = 0
    private var _is_level_sync_switch: Boolean = false
    private var _is_ha_switch_on: Boolean = false

    /**
     * Byte 4 of the same max-count reply. It is only logged; volume bounds come from haMaxLevel
     * instead.
     */
    private var maxLevelCount = 0

    private val bluetoothManager by lazy { BluetoothDeviceManager.getInstance(mContext, false)!! }
    /**
     * Gates the SET_HA_SWITCH and volume sync sends. It is cleared around each programmatic
     * setChecked done on the UI thread, cleared during the max-count read, and set again in that
     * read's finally block even if the read failed.
     */
    private var isInitialValueLoaded = false
    /** True while onGetMixModeEvent shows the earbuds' mix state, which is not sent back. */
    private var isMixFromDevice = false
    /** False while the settings are read off the main thread: the volume buttons wait for the device's values. */
    private var isVolumeLoaded = false
    /** The volume and sync sends, one at a time in the order they are made. */
    private val sendExecutor = Executors.newSingleThreadExecutor()

    /**
     * Number of volume steps. Valid indices run from 0 to haMaxLevel - 1. It starts at 15 and is
     * replaced by byte 6 of the max-count reply in init_option or by a GetHaMaxLevel event.
     */
    private var haMaxLevel = 15
    var count : Int = 0
    /**
     * When true, a tap on either side moves both indices. It is flipped by volumeOnOffSwitch and
     * read back from the 0x20 reply in init_option.
     */
    private var _is_volume_sync_switch = false

    /**
     * These nine values mirror the last GetMixModeEvent. setMixCommand rewrites only the three
     * switches and sends all nine, so the gains sent are the last ones received, or 0 if no event
     * has arrived.
     */
    private var socSwitches: Int = 0
    private var socLeftGain: Int = 0
    private var socRightGain: Int = 0
    private var vpSwitches: Int = 0
    private var vpLeftGain: Int = 0
    private var vpRightGain: Int = 0
    private var a2dpSwitches: Int = 0
    private var a2dpLeftGain: Int = 0
    private var a2dpRightGain: Int = 0
    /**
     * Zero-based volume indices. The labels show each index plus one.
     */
    private var _volume_index_l=0
    private var _volume_index_r=0
    /**
     * Used only to send the mode chosen in the adapter.
     */
    private val presenter: DeviceSettingsHaPresenter by lazy {
        DeviceSettingsHaPresenter(
            mContext
        )
    }
    /**
     * Set by onDeviceClassicConnected. initDevices and initSettings do nothing device-specific
     * while it is null.
     */
    var device: Device? = null

    private val volumeBarFullWidth  by  lazy { 267.dp2px().toInt() }
    /**
     * The list is shared with the adapter. init_ui rebuilds it from _mode_count, and
     * onGetProductModeEvent replaces it with the device's own list.
     */
    private val modeList by lazy { mutableListOf<MixModelInfo>() }
    private val mixModelAdapter by lazy {
        // A tap stores the position and sends it at once, passing device even when it is null.
        MixModelAdapter(modeList) {
                pos ->
            _mode_index = pos
            presenter.setModeIndex(device, _mode_index)
        }
    }
    /**
     * The list handed to the banner. It is only replaced on the main thread, after initData has
     * finished parsing.
     */
    private val imageUrls = ArrayList<CustomViewsInfo>()
    /** initData's download, cancelled with the view; the next view's initData starts it again. */
    private var initDataJob: Job? = null

    /**
     * Built once when the fragment is created, from the configDns value at that moment. A
     * configDns changed later by initData does not change this URL for this instance.
     */
    private val versionUrl = MyApplication.instance.configDns + "version.json"

    override fun bindLayoutId(): Int =R.layout.fragment_home
    override fun initView() {
        // 监听开关状态变化
        binding.haSwitch.setOnCheckedChangeListener { _, isChecked ->
            try {
                if(isInitialValueLoaded){
                    bluetoothManager.sendCommand("SET_HA_SWITCH", true, Constants.TYPE_HA, 0x15, (if(isChecked) 0x01 else 0x00).toByte())
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
        }

        // isMixFromDevice is true only while onGetMixModeEvent sets the switch, so device-driven
        // changes send no SET_MIX.
        binding.switchMixing.setOnCheckedChangeListener { _, isChecked ->
            try {
                if (!isMixFromDevice) setMixCommand(isChecked)
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
        }
        // Opens the settings screen with the current device, which may be null, and app type 1.
        binding.goToTuning.clickDelay {
            val intent = Intent(mContext, SettingActivity::class.java)
            intent.putExtra("key_device_info", device)
            intent.putExtra("key_app_type", 1)
            startActivity(intent)
        }
        HearingTestResultOperator().queryTestResult()


        binding.ivLeftVolumeReduce.setOnClickListener {
            updateLeftVolume(-1)
        }

        binding.ivLeftVolumeAdd.setOnClickListener {
            updateLeftVolume(1)
        }

        binding.ivRightVolumeReduce.setOnClickListener {
            updateRightVolume(-1)
        }

        binding.ivRightVolumeAdd.setOnClickListener {
            updateRightVolume(1)
        }
        // The flag and its icon change at once. setHASoundSync then sends the new state only if
        // isInitialValueLoaded is true.
        binding.volumeOnOffSwitch.setOnClickListener {
            try {
                _is_volume_sync_switch = !_is_volume_sync_switch
                show_option()
                setHASoundSync(_is_volume_sync_switch)
            }catch (e:Exception){
                e.printStackTrace()
            }

        }

        binding.goToTuning.setGradientBg(16f, Color.WHITE, Color.WHITE)
        binding.modeSelector.setGradientBg(40f, ColorManager.colorF0F3F8, ColorManager.colorF0F3F8)
        binding. vBgVolume. setGradientBg(10f, ColorManager.colorF0F3F8, ColorManager.colorF0F3F8)
        binding.vBgLeftVolume.setGradientBg(10f, ColorManager.colorWhite, ColorManager.colorWhite)
        binding.vBgRightVolume.setGradientBg(10f, ColorManager.colorWhite, ColorManager.colorWhite)
        binding.bgVolumeOnOffSwitch.setGradientBg(10f, ColorManager.colorWhite, ColorManager.colorWhite)
        binding.ivLeftVolume.setGradientBg(10f, ColorManager.mainColor, ColorManager.mainColor)
        binding.ivRightVolume.setGradientBg(10f, ColorManager.colorFD5816, ColorManager.colorFD5816)
        // initDevices only shows or hides the device row here; the device is usually set later,
        // through onDeviceClassicConnected and onVersionInfoReceivedEvent.
        initDevices()
        initData()
    }

    /**
     * Taps are ignored until init_option has finished. The new index must stay within
     * 0..haMaxLevel-1. With haMaxLevel 15, a +1 at index 14 gives 15, and 15 + 1 > 15 is rejected;
     * a -1 at 0 gives -1, which is also rejected. With sync on, the right side copies the left.
     * The bars are redrawn before the send is queued.
     */
    private fun updateLeftVolume(step: Int) {
        if (!isVolumeLoaded) return
        val index = _volume_index_l + step
        if (index >= 0 && index + 1 <= haMaxLevel) {
            _volume_index_l = index
            if (_is_volume_sync_switch) {
                _volume_index_r = index
            }
            updateVolumeUI()
            setVolumeIndex()
        }
    }

    /**
     * Same rule as updateLeftVolume with the sides swapped. With sync on, the left side copies the
     * right.
     */
    private fun updateRightVolume(step: Int) {
        if (!isVolumeLoaded) return
        val index = _volume_index_r + step
        if (index >= 0 && index + 1 <= haMaxLevel) {
            _volume_index_r = index
            if (_is_volume_sync_switch) {
                _volume_index_l = index
            }
            updateVolumeUI()
            setVolumeIndex()
        }
    }

    private fun updateVolumeUI() {
        val lParams = binding.ivLeftVolume.layoutParams
        // The bar width is the fraction (index + 1) / haMaxLevel of the full width, using integer
        // division. For example, with volumeBarFullWidth = 801 px, index 6 and haMaxLevel 15, the width is 801
        // * 7 / 15 = 373. haMaxLevel must be non-zero here. The text turns light once the bar
        // passes half of the full width.
        lParams.width = volumeBarFullWidth * (_volume_index_l + 1) / haMaxLevel
        // The text colours switch at half width. With the 801 px example, a bar of 373 px keeps
        // the dark text, and 801 * 8 / 15 = 427 turns it light.
        binding.tvLeftVolume.setTextColor(if (lParams.width > volumeBarFullWidth / 2) ColorManager.colorWhite else ColorManager.color202A37)
        binding.tvLeftDesc.setTextColor(if (lParams.width > volumeBarFullWidth / 2) ColorManager.colorF5F9FF else ColorManager.color6C798C)
        binding.ivLeftVolume.layoutParams =lParams

        val rParams = binding.ivRightVolume.layoutParams
        rParams.width = volumeBarFullWidth * (_volume_index_r + 1) / haMaxLevel
        binding.tvRightVolume.setTextColor(if (rParams.width > volumeBarFullWidth / 2) ColorManager.colorWhite else ColorManager.color202A37)
        binding.tvRightDesc.setTextColor(if (rParams.width > volumeBarFullWidth / 2) ColorManager.colorF5F9FF else ColorManager.color6C798C)
        binding.ivRightVolume.layoutParams = rParams

        // The labels show one-based steps, so index 0 reads "1" and index 14 of 15 reads "15".
        binding.tvLeftVolume.text = "${_volume_index_l +1}"
        binding.tvRightVolume.text = "${_volume_index_r +1}"
    }

    private fun setVolumeIndex() {
        // The send runs on the send thread, after the sends before it. The payload holds the left
        // index then the right index, read at the tap, and each is truncated to one byte.
        val bytes = byteArrayOf(_volume_index_l.toByte(), _volume_index_r.toByte())
        sendExecutor.execute {
            try {
                devObjHB.send_HA_HA_command("SET_HA_VOLUME_INDEX", true, Constants.HA_VOLUME_INDEX, *bytes)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sets up the banner's image loader and the add-device button, and starts the config download.
     * The download can finish after this method returns, so the banner stays empty until then.
     */
    fun initData() {

        //读取当前版本号 ，判断是否需要更新
        initDataJob = MainScope().launch(Dispatchers.IO) {
            // If version.json cannot be fetched, the coroutine ends here, and the banner, brand
            // lists and scan stay as they were.
            val jsonStr = Downloader.downloadJson(versionUrl)?:return@launch

            val jsonObject = JSONObject(jsonStr)
            // optInt gives 0 when "version" is missing, which never exceeds a cached version.
            val version = jsonObject.optInt("version")
            // An empty configDns falls back to the cached one.
            val configDns = jsonObject.optString("configDns").let { if (it.isEmpty()) SPUtil.getString("configDns", "") else it }
            SPUtil.saveString("otaJson", jsonObject.optString("otaJson").let {
                if (it.isEmpty()) "otaVersion.json" else it })
            // For example, with cached version 3 and remote version 4, the config at configDns +
            // configJson is downloaded. If it is non-empty, the version, dns and json are all
            // saved. If it is empty or failed, the cached json is used and the version is not
            // saved, so the next run tries again. With remote 4 and cached 4, the cache is used
            // directly.
            val configStr = if(version > SPUtil.getInt("version",0)){
                //需要 下载
                var configJson = Downloader.downloadJson(configDns + jsonObject.optString("configJson") )?:""
                if(configJson.length >0){
                    SPUtil.saveInt("version",version)
                    SPUtil.saveString("configDns",configDns)
                    SPUtil.saveString("configJson",configJson)
                }else{
                    configJson = SPUtil.getString("configJson","")
                }
                configJson
            }else{
                SPUtil.getString("configJson","")
            }

            // The TypeToken keeps the generic List<BrandInfo> type so that Gson can build the list
            // elements.
            val listType = object : TypeToken<List<BrandInfo>>() {}.type
            // An empty string, when nothing was ever cached, parses to null: no brands.
            val brandList: List<BrandInfo> = Gson().fromJson(configStr, listType) ?: emptyList()
            // The app-wide configDns is replaced even when the new config was not saved. Later
            // icon URLs are built from this value.
            MyApplication.instance.configDns = configDns
            MyApplication.instance.brandList.clear()
            MyApplication.instance.brandList.addAll(brandList)
            // The known device names are rebuilt from the first BrandInfo's models only. The
            // banner below walks every brand.
            Devices.devicesList.clear()
            brandList.firstOrNull()?.brandList?.forEach {
                Devices.devicesList.addAll(it.modelList.map {
                    it.deviceName
                })
            }
            // Each model not marked isHideBanner adds configDns + iconCover + ".webp".
            val urls = ArrayList<CustomViewsInfo>()
            brandList.forEach {
                brandInfo ->
                brandInfo.brandList.forEach {
                    modelsInfo ->
                    modelsInfo.modelList.forEach {
                        deviceInfo ->
                        if(!deviceInfo.isHideBanner){
                            urls.add(CustomViewsInfo(configDns + deviceInfo.iconCover + ".webp"))
                        }
                    }
                }
            }
            // View work and the scan start are moved to the main thread, after parsing is done.
            withContext(Dispatchers.Main) {
                imageUrls.clear()
                imageUrls.addAll(urls)
                binding.banner.setBannerData(R.layout.image_fresco,imageUrls)
                searchPresenter.startBluetoothScan()
            }
        }
        // Each banner item is bound by casting its model to CustomViewsInfo and loading imageUrl
        // into the ImageView.
        binding.banner.loadImage { _, model, view, _ ->
            val bannerInfo = model as CustomViewsInfo
            val iv = view as ImageView
            iv.loadImage(bannerInfo.imageUrl)
        }
        binding.tvAddDevice.setGradientBg(30f, ColorManager.mainColor, ColorManager.mainColor)
        binding.tvAddDevice.clickDelay {

            DeviceListActivity.start(mContext)
        }
    }

    /**
     * Needs both a device and a live binding. With only the binding, the device row is hidden;
     * with neither, nothing happens.
     */
    fun initDevices() {
        if (device != null && bindingIsInitialized()) {

            binding.deviceName.text = device?.deviceName ?: ""
            MyApplication.instance.deviceName = device?.deviceName ?: ""
            binding.leftBatteryText.text = getString(R.string.battery_value, device!!.batteryLeft)
            // A right battery of 0 or less shows the left value instead. For example, left 80 and
            // right 0 show 80 on both sides.
            val rightBattery = if (device!!.batteryRight <= 0) device!!.batteryLeft else device!!.batteryRight
            binding.rightBatteryText.text = getString(R.string.battery_value, rightBattery)
            binding. rlDevices.visibility = View.VISIBLE
            // The icon URL is configDns + deviceName + ".3.webp".
            binding.ivIcon.loadImage( MyApplication.instance.configDns + "${device?.deviceName ?: ""}.3.webp")
            // The scan stops once a device is shown.
            searchPresenter.stopScanning()
            // The settings are read with a dozen round trips to the earbuds, off the main thread.
            isVolumeLoaded = false
            Thread { initSettings() }.start()
        } else if(bindingIsInitialized()){
            binding.rlDevices.visibility = View.GONE
        }
    }
    /**
     * Runs on the UI thread after initSettings, with isInitialValueLoaded cleared so that setting
     * haSwitch sends nothing. For example, with _mode_count 5 the names are indoor, outdoor,
     * strong noise reduction, "Mode 4" and "Mode 5".
     */
    fun init_ui() {
        try {
            modeList.clear()
            for (index in 0 until this._mode_count) {
                val modeNumber = index + 1
                modeList.add(MixModelInfo().also {
                    it.name = when(index){
                        0 -> getString(R.string.indoor)
                        1 -> getString(R.string.outdoor)
                        2 -> getString(R.string.strong_noise_reduction)
                        else -> "Mode $modeNumber"
                    }
                })
            }
            binding.modeSelector.adapter = mixModelAdapter
            mixModelAdapter.selectItemPos = _mode_index
            mixModelAdapter.notifyDataSetChanged()
            binding.haSwitch.isChecked = this._is_ha_switch_on
        } catch (e: java.lang.Exception) {
            Log.e(TAG, e.message, e)
        }
    }

    /**
     * Runs on the thread started by initDevices and blocks on each reply. In these replies, the
     * value bytes start at index 4. A failed read jumps to the outer catch and skips the reads
     * after it in this block, but the finally still posts init_ui. With a null device, the return
     * inside try still runs the finally, but it skips everything after it, including init_option,
     * so isVolumeLoaded stays false.
     */
    private fun initSettings() {
        Log.d(TAG, "----------------------------------Device initSettings----------------------------------")
        try {
            devObjHB.init_command()
            if (device != null) {
                // Only queues GET_MIX through the manager; this method does not wait for its
                // reply.
                bluetoothManager.setCommand(device!!, CommandType.GET_MIX)
                isInitialValueLoaded = false
                try {
                    bluetoothManager.startScanning(false)
                    val MAXCOUNT_INFO = bluetoothManager.sendCommand("GET_HA_LEVEL_MODE_MAXCOUNT", false, Constants.TYPE_HA, Constants.HA_LEVEL_MODE_MAXCOUNT)
                    maxLevelCount = MAXCOUNT_INFO[4].toInt()
                    _mode_count = MAXCOUNT_INFO[5].toInt()
                    Log.i(TAG, "maxLevelCount=$maxLevelCount")
                    Log.i(TAG, "_mode_count=$_mode_count")
                } catch (e: Exception) {
                    Log.e(TAG, e.message, e)
                } finally {

                    isInitialValueLoaded = true
                }

                val Get_HA_MODE_INDEX_INfO = bluetoothManager.sendCommand("GET_HA_MODE_INDEX", false, Constants.TYPE_HA, Constants.HA_MODE_INDEX)
                _mode_index = Get_HA_MODE_INDEX_INfO[4].toInt()

                val Get_HA_LEVEL_INDEX_INfO = bluetoothManager.sendCommand("GET_HA_LEVEL_INDEX", false, Constants.TYPE_HA, Constants.HA_LEVEL_INDEX)
                _level_index_left = Get_HA_LEVEL_INDEX_INfO[4].toInt()
                _level_index_right = Get_HA_LEVEL_INDEX_INfO[5].toInt()

                val Get_HA_LEVEL_SYNC_SWITCH_INFO = bluetoothManager.sendCommand("GET_HA_LEVEL_SYNC_SWITCH", false, Constants.TYPE_HA, Constants.HA_LEVEL_SYNC_SWITCH)
                _is_level_sync_switch = Get_HA_LEVEL_SYNC_SWITCH_INFO[4].toInt() > 0
                val Get_HA_SWITCH_INFO = bluetoothManager.sendCommand("GET_HA_SWITCH", false, Constants.TYPE_HA, 0x15)
                // The HA switch keeps its previous value when the reply is shorter than 5 bytes.
                if (Get_HA_SWITCH_INFO.size >= 5) {
                    _is_ha_switch_on = Get_HA_SWITCH_INFO[4].toInt() > 0
                }

                Log.i(TAG, "_mode_index=$_mode_index")
                Log.i(TAG, "_level_index_left=$_level_index_left")
                Log.i(TAG, "_level_index_right=$_level_index_right")
                Log.i(TAG, "_is_level_sync_switch=$_is_level_sync_switch")
                Log.i(TAG, "_is_ha_switch_on=$_is_ha_switch_on")
            } else {
                return
            }

        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        } finally {
            mContext.runOnUiThread {
                // As below, showing the read HA switch state does not send it back.
                isInitialValueLoaded = false
                init_ui()
                isInitialValueLoaded = true
            }
        }

        // Reads the HA switch again, then the battery. The battery reply carries left and right at
        // indices 3 and 4, with the same fallback as initDevices: a right value of 0 or less shows
        // the left one.
        try {
            val GET_HA_SWITCH_INFO =
                DevObjHB.getDevObjHB(mContext).send_HA_HA_command("GET_HA_SWITCH", false, 0x15)
            Log.i(TAG, "Get_HA_SWITCH=" + Utils.toHexString(GET_HA_SWITCH_INFO))
            if (GET_HA_SWITCH_INFO.size >= 5) {
                _is_ha_switch_on = GET_HA_SWITCH_INFO[4].toInt() > 0
                mContext.runOnUiThread {
                    isInitialValueLoaded = false
                    binding.haSwitch.isChecked = _is_ha_switch_on
                    isInitialValueLoaded = true
                }
            }

            val GET_DEVICE_BATTERY_LEVEL_INFO =
                DevObjHB.getDevObjHB(mContext).send_HA_Device_command("GET_DEVICE_BATTERY_LEVEL", Constants.DEVICE_BATTERY_LEVEL)
            val leftBattery = GET_DEVICE_BATTERY_LEVEL_INFO[3]
            var rightBattery = GET_DEVICE_BATTERY_LEVEL_INFO[4]
            if (rightBattery <= 0) {
                rightBattery = leftBattery
            }
            mContext.runOnUiThread {
                binding.leftBatteryText.text = mContext.getString(R.string.battery_value, leftBattery.toInt())
                binding.rightBatteryText.text = mContext.getString(R.string.battery_value, rightBattery.toInt())
                binding.leftProgressBar.progress = leftBattery.toInt()
                binding.rightProgressBar.progress = rightBattery.toInt()
            }
        } catch (e: java.lang.Exception) {
            Log.e(TAG, e.message, e)
        }
        // Bit 0 of byte 4 sets the left flag and bit 1 sets the right one. For example, 0x03 sets
        // both, and 0x02 sets only the right flag.
        try {
            val Get_HA_HEARINGTUNINGMODE_SWITCH =
                DevObjHB.getDevObjHB(mContext).send_HA_HA_command("GET_HA_HEARINGTUNINGMODE_SWITCH", false, 0x11)
            Log.i(
                TAG,
                "Get_HA_HEARINGTUNINGMODE_SWITCH=" + Utils.toHexString(
                    Get_HA_HEARINGTUNINGMODE_SWITCH,
                    -1
                )
            )
            val b = Get_HA_HEARINGTUNINGMODE_SWITCH[4]
            DevObjHB.getDevObjHB(mContext).IS_HA_HEARINGTUNINGMODE_L_ON = (b.toInt() and 1) > 0
            DevObjHB.getDevObjHB(mContext).IS_HA_HEARINGTUNINGMODE_R_ON = (b.toInt() and 2) > 0
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }
        try {
            // The left flag is true only when byte 4 equals 0x03 exactly.
            val Get_HA_MPTESTMODE_SWITCH =
                DevObjHB.getDevObjHB(mContext).send_HA_HA_command("GET_HA_MPTESTMODE_SWITCH", false, 0x12)
            Log.i(
                TAG,
                "Get_HA_MPTESTMODE_SWITCH=" + Utils.toHexString(Get_HA_MPTESTMODE_SWITCH, -1)
            )
            DevObjHB.getDevObjHB(mContext).IS_HA_MPTESTMODE_L_ON = (Get_HA_MPTESTMODE_SWITCH[4] == 0x03.toByte())
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }

        try {
            val Get_AEA_CONFIGURATION_INFO =
                DevObjHB.getDevObjHB(mContext).send_HA_HA_command("GET_AEA_CONFIGURATION", false, 0x1A)
            // Only bit 0 of byte 4 is used.
            val b = Get_AEA_CONFIGURATION_INFO[4]
            DevObjHB.getDevObjHB(mContext).IS_HA_AEA_ON = (b.toInt() and 1) > 0
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }
        // Runs last, because its volume sync read checks the tuning and test flags stored above.
        init_option()
    }
    override fun onDestroyView() {
        // Cancelling the job stops the coroutine before its main-thread step can touch the binding
        // of the destroyed view.
        initDataJob?.cancel()
        super.onDestroyView()
    }
    override fun onDestroy() {
        // shutdown lets sends already queued finish, and rejects any new execute.
        sendExecutor.shutdown()
        Log.d(
            TAG,
            "----------------------------------HomeFragment.onDestroy----------------------------------"
        )
        super.onDestroy()

    }
    private fun setHASoundSync(isChecked: Boolean) {
        // Nothing is sent while isInitialValueLoaded is false.
        if (isInitialValueLoaded) {
            // The volume sync switch (HA 0x20), which init_option reads; 0x04 is the levels' sync.
            sendExecutor.execute {
                try {
                    devObjHB.send_HA_HA_command("SET_HA_VOLUME_SYNC_SWITCH", true, 0x20, (if (isChecked) 1 else 0).toByte())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetMixModeEvent(getMixModeEvent: GetMixModeEvent) {
        a2dpSwitches = getMixModeEvent.a2dpSwitches
        a2dpLeftGain = getMixModeEvent.a2dpLeftGain
        a2dpRightGain = getMixModeEvent.a2dpRightGain
        socSwitches = getMixModeEvent.socSwitches
        socLeftGain = getMixModeEvent.socLeftGain
        socRightGain = getMixModeEvent.socRightGain
        vpSwitches = getMixModeEvent.vpSwitches
        vpLeftGain = getMixModeEvent.vpLeftGain
        vpRightGain = getMixModeEvent.vpRightGain
        // The mixing switch shows on only when all three switches are 1. Showing it sends no
        // SET_MIX, so mixed states stay on the earbuds.
        isMixFromDevice = true
        binding.switchMixing.isChecked = a2dpSwitches == 1 && socSwitches == 1 && vpSwitches == 1
        isMixFromDevice = false
        Log.i(
            TAG, "onGetMixModeEvent -> a2dpSwitches=$a2dpSwitches socSwitches=$socSwitches vpSwitches=$vpSwitches"
        )
    }
    /**
     * Sets all three switches to the same state and keeps the last gains. SetHAMix receives the
     * nine values before the device check, so it runs even when device is null, and in that case
     * no SET_MIX follows.
     */
    private fun setMixCommand(isOpen: Boolean) {
        this.a2dpSwitches = if (isOpen) 1 else 0
        this.socSwitches = if (isOpen) 1 else 0
        this.vpSwitches = if (isOpen) 1 else 0
        Log.i(
            TAG, "setMixCommand -> a2dpSwitches=$a2dpSwitches socSwitches=$socSwitches vpSwitches=$vpSwitches"
        )
        Constants.SetHAMix(
            a2dpSwitches.toByte(),
            a2dpLeftGain.toByte(),
            a2dpRightGain.toByte(),
            socSwitches.toByte(),
            socLeftGain.toByte(),
            socRightGain.toByte(),
            vpSwitches.toByte(),
            vpLeftGain.toByte(),
            vpRightGain.toByte()
        )
        val device = this.device ?: return
        bluetoothManager.setCommand(device, CommandType.SET_MIX)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTestResultFound(testResultFoundEvent: OnTestResultFoundEvent) {
        Log.i(TAG, "Event -> onTestResultFound=${Gson().toJson(testResultFoundEvent)}")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSoundLevelSyncEvent(soundLevelSyncEvent: SoundLevelSyncEvent) {
        Log.i(TAG, "Event -> onSoundLevelSyncEvent=${Gson().toJson(soundLevelSyncEvent)}")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSoundLevelIndexEvent(soundLevelIndexEvent: SoundLevelIndexEvent) {
        // Enables the HA switch and sync sends, even if initSettings has not reached its finally
        // block yet.
        isInitialValueLoaded = true
        Log.d(TAG, "onSoundLevelIndexEvent=" + Gson().toJson(soundLevelIndexEvent))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOutsideSoundLevelIndexEvent(outsideSoundLevelIndexEvent: OutsideSoundLevelIndexEvent) {
        _volume_index_l = outsideSoundLevelIndexEvent.leftIndex
        _volume_index_r = outsideSoundLevelIndexEvent.rightIndex
        updateVolumeUI()
        Log.d(TAG, "onOutsideSoundLevelIndexEvent=" + Gson().toJson(outsideSoundLevelIndexEvent))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetModeIndexEvent(getModeIndexEvent: GetModeIndexEvent) {
        Log.i(TAG, "Event -> onGetModeIndexEvent=${Gson().toJson(getModeIndexEvent)}")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetProductModeEvent(getProductModeEvent: GetProductModeEvent) {
        val arrayList = getProductModeEvent.modeList
        if (arrayList != null) {
            modeList.clear()
            modeList.addAll(arrayList)
            mixModelAdapter.notifyDataSetChanged()
        }
        Log.i(TAG, "Event -> onGetProductModeEvent=${Gson().toJson(getProductModeEvent)}")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetHaMaxLevel(getHaMaxLevel: GetHaMaxLevel) {
        haMaxLevel = getHaMaxLevel.maxLevelCount
        Log.i(TAG, "Event -> onGetHaMaxLevel=${Gson().toJson(getHaMaxLevel)}")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotify(gne: GeneralNotifyEvent) {
        try {
            val nodifyData = gne.nodifyData
            val group = nodifyData[0].toInt() and 15

            if (group == 0) {
                if (nodifyData[1] != 0x05.toByte() && nodifyData[1] == 0x04.toByte()) {
                    val bytes =
                        DevObjHB.getDevObjHB(mContext).send_HA_Device_command("GET_DEVICE_BATTERY_LEVEL", Constants.DEVICE_BATTERY_LEVEL)
                    val lBat = bytes[3].toInt()
                    var rBat = bytes[4].toInt()
                    if (rBat <= 0) {
                        rBat = lBat
                    }
                    binding.leftBatteryText.text = getString(R.string.battery_value, lBat)
                    binding.rightBatteryText.text = getString(R.string.battery_value, rBat)
                    binding.leftProgressBar.progress = lBat
                    binding.rightProgressBar.progress = rBat
                }
            } else if (group == 2) {
                if (nodifyData[1] == 0x05.toByte() || nodifyData[1] == 0x06.toByte() || nodifyData[1] == 0x07.toByte()) { //Mode
                    _mode_index = nodifyData[3].toInt()
                    // The selection moves only when the reported index fits the current list.
                    if (modeList.isNotEmpty() && _mode_index < modeList.size) {

                        mixModelAdapter.selectItemPos = _mode_index
                        mixModelAdapter.notifyDataSetChanged()
                    }

                } else if (nodifyData[1] == 0x02.toByte() || nodifyData[1] == 0x03.toByte()) { //Level
                    _level_index_left = nodifyData[3].toInt()
                    _level_index_right = nodifyData[4].toInt()
                } else if (nodifyData[1] == 0x15.toByte()) { //HA_SWITCH
                    _is_ha_switch_on = nodifyData[3] == 0x01.toByte()
                    // isInitialValueLoaded is not cleared here. If it is true and the checked
                    // state changes, the listener sends that state back as SET_HA_SWITCH.
                    binding.haSwitch.isChecked = _is_ha_switch_on
                }
            }
        } catch (e: Exception) {
            Log.e(
                TAG,
                e.message,
                e
            )
        }

        Log.i(TAG, "Event -> onNotify=${Gson().toJson(gne)}")
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceClassicConnected(event: DeviceClassicConnected) {

        Log.i(
            TAG, "Event -> onDeviceClassicConnected=${Gson().toJson(event)}"
        )
        this.device = event.device

    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVersionInfoReceivedEvent(event: VersionInfoReceivedEvent) {

        initDevices()
        Log.i(
            TAG, "Event -> onVersionInfoReceivedEvent=${Gson().toJson(event)}"
        )
    }
    /**
     * Runs on the background thread at the end of initSettings. haMaxLevel is replaced only when
     * the reply has at least 7 bytes. The volume indices are read only on IS_PHASE3 devices. The
     * sync switch is read only when IS_PHASE3 is true and the two tuning flags and the left
     * test-mode flag are all false. The UI post sits outside the try, so the volume buttons are
     * enabled even after a failed read, using whatever values were kept.
     */
    private fun init_option() { //初始化选项
        try {
            val GET_HA_LEVEL_MODE_MAXCOUNT_INfO: ByteArray? =
                devObjHB.send_HA_HA_command("GET_HA_LEVEL_MODE_MAXCOUNT", false, Constants.HA_LEVEL_MODE_MAXCOUNT)
            if (GET_HA_LEVEL_MODE_MAXCOUNT_INfO != null) {
                Log.i(
                    TAG,
                    "GET_HA_LEVEL_MODE_MAXCOUNT=" + Utils.toHexString(GET_HA_LEVEL_MODE_MAXCOUNT_INfO, -1)
                )
                if (GET_HA_LEVEL_MODE_MAXCOUNT_INfO.size >= 7) {
                    haMaxLevel = GET_HA_LEVEL_MODE_MAXCOUNT_INfO[6].toInt()
                }
            }
            if (devObjHB.IS_PHASE3) {

                val GET_HA_VOLUME_INDEX_INfO =
                    devObjHB.send_HA_HA_command("GET_HA_VOLUME_INDEX", false, Constants.HA_VOLUME_INDEX)
                if (GET_HA_VOLUME_INDEX_INfO != null) {
                    _volume_index_l = GET_HA_VOLUME_INDEX_INfO[4].toInt()
                    _volume_index_r = GET_HA_VOLUME_INDEX_INfO[5].toInt()
                }
            }
            if (devObjHB.IS_PHASE3
                && (!devObjHB.IS_HA_HEARINGTUNINGMODE_L_ON)
                && (!devObjHB.IS_HA_HEARINGTUNINGMODE_R_ON)
                && (!devObjHB.IS_HA_MPTESTMODE_L_ON)
            ) {
                val volumeSyncReply =
                    devObjHB.send_HA_HA_command("GET_HA_VOLUME_SYNC_SWITCH", false, 0x20)
                if (volumeSyncReply != null) {
                    _is_volume_sync_switch = volumeSyncReply[4].toInt() == 1
                }
            }
            Log.i(TAG, "haMaxLevel=${haMaxLevel}")
            Log.i(TAG, "_volume_index_l=${_volume_index_l}")
            Log.i(TAG, "_volume_index_r=${_volume_index_r}")
            Log.i(TAG, "_is_volume_sync_switch=${_is_volume_sync_switch}")
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }
        mContext.runOnUiThread {
            updateVolumeUI()
            show_option()
            isVolumeLoaded = true
        }
    }

    private fun show_option() {
        // Synced volume turns the switch icon by 135 degrees, swaps its background and tints it
        // with the main colour. Unsynced resets the rotation and uses the grey tint.
        binding.volumeOnOffSwitch.rotation = if (_is_volume_sync_switch) 135F else 0F
        binding.bgVolumeSwitch.setImageResource(if (_is_volume_sync_switch)  R.drawable.bg_hearing_aid_volume_adjustment_sync else R.drawable.bg_hearing_aid_volume_adjustment)
        binding.bgVolumeSwitch.setColorFilter(if (_is_volume_sync_switch) ColorManager.mainColor else ColorManager.colorB7C1D1, PorterDuff.Mode.SRC_IN)
    }

}
