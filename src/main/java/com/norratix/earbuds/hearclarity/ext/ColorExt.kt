/*
 * Turns "#RRGGBB" or "#AARRGGBB" strings into Android color ints. Anything it cannot use becomes
 * transparent black.
 */
package com.norratix.earbuds.hearclarity.ext

import android.graphics.Color
import java.util.Locale

// 16进制颜色转换为Color，透明度自己调节（默认在#前面加上100%透明度，6位颜色16进制支持）
fun parseColorNull(colorString: String?, alpha: Int = 100): Int {
    // Percent becomes a two-digit hex alpha: 100 gives 255 = "FF", 10 gives 25 = "19", 30 gives 76
    // = "4C".
    val a = Integer.toHexString(alpha * 255 / 100).uppercase(Locale.ROOT).padStart(2, '0')
    return parseColor(colorString, a)
}

// 16进制颜色转换为Color，透明度自己调节（默认在#前面加上100%透明度，6位颜色16进制支持）
fun parseColor(colorString: String?, alpha: String): Int {
    // Only lengths 7 or 9 pass; null or any other length returns transparent.
    return if ((colorString == null || colorString.length != 7) && (colorString == null || colorString.length != 9)) {
        Color.parseColor("#00000000")
    } else try {
        // A 7-char string gets the alpha inserted after "#"; a 9-char one is parsed as-is, and the
        // alpha argument is ignored.
        if (colorString.length == 7) {
            Color.parseColor(
                "#" + alpha + (colorString.replace(
                    "#",
                    ""
                ))
            )
        } else {
            Color.parseColor(colorString)
        }
    } catch (e: Exception) {
        // Invalid hex digits make Color.parseColor throw, which also falls back to transparent.
        e.printStackTrace()
        Color.parseColor("#00000000")
    }
}
