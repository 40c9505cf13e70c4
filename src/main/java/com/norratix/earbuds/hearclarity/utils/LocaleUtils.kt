/*
 * Checks the default locale's language code for Chinese or Japanese, and turns the app's internal
 * files directory into a path string ending in a separator, using a fixed documents path when that
 * directory is null or empty.
 */
package com.norratix.earbuds.hearclarity.utils

import android.content.Context
import java.io.File
import java.util.Locale

object LocaleUtils {
    /**
     * 是否为中文系统
     */
    fun isChineseLocale(): Boolean =
        (Locale.getDefault().language ?: "").startsWith("zh")

    /**
     * 判断是否为日语环境
     */
    fun isJapaneseLocale(): Boolean =
        (Locale.getDefault().language ?: "").startsWith("ja")

    fun getInnerStoragePath(context: Context): String {
        var innerStoragePath = ""
        // If an exception is thrown, this returns whatever was set before it: the empty string, or
        // the path without its trailing separator.
        try {
            val filesDir = context.filesDir
                ?: return "/storage/emulated/0/Documents/com.norratix.earbuds.hearclarity.bast/files/"
            innerStoragePath = filesDir.absolutePath


            if (innerStoragePath.isEmpty()) {
                return "/storage/emulated/0/Documents/com.norratix.earbuds.hearclarity.bast/files/"
            }
            // Adds the separator so callers can append file names directly, e.g. ".../files"
            // becomes ".../files/".
            if (!innerStoragePath.endsWith(File.separator)) {
                innerStoragePath += File.separator
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return innerStoragePath
    }
}
