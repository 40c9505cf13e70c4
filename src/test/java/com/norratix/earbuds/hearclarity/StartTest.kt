package com.norratix.earbuds.hearclarity

import android.content.Context
import android.os.Looper
import android.widget.TextView
import com.norratix.earbuds.hearclarity.activity.MainActivity
import com.norratix.earbuds.hearclarity.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstStartShowsPrivacyDialogAndAgreeOpensMainWithThreeTabs() {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        app.configDns = "http://127.0.0.1:9/"
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PrivacyDialog && dialog.isShowing)
        (dialog as PrivacyDialog).binding.tvSure.performClick()
        assertTrue(app.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("agree", false))

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = main.binding.tabLayout
        val labels = (0 until tabs.tabCount).map {
            tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tvName)!!.text.toString()
        }
        assertEquals(listOf(main.getString(R.string.control), main.getString(R.string.audiometry), main.getString(R.string.my)), labels)
        tabs.selectTab(tabs.getTabAt(2))
        assertEquals(2, main.binding.viewPager.currentItem)
    }
}
