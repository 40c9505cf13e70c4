/*
 * Drives the hearing-test screens under Robolectric and reads the results back from the chart
 * screen's table. room() replaces the microphone with a constant sample so the noise screen
 * measures a known level. An AudioTrack listener keeps the last tone written, which beeps(),
 * peak() and sample() decode as interleaved 16-bit stereo to see what each ear is played.
 * runInDepth() answers the in-depth test round by round from the side, frequency and level shown,
 * and start() builds whichever activity the previous screen asked for. Each test gets a fresh
 * Realm store, the recording permission and a 20 dB room before it runs.
 */
package com.norratix.earbuds.hearclarity.heartest

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.norratix.earbuds.bluetoothlibrary.model.Device
import com.norratix.earbuds.hearclarity.MyApplication
import com.norratix.earbuds.hearclarity.R
import com.norratix.earbuds.hearclarity.idle
import com.norratix.earbuds.hearclarity.activity.MainActivity
import com.norratix.earbuds.hearclarity.custom.CustomSlider
import com.norratix.earbuds.hearclarity.database.HearingTestResultOperator
import com.norratix.earbuds.hearclarity.heartest.model.HearingTestResult
import io.realm.Realm
import io.realm.RealmConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HearingTestTest {

    private val app = RuntimeEnvironment.getApplication() as MyApplication
    private val device = Device("HC-Pro", "00:11:22:33:44:55")
    /** The last tone written to an AudioTrack and how many were written. */
    private var tone = ByteArray(0)
    private var tones = 0
    /**
     * Added in setUp and removed in tearDown, so it lives only as long as one test.
     */
    private val listener = ShadowAudioTrack.OnAudioDataWrittenListener { _, data, _ -> tone = data; tones++ }

    @Before
    fun setUp() {
        // A store of its own, so results saved by other tests don't show.
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().name("test-" + System.nanoTime()).build())
        // RECORD_AUDIO is granted before any screen records from the source that room() sets.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowAudioTrack.addAudioDataListener(listener)
        // The default room of 10 is 20 log10(10) = 20 dB, the level the quick test expects.
        room(10)
    }

    @After
    fun tearDown() = ShadowAudioTrack.removeAudioDataListener(listener)

    @Test
    fun audiometryTabQuickTestAnsweredBySlidersIsSavedAndCharted() {
        app.configDns = "http://127.0.0.1:9/"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // No device is set yet, so the in-depth button only shows a toast and starts nothing.
        main.find<View>(R.id.inDepthTestButton).performClick()
        assertEquals(main.getString(R.string.please_connect_the_device_first), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)

        // Once the home fragment has a device, the quick-test button goes on to the noise screen.
        main.homeFragment.device = device
        main.find<View>(R.id.quickTestButton).performClick()
        val noise = start(shadowOf(main).nextStartedActivity)
        measured(noise)
        assertEquals("20 dB", noise.text(R.id.noise_level))
        assertEquals(noise.getString(R.string.noise_quiet), noise.text(R.id.noise_status))
        noise.find<View>(R.id.next_button).performClick()
        val quick = start(shadowOf(noise).nextStartedActivity) as QuickTestActivity

        // The chart checks below show that slider value v is charted as 5(v + 1) dB: left 1 gives
        // 10 and 19 gives 100, while right 0 gives 5 and 12 gives 65.
        val left = floatArrayOf(1f, 3f, 5f, 7f, 9f, 11f, 19f)
        val right = floatArrayOf(0f, 2f, 4f, 6f, 8f, 10f, 12f)
        // The left ear comes first, and the title must switch sides after its seven sliders are
        // confirmed.
        for ((values, isLeft) in listOf(left to true, right to false)) {
            assertEquals(quick.getString(if (isLeft) R.string.left_ear else R.string.right_ear), quick.text(R.id.test_title_side))
            val sliders = quick.find<LinearLayout>(R.id.slider_container).children<CustomSlider>()
            values.forEachIndexed { i, value ->
                sliders[i].setSliderValue(value)
                // The tone is checked before OK on the last right slider: -22 dBFS is 32767 *
                // 10^(-1.1), about 2603, within 30, with the left channel silent.
                if (!isLeft && i == 6) {
                    // 65 dB HL at 8000 Hz: 65 + 13 RETSPL - 100 = -22 dB full scale, right ear only.
                    assertEquals(32767 * Math.pow(10.0, -22 / 20.0), peak(false), 30.0)
                    assertEquals(0.0, peak(true), 0.0)
                }
                sliders[i].find<View>(R.id.okay_button).performClick()
            }
        }
        // After the fourteenth answer the quick test finishes itself and asks for the chart.
        assertTrue(quick.isFinishing)
        val chart = start(shadowOf(quick).nextStartedActivity)
        assertEquals(listOf(10, 20, 30, 40, 50, 60, 100), thresholds(chart, 1))
        assertEquals(listOf(5, 15, 25, 35, 45, 55, 65), thresholds(chart, 2))
        // The info line of the chart names the kind of test it shows.
        assertTrue(chart.text(R.id.audiogram_info).endsWith(chart.getString(R.string.quick_test)))
    }

    @Test
    fun inDepthTestFromDescriptionMeasuresAgainWhenNoisyAndFindsTheListenersThresholds() {
        val description = start(Intent(app, HearTestDescriptionActivity::class.java)
            .putExtra("key_device_info", device).putExtra("key_app_type", 1))
        description.find<View>(R.id.in_depth_test_button).performClick()
        // A room of 1000, which is 60 dB, is set before the noise screen starts, so the first
        // measurement is noisy.
        room(1000)
        val noise = start(shadowOf(description).nextStartedActivity)
        measured(noise)
        assertEquals("60 dB", noise.text(R.id.noise_level))
        // At 60 dB the next button offers to measure again instead of going on.
        assertEquals(noise.getString(R.string.measure_again), noise.text(R.id.next_button_text))
        // A room of 100, which is 40 dB, is set before measuring again, and at that level the next
        // press reaches the intro.
        room(100)
        noise.find<View>(R.id.next_button).performClick()
        measured(noise)
        assertEquals("40 dB", noise.text(R.id.noise_level))
        noise.find<View>(R.id.next_button).performClick()
        val intro = start(shadowOf(noise).nextStartedActivity) as InDepthDescriptionActivity
        intro.find<View>(R.id.start_button).performClick()
        val test = start(shadowOf(intro).nextStartedActivity) as InDepthTestActivity

        val heardFrom = mapOf(true to listOf(35, 40, 60, 10, 25, 45, 100), false to listOf(15, 20, 30, 50, 65, 70, 80))
        // A listener who counts every beep correctly at or above their threshold and hears nothing
        // below it, so the chart must give back exactly those thresholds.
        runInDepth(test) { isLeft, round, level, beeps -> if (level >= heardFrom[isLeft]!![round]) beeps else 0 }
        val chart = start(shadowOf(test).nextStartedActivity)
        assertEquals(heardFrom[true], thresholds(chart, 1))
        assertEquals(heardFrom[false], thresholds(chart, 2))
    }

    @Test
    fun inDepthThresholdIsHeardTwiceGoingUpWrongCountIsNotHeardAndRepeatReplaysTheSameBeeps() {
        // Started directly, with no device or app-type extras.
        val test = start(Intent(app, InDepthTestActivity::class.java)) as InDepthTestActivity
        val first = beeps(true)
        test.find<View>(R.id.repeat_button).performClick()
        // One tone is written on start and one more by the repeat.
        assertEquals(2, tones)
        assertEquals(first, beeps(true))
        // The first level is 40 dB, where the script below begins.
        assertEquals("40 dB", test.text(R.id.test_title_db))
        // 125 Hz left: heard at 35 going up, missed there on the next way up, heard there again.
        val script = ArrayDeque(listOf(40 to true, 30 to false, 35 to true, 25 to false, 30 to false, 35 to false,
            40 to true, 30 to false, 35 to true))
        // Then the left ear always answers a wrong count (up to the highest level), the right always right.
        runInDepth(test) { isLeft, round, level, beeps ->
            if (isLeft && round == 0) script.removeFirst().let { assertEquals(it.first, level); if (it.second) beeps else 0 }
            else if (isLeft) beeps % 3 + 1 else beeps
        }
        // Every scripted answer for 125 Hz on the left was used at the level it asserted: 10 dB
        // down after a heard answer and 5 dB up after a miss.
        assertTrue(script.isEmpty())
        val chart = start(shadowOf(test).nextStartedActivity)
        // Left shows 35 at 125 Hz and 100 elsewhere, since a wrong count is never taken as heard.
        assertEquals(listOf(35) + List(6) { 100 }, thresholds(chart, 1))
        // The right ear, always answered correctly, charts 5 at every frequency.
        assertEquals(List(7) { 5 }, thresholds(chart, 2))
    }

    @Test
    fun inputWithAnEmptyFieldSavesNothingThenValidInputIsSavedAndCharted() {
        val input = start(Intent(app, HearingInputActivity::class.java).putExtra("key_device_info", device))
        val fields = inputFields(input)
        // Field i gets i * 5, so left k gets 10k and right k gets 10k + 5; index 13, right 8000
        // Hz, is left empty.
        fields.forEachIndexed { i, field -> field.setText(if (i == 13) "" else (i * 5).toString()) }
        input.find<View>(R.id.save_button).performClick()
        // An empty field opens the in-screen info dialog and starts no chart.
        assertEquals(View.VISIBLE, input.find<View>(R.id.info_dialog).visibility)
        assertEquals(input.getString(R.string.hearing_input_empty), input.text(R.id.information_message))
        assertNull(shadowOf(input).nextStartedActivity)

        input.find<View>(R.id.close_btn).performClick()
        fields[13].setText("65")
        // With 65 in field 13 every field is valid, so saving finishes the screen and starts the
        // chart.
        input.find<View>(R.id.save_button).performClick()
        assertTrue(input.isFinishing)
        val chart = start(shadowOf(input).nextStartedActivity)
        assertEquals(List(7) { it * 10 }, thresholds(chart, 1))
        assertEquals(List(7) { it * 10 + 5 }, thresholds(chart, 2))
    }

    @Test
    fun inputOutsideMinus10To120IsRefusedAndTheBoundsAreAccepted() {
        val input = start(Intent(app, HearingInputActivity::class.java))
        val fields = inputFields(input)
        // Index 6 is left 1000 Hz; a bare minus sign gets the same out-of-range message as the
        // numbers past the bounds.
        for (bad in listOf("-11", "121", "-")) {
            fields.forEachIndexed { i, field -> field.setText(if (i == 6) bad else "20") }
            input.find<View>(R.id.save_button).performClick()
            assertEquals(input.getString(R.string.hearing_input_out_of_range, -10, 120), input.text(R.id.information_message))
            assertNull(shadowOf(input).nextStartedActivity)
        }
        // Both bounds are accepted: every left field gets -10 and every right field gets 120.
        fields.forEachIndexed { i, field -> field.setText(if (i % 2 == 0) "-10" else "120") }
        input.find<View>(R.id.save_button).performClick()
        val chart = start(shadowOf(input).nextStartedActivity)
        assertEquals(List(7) { -10 }, thresholds(chart, 1))
        assertEquals(List(7) { 120 }, thresholds(chart, 2))
    }

    @Test
    fun chartSaysNoneThenShowsTheLatestResultByDate() {
        val empty = start(Intent(app, HearingTestResultActivity::class.java))
        assertEquals(View.VISIBLE, empty.find<View>(R.id.no_result_text).visibility)
        assertEquals(View.GONE, empty.find<View>(R.id.audiogram_chart).visibility)

        val operator = HearingTestResultOperator()
        // The newer result (offset 30) is saved before the older one (offset 0), so the chart must
        // choose by timestamp, not by the order of saving.
        for ((timestamp, offset) in listOf(2_000_000_000_000L to 30, 1_000_000_000_000L to 0)) {
            operator.saveTestResult(HearingTestResult().apply {
                this.timestamp = timestamp
                testType = HearingTestResult.TEST_TYPE_IN_DEPTH
                // Left thresholds rise by 1 per frequency and right ones by 10, so the two columns
                // can't be mistaken for each other.
                for (i in 0 until 7) { setThreshold(true, i, offset + i); setThreshold(false, i, offset + 10 * i) }
            })
        }
        val chart = start(Intent(app, HearingTestResultActivity::class.java))
        assertEquals(View.GONE, chart.find<View>(R.id.no_result_text).visibility)
        assertEquals(View.VISIBLE, chart.find<View>(R.id.audiogram_chart).visibility)
        assertEquals(List(7) { 30 + it }, thresholds(chart, 1))
        assertEquals(List(7) { 30 + 10 * it }, thresholds(chart, 2))
        assertTrue(chart.text(R.id.audiogram_info).endsWith(chart.getString(R.string.in_depth_test)))
    }

    @Test
    fun volumeIsHalvedForATestAndRestoredWhenTheAppGoesToTheBackground() {
        // What the system does at process start: the manifest's initializer attaches ProcessLifecycleOwner.
        Robolectric.buildContentProvider(ProcessLifecycleOwnerInitializer::class.java).create()
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Music volume is 12 before the test; the quick test must lower it to 7 and later put 12
        // back.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0)
        val test = Robolectric.buildActivity(QuickTestActivity::class.java).setup()
        idle()
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // Pausing and stopping the only activity sends the process to the background.
        test.pause().stop()
        // ProcessLifecycleOwner reports the background only after a short delay, so the clock
        // moves a full second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        test.destroy()
    }

    /** Answers every round until the test is done; answer gives the count tapped, 0 for not heard. */
    private fun runInDepth(test: Activity, answer: (Boolean, Int, Int, Int) -> Int) {
        // The index is the count answered, 0 for not heard and 1 to 3 for times heard, so answer
        // must return 0 to 3.
        val buttons = intArrayOf(R.id.not_hear_button, R.id.hear_once_button, R.id.hear_twice_button, R.id.hear_three_times_button)
        // Labels as the screen formats them; a label's index is the round passed to answer.
        val frequencies = HearingTestResult.FREQUENCIES.map { test.getString(R.string.frequency_hz, it) }
        while (!test.isFinishing) {
            val continueButton = test.find<View>(R.id.continue_button)
            // While the continue button shows, it is pressed instead of answering, and the loop
            // reads the screen again.
            if (continueButton.visibility == View.VISIBLE) {
                continueButton.performClick()
                continue
            }
            val isLeft = test.text(R.id.test_title_side) == test.getString(R.string.left_ear)
            // The round is -1 when the shown frequency matches no label.
            val round = frequencies.indexOf(test.text(R.id.test_title_frequency))
            // A title of "40 dB", for example, gives 40.
            val level = test.text(R.id.test_title_db).removeSuffix(" dB").toInt()
            test.find<View>(buttons[answer(isLeft, round, level, beeps(isLeft))]).performClick()
        }
    }

    /** The beeps in the last tone, heard in the given ear: sound after at least 2000 silent frames. */
    private fun beeps(isLeft: Boolean): Int {
        var count = 0
        // Starts above 2000 so that the first sound frame opens a beep.
        var silent = 2001
        // Each frame is 4 bytes, a 16-bit left sample and then a 16-bit right one.
        for (frame in 0 until tone.size / 4) {
            if (sample(frame, isLeft) != 0) {
                // A sound frame opens a new beep only after more than 2000 silent frames; shorter
                // gaps stay within the same beep.
                if (silent > 2000) count++
                silent = 0
            } else silent++
        }
        return count
    }

    /**
     * The largest absolute sample of one ear in the last tone, or 0 when that ear was silent.
     */
    private fun peak(isLeft: Boolean) = (0 until tone.size / 4).maxOf { Math.abs(sample(it, isLeft)) }.toDouble()

    private fun sample(frame: Int, isLeft: Boolean): Int {
        // The byte offset of the sample: frame 3 right is (6 + 1) * 2 = 14, so bytes 14 and 15.
        val at = (frame * 2 + if (isLeft) 0 else 1) * 2
        // Little-endian signed 16-bit: the high byte keeps its sign and the low byte is masked to
        // 0..255, so bytes 0x34, 0xFF give -256 or 0x34 = -204.
        return (tone[at + 1].toInt() shl 8) or (tone[at].toInt() and 0xFF)
    }

    /** The microphone hears a constant of this size: 20 log10(size) dB. */
    private fun room(size: Short) = ShadowAudioRecord.setSourceProvider {
        object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offset: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
                // Every read fills the span asked for with size and reports all of it read.
                audioData.fill(size, offset, offset + sizeInShorts)
                return sizeInShorts
            }
        }
    }

    private fun measured(noise: Activity) {
        val button = noise.find<View>(R.id.next_button)
        // A 10 s wall-clock limit; the loop sleeps in real time between idles so that work off the
        // main looper can go on.
        val end = System.currentTimeMillis() + 10_000
        while (!button.isEnabled && System.currentTimeMillis() < end) {
            Thread.sleep(5)
            idle()
        }
        // Fails the test if the measurement never enabled the button in time.
        assertTrue(button.isEnabled)
    }

    /** The chart's table column (1 left, 2 right) of the seven frequencies. */
    private fun thresholds(chart: Activity, column: Int): List<Int> {
        val table = chart.find<LinearLayout>(R.id.result_table)
        // Rows 1 to 7 are the frequencies and row 0 is skipped; a cell that isn't a number fails
        // with NumberFormatException.
        return (1..7).map { ((table.getChildAt(it) as LinearLayout).getChildAt(column) as TextView).text.toString().toInt() }
    }

    /** Left then right of each frequency. */
    private fun inputFields(input: Activity) = listOf(125, 250, 500, 1000, 2000, 4000, 8000).flatMap { hz ->
        listOf("left", "right").map { input.find<EditText>(input.resources.getIdentifier("input_${hz}_$it", "id", input.packageName)) }
    }

    /**
     * Builds the activity named by the intent's component with that same intent, so its extras
     * arrive; a missing component fails on !!.
     */
    private fun start(intent: Intent): Activity {
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className)
            .asSubclass(Activity::class.java), intent).setup().get()
        // One frame, so that work posted during start-up runs before the caller reads the screen.
        idle()
        return activity
    }

    /**
     * Only the direct children of type T, in layout order.
     */
    private inline fun <reified T : View> LinearLayout.children() = (0 until childCount).map { getChildAt(it) }.filterIsInstance<T>()

    private fun Activity.text(id: Int) = find<TextView>(id).text.toString()

    /**
     * !! turns a missing view into a NullPointerException at the lookup.
     */
    private fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!

    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!
}
