/*
 * Lets the user drill down from brand to model to device, then opens a guide screen for the chosen
 * model. The three lists start from the brand data held on MyApplication, with the first brand and
 * its first model preselected. The models adapter refills the device list whenever it reports a
 * new selection. Tapping a device goes through a permission gate: if the needed permissions are
 * already granted, the guide opens at once. Otherwise a dialog explains why, and on agreement
 * requestPermission asks for them and falls back to the app settings page after a refusal.
 */
package com.norratix.earbuds.hearclarity.activity

import android.Manifest
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norratix.earbuds.hearclarity.dialog.CommonDialog
import com.norratix.earbuds.hearclarity.MyApplication
import com.norratix.earbuds.hearclarity.R
import com.norratix.earbuds.hearclarity.adapter.BrandAdapter
import com.norratix.earbuds.hearclarity.adapter.DevicesAdapter
import com.norratix.earbuds.hearclarity.adapter.ModelsAdapter
import com.norratix.earbuds.hearclarity.base.BasesActivity
import com.norratix.earbuds.hearclarity.databinding.ActivityDeviceListBinding
import com.norratix.earbuds.hearclarity.model.BrandInfo
import com.norratix.earbuds.hearclarity.model.DevicesInfo
import com.norratix.earbuds.hearclarity.model.ModelsInfo
import com.tbruyelle.rxpermissions3.RxPermissions

class DeviceListActivity : BasesActivity<ActivityDeviceListBinding>() {
    /**
     * Each list is handed by reference to its adapter, so the adapters see later clear and addAll
     * calls made here.
     */
    private val brandList by lazy { ArrayList<BrandInfo>() }
    private val modelsList by lazy { ArrayList<ModelsInfo>() }
    private val devicesList by lazy { ArrayList<DevicesInfo>() }

    private val brandAdapter by lazy { BrandAdapter(this, brandList) }
    private val modelsAdapter by lazy {
        // Receives the device list for the model just picked, replaces the contents in place and
        // resets the device selection to the first row.
        ModelsAdapter(this, modelsList) {
            devicesList.clear()
            devicesList.addAll(it)
            devicesAdapter.selectItemPos = 0
            devicesAdapter.notifyDataSetChanged()
        }
    }
    private val devicesAdapter by lazy {
        DevicesAdapter(this, devicesList) {
            // From Android 12 (S), the Bluetooth connect and scan permissions are needed in
            // addition to fine location; below that, only fine location is checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        ACCESS_FINE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.BLUETOOTH_CONNECT
                    ) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.BLUETOOTH_SCAN
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    launchGuideActivity()
                } else {
                    // A CommonDialog explains the missing permissions; No just closes it, while
                    // Yes closes it and starts the runtime request.
                    CommonDialog(this@DeviceListActivity).apply {
                        setTitle(getString(R.string.rermission_tips))
                        setMessage(getString(R.string.rermission_content))
                        setNoOnclickListener(getString(R.string.rermission_no)) {
                            this.dismiss()
                        }
                        setYesOnclickListener(getString(R.string.rermission_yes)) {
                            this.dismiss()
                            requestPermission()
                        }
                        show()
                    }
                }
            } else {
                if (ContextCompat.checkSelfPermission(
                        this,
                        ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    CommonDialog(this@DeviceListActivity).apply {
                        setTitle(getString(R.string.rermission_tips2))
                        setMessage(getString(R.string.rermission_content2))
                        setNoOnclickListener(getString(R.string.rermission_no)) {
                            this.dismiss()
                        }
                        setYesOnclickListener(getString(R.string.rermission_yes)) {
                            this.dismiss()
                            requestPermission()
                        }
                        show()
                    }
                } else {
                    launchGuideActivity()
                }
            }

        }
    }


    override fun initView() {
        binding.rvBrand.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        brandList.addAll(MyApplication.instance.brandList)
        // The models list comes from the first brand's brandList and the devices from the first
        // model's modelList; with no brands, both stay empty.
        modelsList.addAll(MyApplication.instance.brandList.firstOrNull()?.brandList ?: emptyList())
        devicesList.addAll(modelsList.firstOrNull()?.modelList ?: emptyList())
        // The lists are filled before the adapters are lazily created and attached, so the first
        // layout already shows the data without a notify call.
        binding.rvBrand.adapter = brandAdapter
        binding.rvModels.adapter = modelsAdapter
        binding.rvDevices.adapter = devicesAdapter
    }

    override fun bindLayoutId() = R.layout.activity_device_list

    @SuppressLint("CheckResult")
    private fun requestPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                val rxPermissions = RxPermissions(this)
                rxPermissions.request(
                    ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN
                ).subscribe {
                    if (!it) {
                        // The settings page opens only while at least one rationale can still be
                        // shown; if none can, a refusal does nothing further.
                        if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION) ||
                            shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT) ||
                            shouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_SCAN)
                        ) {
                            requestSettingsPermission()
                        }
                    } else {
                        launchGuideActivity()
                    }
                }
            } else {
                val rxPermissions = RxPermissions(this)
                rxPermissions.request(ACCESS_FINE_LOCATION)
                    .subscribe {
                        if (!it) {
                            val result = ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION)
                            // Any refusal here opens app settings.
                            if (result == PackageManager.PERMISSION_DENIED) {
                                requestSettingsPermission()
                            }
                        } else {
                            launchGuideActivity()
                        }
                    }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun requestSettingsPermission() {
        val intent = Intent()
        intent.setAction(ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package URI points the details screen at this app.
        intent.setData(Uri.fromParts("package", packageName, null))
        startActivity(intent)
    }

    private fun launchGuideActivity() {
        // The image address is configDns followed by the model's url and .webp; a url of m1 gives
        // configDns plus m1.webp, and a null url leaves just configDns plus .webp.
        GuideActivity.start(
            this,
            MyApplication.instance.configDns + (modelsAdapter.getUrl() ?: "") + ".webp"
        )
    }

    /**
     * Only delegates to the superclass; nothing here reads the result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, DeviceListActivity::class.java)
            context.startActivity(intent)
        }
    }
}
