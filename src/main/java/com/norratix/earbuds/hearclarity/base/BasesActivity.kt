/*
 * Base activity that sets up every screen before the subclass's initView runs. First it rescales
 * display density and makes the status bar transparent, then calls super.onCreate. It sets a
 * data-binding layout, sizes the status-bar placeholder, wires the back button and registers with
 * EventBus. While resumed, the activity is recorded as the application's current activity. A
 * device-disconnect event sends the user back to MainActivity unless an OTA is in progress. It
 * also offers a lazily built ViewModelProvider, a reused loading dialog and toast helpers.
 */
package com.norratix.earbuds.hearclarity.base

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.norratix.earbuds.bluetoothlibrary.event.DeviceDisconnectedEvent
import com.norratix.earbuds.hearclarity.MyApplication
import com.norratix.earbuds.hearclarity.R
import com.norratix.earbuds.hearclarity.activity.MainActivity
import com.norratix.earbuds.hearclarity.activity.SplashActivity
import com.norratix.earbuds.hearclarity.dialog.LoadingDialog
import com.norratix.earbuds.hearclarity.ext.clickDelay
import com.norratix.earbuds.hearclarity.utils.BarUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
- 本项目的Activity基类
- */
abstract class BasesActivity<DB : ViewDataBinding> : AppCompatActivity() {

    /**
     * The runtime subclass's simple name, so log lines show which screen they come from.
     */
    private val tag: String by lazy { javaClass.simpleName }

    // 子类框架ViewModelProvider
    private var mActivityProvider: ViewModelProvider? = null
    lateinit var binding: DB
    var context: FragmentActivity? = null
    private var currentFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(tag, "${this.javaClass.simpleName} -> onCreate()")

        // Runs before super.onCreate and before the layout is inflated, so views are sized with
        // the adjusted density.
        configScreenDisplay() // 屏幕密度适配
        transparentStatusBar() // 透明状态栏
        super.onCreate(savedInstanceState)
        context = this
        initDataBind() // DataBinding绑定
        // 状态栏留白
        var lp: ConstraintLayout.LayoutParams =
            ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight())
        // The params are ConstraintLayout ones with the status bar's pixel height. The placeholder
        // is therefore expected inside a ConstraintLayout, and layouts without statusPlaceView
        // skip this step.
        findViewById<View>(R.id.statusPlaceView)?.layoutParams = lp

        // 通用公共返回键
        findViewById<View>(R.id.ivBack)?.clickDelay { finish() }

        // Registration comes after the binding is set, so event handlers can rely on it. It is
        // undone in onDestroy.
        EventBus.getDefault().register(this) // EventBus注册接收
        initView()
    }

    override fun onResume() {
        super.onResume()
        // curActivity holds only the resumed activity and is cleared on pause, so it can be null
        // between screens.
        MyApplication.instance.curActivity = this
    }

    override fun onPause() {
        super.onPause()
        MyApplication.instance.curActivity = null
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this) // EventBus取消注册
        Log.d(tag, "${this.javaClass.simpleName} -> onDestroy()")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceDisconnectedEvent(deviceDisconnectedEvent: DeviceDisconnectedEvent) {
        // Disconnects during an OTA update are ignored, so the update screen stays open.
        if (MyApplication.instance.isOta) return
        // 设备断开时，返回主页
        val intent = Intent(this, MainActivity::class.java)
        // With CLEAR_TOP, any activities above an existing MainActivity in the task are finished.
        // The extras select app type 1 and the first tab.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("key_app_type", 1)
        intent.putExtra("key_tab_index", 0)
        startActivity(intent)
        if (this !is MainActivity) {
            finish()
        }
    }

    // region 【VM 框架】------------------------------------

    /**
     * 获取Activity级的ViewModel实例
     */
    protected open fun <T : ViewModel> getActivityViewModel(modelClass: Class<T>): T {
        // The provider is created on first use and then reused. ViewModels come back as the same
        // instance per class for this activity's scope.
        if (mActivityProvider == null) {
            mActivityProvider = ViewModelProvider(this)
        }
        return mActivityProvider?.get(modelClass)!!
    }

    /**
     * 状态栏高度
     */
    fun getStatusBarHeight(): Int {
        var result = 0
        // Looks up the platform's status-bar dimension by name and returns 0 when it is not found.
        val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    /**
     * 是否需要沉浸式状态栏，默认支持，如需关闭，子类override
     */
    protected open fun getImmersiveStatusBarNecessarily(): Boolean {
        return true
    }

    /**
     * 判断状态栏图标是否浅色
     */
    protected open fun isLightStatusBar(): Boolean {
        return true
    }

    /**
     * 子类提供借用此方法实现留白的的容器id，避免获取不到固定view的情况。
     */
    protected open fun getImmersiveStatusBarFitViewRes(): Int {
        // View.NO_ID means no fit view, and findViewById then returns null.
        return View.NO_ID
    }

    protected open fun getImmersiveStatusBarFitView(): View? {
        return findViewById(getImmersiveStatusBarFitViewRes())
    }

    // endregion ---------------------------------

    /**
     * 按屏幕宽度（375dp）统一调整densityDpi
     */
    private fun configScreenDisplay() {
        if (this is SplashActivity) return // 开屏页不适配
        // The scale maps the screen width onto a 375dp design width. For example, 1080 px wide
        // gives 2.88 × 160 = 460.8, which truncates to densityDpi 460.
        val densityDpiScale: Float =
            MyApplication.instance.resources.displayMetrics.widthPixels / 375.0f
        val configuration = MyApplication.instance.resources.configuration
        configuration.densityDpi = (densityDpiScale * DisplayMetrics.DENSITY_DEFAULT).toInt()
        resources.updateConfiguration(configuration, resources.displayMetrics)
        // The application's resources are updated only when the stored densityDpi is unset or
        // differs, so repeated screens with the same width skip it and skip the log.
        if (MyApplication.instance.densityDpi == 0 ||
            MyApplication.instance.densityDpi != configuration.densityDpi
        ) {
            MyApplication.instance.densityDpi = configuration.densityDpi
            MyApplication.instance.resources.updateConfiguration(
                configuration,
                MyApplication.instance.resources.displayMetrics
            )
            Log.i(tag, "configScreenDisplay() densityDpi=${configuration.densityDpi}")
        }
    }

    private fun initDataBind() {
        // Inflates the layout from bindLayoutId() and makes it the content view in one step.
        binding = DataBindingUtil.setContentView(this, bindLayoutId())
        binding.lifecycleOwner = this
    }

    /**
     * 透明状态栏
     */
    private fun transparentStatusBar() {
        // Subclasses that return false keep the system status bar as it is.
        if (getImmersiveStatusBarNecessarily()) {
            BarUtil.transparentStatusBar(this, isLightStatusBar())
        }
    }

    /**
     * 绑定layout id
     */
    abstract fun bindLayoutId(): Int

    private var mLoadingDialog: LoadingDialog? = null

    fun showLoading() {
        if (mLoadingDialog == null) {
            // A single dialog is created on first use and reused for later calls.
            mLoadingDialog = LoadingDialog(this)
        }
        mLoadingDialog?.show()
    }

    fun hideLoading() {
        // Does nothing if showLoading was never called.
        mLoadingDialog?.dismiss()
    }

    /**
     * 初始化view
     */
    abstract fun initView()

    fun showToast(resId: Int) {
        val tips = getString(resId)
        // The string resource is resolved first and shown with the long duration.
        Toast.makeText(this, tips, Toast.LENGTH_LONG).show()
    }

    companion object {
        /**
         * Shared intent-extra keys and a permission request code, available to subclasses and
         * their callers.
         */
        const val EXTRA_URL = "extra_url"
        const val EXTRA_TITLE = "extra_title"

        const val ACCESS_FINE_LOCATION_REQUEST_CODE = 1001
    }

}
