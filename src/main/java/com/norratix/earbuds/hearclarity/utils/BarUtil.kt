package com.norratix.earbuds.hearclarity.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object BarUtil {
    /**
     * Lets the layout draw under a transparent status bar. isLight asks for dark status bar icons,
     * for use over a light background.
     */
    fun transparentStatusBar(activity: Activity, isLight: Boolean) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (isLight) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.decorView.systemUiVisibility = flags
    }
}
