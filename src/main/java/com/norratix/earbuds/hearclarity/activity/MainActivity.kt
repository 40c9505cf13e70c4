/*
 * Hosts three fragments in a pager that can't be swiped, switched only through three custom tabs
 * whose icon and label take their selected state from a tab listener. onNewIntent lets a caller
 * jump to a tab by index and give the home fragment a new device, refreshing it only when the
 * device name differs. The back key sends the user to the launcher instead of finishing the
 * activity, and onDestroy cancels both timers.
 */
package com.norratix.earbuds.hearclarity.activity

import android.content.SharedPreferences
import android.content.Intent
import android.os.CountDownTimer
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.ViewDataBinding

import com.norratix.earbuds.bluetoothlibrary.model.Device
import com.norratix.earbuds.hearclarity.R
import com.norratix.earbuds.hearclarity.adapter.FragmentAdapter
import com.norratix.earbuds.hearclarity.base.BaseVmDbFragment
import com.norratix.earbuds.hearclarity.base.BasesActivity
import com.norratix.earbuds.hearclarity.databinding.ActivityMainBinding
import com.norratix.earbuds.hearclarity.ext.dp2px
import com.norratix.earbuds.hearclarity.ext.setRadius
import com.norratix.earbuds.hearclarity.fragments.AudiometryFragment
import com.norratix.earbuds.hearclarity.fragments.HomeFragment
import com.norratix.earbuds.hearclarity.fragments.MineFragment
import com.google.android.material.tabs.TabLayout

class MainActivity : BasesActivity<ActivityMainBinding>() {
    private var countDownTimer: CountDownTimer? = null
    private var countElectionTimer: CountDownTimer? = null

    lateinit var listener: SharedPreferences.OnSharedPreferenceChangeListener

    /**
     * Not private because onNewIntent replaces its device and calls initDevices on it.
     */
    val homeFragment: HomeFragment by lazy { HomeFragment() }
    private val audiometryFragment: AudiometryFragment by lazy { AudiometryFragment() }
    private val mineFragment: MineFragment by lazy { MineFragment() }

    /**
     * List order fixes the page indices: 0 home, 1 audiometry, 2 mine, matching the order the tabs
     * are added and the values expected in key_tab_index.
     */
    private val fragments: ArrayList<BaseVmDbFragment<out ViewDataBinding>> by lazy {
        arrayListOf(
            homeFragment,
            audiometryFragment,
            mineFragment
        )
    }

    override fun initView() {
        val adapter = FragmentAdapter(this)
        binding.viewPager.adapter = adapter
        // With three pages and a limit of three, every fragment stays alive, so switching tabs
        // never recreates one.
        binding.viewPager.offscreenPageLimit = fragments.size
        // Swiping is off, so pages change only through the tab listener or onNewIntent.
        binding.viewPager.isUserInputEnabled = false
        adapter.setData(fragments)

        val homeTab = binding.tabLayout.newTab().setCustomView(R.layout.tab_item_layout)
        val audiometryTab = binding.tabLayout.newTab().setCustomView(R.layout.tab_item_layout)
        val mineTab = binding.tabLayout.newTab().setCustomView(R.layout.tab_item_layout)

        binding.tabLayout.addTab(homeTab)
        binding.tabLayout.addTab(audiometryTab)
        binding.tabLayout.addTab(mineTab)
        // The listener is attached further down, so this selection does not reach onTabSelected
        // and neither moves the pager nor marks the tab's views selected.
        binding.tabLayout.selectTab(homeTab)
        homeTab.customView?.findViewById<ImageView>(R.id.icon)
            ?.setImageResource(R.drawable.tab_home_style)
        audiometryTab.customView?.findViewById<ImageView>(R.id.icon)
            ?.setImageResource(R.drawable.tab_audiometry_style)
        mineTab.customView?.findViewById<ImageView>(R.id.icon)
            ?.setImageResource(R.drawable.tab_mine_style)
        homeTab.customView?.findViewById<TextView>(R.id.tvName)?.text = getString(R.string.control)
        audiometryTab.customView?.findViewById<TextView>(R.id.tvName)?.text =
            getString(R.string.audiometry)
        mineTab.customView?.findViewById<TextView>(R.id.tvName)?.text = getString(R.string.my)

        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                this@MainActivity.let {
                    // Setting isSelected on the icon and label lets their state-dependent styling
                    // show which tab is active.
                    tab?.customView?.findViewById<ImageView>(R.id.icon)?.isSelected = true
                    tab?.customView?.findViewById<TextView>(R.id.tvName)?.isSelected = true
                    // Jumps without a scroll animation; a null tab falls back to page 0.
                    binding.viewPager.setCurrentItem(tab?.position ?: 0, false)
                }

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                this@MainActivity.let {
                    tab?.customView?.findViewById<ImageView>(R.id.icon)?.isSelected = false
                    tab?.customView?.findViewById<TextView>(R.id.tvName)?.isSelected = false
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
        binding.tabLayout.setRadius(10.dp2px())
    }

    override fun bindLayoutId(): Int = R.layout.activity_main

    /**
     * Both timers are cancelled and cleared before super so no pending tick outlives the activity.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        countElectionTimer?.cancel()
        countElectionTimer = null
        super.onDestroy()
    }

    /**
     * A missing key_tab_index gives 0; for example index 2 while on page 0 moves the pager and
     * selects the mine tab. Devices are compared only by deviceName, so a missing device extra
     * while home holds one sets it to null and runs initDevices, while two null names skip the
     * refresh.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val device = intent?.getParcelableExtra<Device?>("key_device_info")
        val index = intent?.getIntExtra("key_tab_index", 0) ?: 0
        if (binding.viewPager.currentItem != index) {
            binding.viewPager.currentItem = index
            binding.tabLayout.selectTab(binding.tabLayout.getTabAt(index))
        }
        if (homeFragment.device?.deviceName != device?.deviceName) {
            homeFragment.device = device
            homeFragment.initDevices()
        }
    }

    /**
     * Back starts the home screen and returns true, so the activity is not finished and stays in
     * the back stack.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

// 跳转手机桌面方法
            val i = Intent(Intent.ACTION_MAIN)
            i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            i.addCategory(Intent.CATEGORY_HOME)
            startActivity(i)

            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
