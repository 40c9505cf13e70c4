/*
 * Drives the Mine tab of MainActivity under Robolectric: the About page and its logo for each
 * locale, the two agreement rows, and a MineFragment coming back from the back stack. setUp
 * accepts the agreement in the "data" preferences before MainActivity is built, sends configDns to
 * the same local port 9 address that RemoteConfigTest treats as a server that is down, and selects
 * tab index 2. Every tap goes through click(), which waits out the view's click delay and returns
 * the Intent the tap started; tests then build the started activity from that Intent. tearDown
 * puts back the default locale that the tests change.
 */
package com.norratix.earbuds.hearclarity

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import com.norratix.earbuds.hearclarity.activity.AboutActivity
import com.norratix.earbuds.hearclarity.activity.MainActivity
import com.norratix.earbuds.hearclarity.fragments.MineFragment
import com.norratix.earbuds.hearclarity.tuning.WebViewActivity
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
import java.util.Locale

/** The Mine tab's About page and agreement links, by locale. */
@RunWith(RobolectricTestRunner::class)
class MineTest {

    /**
     * Read when the test instance is made, before any test changes the locale, so tearDown can
     * restore it.
     */
    private val defaultLocale = Locale.getDefault()
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        app.configDns = "http://127.0.0.1:9/"
        // commit() writes synchronously, so the agreement flag is stored before MainActivity is
        // built on the next line.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("agree", true).commit()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The vAbout, vPrivacy and vUserAgreement rows found later through main must be in the
        // view tree once this tab is selected.
        main.binding.tabLayout.selectTab(main.binding.tabLayout.getTabAt(2))
        idle()
    }

    @After
    fun tearDown() = Locale.setDefault(defaultLocale)

    /**
     * Robolectric's nextStartedActivity takes the Intent off the queue, so each call sees only
     * what its own tap started; if the tap started nothing the callers dereference null and the
     * test fails there.
     */
    private fun click(id: Int): Intent {
        Thread.sleep(700) // the app takes a second tap on a view only after its click delay
        main.findViewById<android.view.View>(id)!!.performClick()
        return shadowOf(main).nextStartedActivity
    }

    /**
     * Checks that the tap opened AboutActivity and shows the version, then returns the resource id
     * the logo drawable was created from, so callers compare ids instead of images.
     */
    private fun aboutLogo(): Int {
        val intent = click(R.id.vAbout)
        assertEquals(AboutActivity::class.java.name, intent.component?.className)
        val about = Robolectric.buildActivity(AboutActivity::class.java, intent).setup().get()
        assertEquals("版本号: v2.3.0", about.binding.tvVersion.text.toString())
        return shadowOf(about.binding.ivLogo.drawable).createdFromResId
    }

    @Test
    fun aTabFragmentBackFromTheBackStackMakesItsViewAgain() {
        // mine stays referenced here; replacing it with a second MineFragment on the back stack
        // tears down its view, and popping brings it back, so the assertion checks that it resumed
        // with a rebuilt view.
        val mine = MineFragment()
        val fragments = main.supportFragmentManager
        fragments.beginTransaction().add(android.R.id.content, mine).commitNow()
        // commit() is asynchronous, so executePendingTransactions runs the replace before the pop;
        // otherwise popBackStackImmediate would find no entry to pop.
        fragments.beginTransaction().replace(android.R.id.content, MineFragment()).addToBackStack(null).commit()
        fragments.executePendingTransactions()
        fragments.popBackStackImmediate()
        assertTrue(mine.isResumed && mine.view != null)
    }

    @Test
    fun aboutShowsTheVersionAndTheLogoForTheLocale() {
        // A new AboutActivity is built on each call, so the second call runs under the Japanese
        // default and must pick the _ja logo.
        assertEquals(R.mipmap.ic_launcher_foreground, aboutLogo())
        Locale.setDefault(Locale.JAPAN)
        assertEquals(R.mipmap.ic_launcher_foreground_ja, aboutLogo())
    }

    @Test
    fun agreementsAreBundledPagesInChineseAndTheBrowserOtherwise() {
        // Outside Chinese, each row starts an ACTION_VIEW Intent whose data ends with the locale's
        // lang value: en for ENGLISH, ja for JAPAN.
        Locale.setDefault(Locale.ENGLISH)
        val privacy = click(R.id.vPrivacy)
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        assertTrue(privacy.data.toString().endsWith("lang=en"))
        Locale.setDefault(Locale.JAPAN)
        assertTrue(click(R.id.vUserAgreement).data.toString().endsWith("lang=ja"))

        Locale.setDefault(Locale.CHINA)
        for ((id, page) in listOf(R.id.vPrivacy to "private.html", R.id.vUserAgreement to "user.html")) {
            val intent = click(id)
            assertEquals(WebViewActivity::class.java.name, intent.component?.className)
            val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
            val url = shadowOf(web.findViewById<WebView>(R.id.mWebView)).lastLoadedUrl
            assertEquals("file:///android_asset/web/$page", url)
            assertTrue(web.assets.open("web/$page").readBytes().isNotEmpty())
        }
    }
}
