/*
 * Base fragment that inflates a data-binding layout and then calls the subclass's initView.
 * onCreateView inflates the layout from bindLayoutId() and owns the binding. onViewCreated
 * registers with EventBus and stores the host activity before initView, and onDestroy unregisters.
 */
package com.norratix.earbuds.hearclarity.base

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.norratix.earbuds.bluetoothlibrary.event.DeviceDisconnectedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
- 通用VM框架的Fragment基类
- */
abstract class BaseVmDbFragment<DB : ViewDataBinding> : Fragment() {

    lateinit var mContext: FragmentActivity

    lateinit var binding: DB

    /**
     * Lets callers check whether onCreateView has run yet, since reading an unset lateinit binding
     * throws.
     */
    fun bindingIsInitialized(): Boolean {
        return this::binding.isInitialized
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is made again when the fragment comes back from the back stack, while the
        // fragment, and so its registration, lives on until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // If the fragment has no activity, mContext stays unset and initView is skipped.
        mContext = activity ?: return
        initView()
    }

    override fun onResume() {
        super.onResume()
        Log.d(tag, "onResume() $this")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceDisconnectedEvent(deviceDisconnectedEvent: DeviceDisconnectedEvent) {
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, bindLayoutId(), container, false)
        // The binding observes LiveData using the fragment's own lifecycle, not the view's.
        binding.lifecycleOwner = this
        return binding.root
    }

    abstract fun bindLayoutId(): Int

    fun initLayout(): Int {
        return 0
    }

    /**
     * 初始化view
     */
    abstract fun initView()

}
