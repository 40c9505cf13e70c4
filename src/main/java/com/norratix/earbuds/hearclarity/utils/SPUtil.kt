package com.norratix.earbuds.hearclarity.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * Key/value store of the app's own settings (remote config version, cached config JSON and the
 * like). context must be set, by MyApplication, before the first read or write.
 */
object SPUtil {
    private const val FILE_NAME = "sp_data"

    lateinit var context: Context

    private val sp: SharedPreferences
        get() = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun saveString(key: String, value: String) {
        sp.edit().putString(key, value).apply()
    }

    fun getString(key: String, defValue: String): String {
        return sp.getString(key, defValue) ?: defValue
    }

    fun saveInt(key: String, value: Int) {
        sp.edit().putInt(key, value).apply()
    }

    fun getInt(key: String, defValue: Int): Int {
        return sp.getInt(key, defValue)
    }
}
