/*
 * Fetches a URL over HTTP with one shared OkHttp client, returning either the body text or the
 * path of a file the body was saved to. Both suspend functions build a GET request and check the
 * status. On a non-success code they close the response and return a failure value. An IOException
 * is caught, printed and also turned into a failure value.
 */
package com.norratix.earbuds.hearclarity.fragments

import android.util.Log
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object Downloader {

    private val client = OkHttpClient()

    /**
     * Returns the body as a string, an empty string when the response has no body, and null on a
     * non-success status or an IOException.
     */
    suspend fun downloadJson(url: String): String? {
        return try {
            Log.e("Downloader() json", "url: $url")
            val request = Request.Builder().url(url).build()

            val response = client.newCall(request).execute()
            if (!response.isSuccessful) {
                Log.e("Downloader() json", "url: $url 请求失败: ${response.code}")
                response.close()
                return null
            }
            val json = response.body?.string()
            Log.e("Downloader() json",json?:"")
            json ?: ""
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 下载文件（二进制）并保存到本地路径
     * @param url 下载地址
     * @param filePath 要保存到的本地路径
     * @return 成功返回 filePath，失败返回空字符串
     */
    suspend fun downloadFile(url: String, filePath: String): String {

        return try {
            Log.e("Downloader() file", "url: $url")

            val request = Request.Builder().url(url).build()

            // The blocking execute call is moved onto the IO dispatcher, and so is the file write
            // below, so a caller on the main thread is not held up by either.
            val response = withContext(Dispatchers.IO) { client.newCall(request).execute() }
            if (!response.isSuccessful) {
                Log.e("Downloader() file", "url: $url 请求失败: ${response.code}")
                response.close()
                return ""
            }

            val file = File(filePath)
            withContext(Dispatchers.IO) {
                file.outputStream().use { output ->
                    output.write(response.body?.bytes())
                }
            }

            Log.e("Downloader() file", "文件已保存: $filePath")
            filePath
        } catch (e: IOException) {
            e.printStackTrace()
            ""
        }
    }
}
