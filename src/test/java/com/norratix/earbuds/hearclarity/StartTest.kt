/*
 * Drives the app's first start under Robolectric: Launcher opens the splash, a button of the
 * privacy dialog is pressed, and the outcome is read from the "data" preferences and from the
 * activity the splash asked for. Agreeing must store agree as true, finish the splash and lead to
 * MainActivity, whose three tabs are checked for their labels, selection and colour. Refusing must
 * finish without starting anything, while an agree already stored lets a new splash go straight on
 * to MainActivity. setUp sets configDns to a loopback URL before any activity starts.
 */
package com.norratix.earbuds.hearclarity

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.norratix.earbuds.hearclarity.activity.MainActivity
import com.norratix.earbuds.hearclarity.activity.SplashActivity
import com.norratix.earbuds.host.Launcher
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
import org.robolectric.shadows.ShadowDialog

/** The start, the privacy consent and the main screen's tabs. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private lateinit var app: MyApplication

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as MyApplication
        app.configDns = "http://127.0.0.1:9/"
    }

    @Test
    fun firstStartShowsPrivacyDialogAndAgreeOpensMainWithThreeTabs() {
        // Nothing is stored yet, so this start shows the privacy dialog.
        val splash = Launcher.launch(app).get()
        // The cast fails the test if the newest dialog is not the privacy one.
        val dialog = ShadowDialog.getLatestDialog() as PrivacyDialog
        assertTrue(dialog.isShowing)
        dialog.binding.tvSure.performClick()
        assertTrue(app.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("agree", false))
        assertTrue(splash.isFinishing)

        // follow checks that the splash asked for MainActivity, then builds it from that intent
        // and runs one frame.
        val main = follow(splash, MainActivity::class.java).get()
        val tabs = main.binding.tabLayout
        // Each tab's custom view holds a tvName label and an icon; !! fails fast if either is
        // missing.
        val label = { i: Int -> tabs.getTabAt(i)!!.customView!!.findViewById<TextView>(R.id.tvName)!! }
        val icon = { i: Int -> tabs.getTabAt(i)!!.customView!!.findViewById<ImageView>(R.id.icon)!! }
        assertEquals(listOf(main.getString(R.string.control), main.getString(R.string.audiometry), main.getString(R.string.my)),
            (0..2).map { label(it).text.toString() })

        tabs.selectTab(tabs.getTabAt(2))
        // Runs the work the selection posted before the pager and the tab views are read.
        idle()
        assertEquals(2, main.binding.viewPager.currentItem)
        // The icon and label of the selected tab are both marked, and those of tab 0 are cleared.
        assertTrue(icon(2).isSelected && label(2).isSelected)
        assertFalse(icon(0).isSelected || label(0).isSelected)
        assertEquals(main.getColor(R.color.main_color), label(2).currentTextColor)
    }

    @Test
    fun refusingLeavesAndConsentIsKeptForTheNextStart() {
        val splash = Launcher.launch(app).get()
        (ShadowDialog.getLatestDialog() as PrivacyDialog).binding.tvCancel.performClick()
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(app.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("agree", false))

        // commit writes synchronously, so the next splash reads agree as true.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("agree", true).commit()
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle()
        // Holds when no dialog shows or when the newest dialog isn't a PrivacyDialog.
        assertFalse(ShadowDialog.getLatestDialog() is PrivacyDialog && ShadowDialog.getLatestDialog().isShowing)
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component?.className)
    }
}
