package com.norratix.earbuds.hearclarity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.norratix.earbuds.hearclarity.databinding.FragmentHomeBinding
import com.norratix.earbuds.hearclarity.dialog.CommonDialog
import com.norratix.earbuds.host.ConfigServer
import com.norratix.earbuds.host.Earbuds
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Runs the main thread's due work and one frame's worth of the clock. */
fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))

/** Runs the main thread until done holds, at most seconds s; the earbuds and the app work on other threads. */
fun waitFor(what: String, seconds: Int = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        idle()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(5)
    }
}

/** Starts the activity that from asked for last, as the system would. */
fun <T : Activity> follow(from: Activity, type: Class<T>): ActivityController<T> {
    val next = shadowOf(from).nextStartedActivity
    if (next == null || type.name != next.component?.className) {
        throw AssertionError("expected ${type.simpleName} to start, got $next")
    }
    return Robolectric.buildActivity(type, next).setup().also { idle() }
}

/** The next activity started for a result that is the named one (or for the named action), passing older ones. */
fun nextForResult(from: Activity, name: String): ShadowActivity.IntentForResult? {
    while (true) {
        val next = shadowOf(from).nextStartedActivityForResult ?: return null
        if (name == next.intent.action || name == next.intent.component?.className) return next
    }
}

/** The message dialog showing now, or null. */
fun dialog(): CommonDialog? = (ShadowDialog.getLatestDialog() as? CommonDialog)?.takeIf { it.isShowing }

/** Picks the file in the OTA screen's "select file" choice, as the system's document picker returns it. */
fun pick(ota: OtaBleActivity, file: File) {
    ota.findViewById<View>(R.id.radioButton_image_from_select_file)!!.performClick()
    val picker = nextForResult(ota, Intent.ACTION_OPEN_DOCUMENT)!!.intent
    shadowOf(ota).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
}

/** A zip of the served images, cut to length bytes when length > 0 (as an interrupted download leaves it). */
fun zip(context: Context, name: String, length: Int, vararg images: String): File {
    val zip = File(context.cacheDir, name)
    ZipOutputStream(zip.outputStream()).use { out ->
        for (image in images) {
            out.putNextEntry(ZipEntry(image))
            out.write(File(ConfigServer.DEFAULT_ROOT, image).readBytes())
        }
    }
    if (length > 0) zip.writeBytes(zip.readBytes().copyOf(length))
    return zip
}

/** Presses a volume button times times, each time waiting until the earbuds hold the volume shown. */
fun pressVolume(home: FragmentHomeBinding, button: View, earbuds: Earbuds, times: Int) {
    repeat(times) {
        button.performClick()
        waitFor("the volume on the earbuds") {
            val volume = earbuds.get(Earbuds.HA, 0x1D)
            volume[0] + 1 == number(home.tvLeftVolume) && volume[1] + 1 == number(home.tvRightVolume)
        }
    }
}

fun number(view: TextView) = view.text.toString().toInt()
