/*
 * Runs plain GET requests, each URL first passed through serverUrl so one JVM property can
 * redirect every call. fetchText reads a whole UTF-8 body and returns null on any failure, and
 * fetchJson parses that body. syncTime only checks for a 200 reply, stores its Date header through
 * ServerClock, sets NetworkErrorDialog.isEnabled from the outcome and retries with a doubling
 * wait. isNetworkAvailable answers from the active network's info.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import com.ixtafen.policy.dialog.NetworkErrorDialog
import org.json.JSONObject
import java.io.BufferedReader
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object PolicyHttpUtil {

  enum class State { CONNECT_ERROR, SERVER_ERROR, OK }

  /**
   * The one setting that points the SDK's server calls at another server: the JVM property
   * `ewpolicy.server` (e.g. `http://127.0.0.1:8089`, see stubs/policyserver) replaces the
   * scheme and host of each fixed URL and keeps its path and query. Unset, URLs stay as they are.
   */
  fun serverUrl(urlStr: String): String {
    // An empty value counts as unset. A trailing slash on the property is dropped because url.path
    // starts with its own slash, and the original URL's port is replaced along with its host.
    val server = System.getProperty("ewpolicy.server")?.takeIf { it.isNotEmpty() } ?: return urlStr
    val url = URL(urlStr)
    return server.trimEnd('/') + url.path + (url.query?.let { "?$it" } ?: "")
  }

  /**
   * 直接以字符串返回 URL 的响应体，失败时返回 null。
   */
  fun fetchText(urlStr: String): String? {
    var connection: HttpURLConnection? = null
    var ins: InputStream? = null
    var isr: InputStreamReader? = null
    var br: BufferedReader? = null
    return try {
      val url = URL(serverUrl(urlStr))
      connection = url.openConnection() as HttpURLConnection
      connection.connectTimeout = 5 * 1000
      connection.doInput = true
      connection.doOutput = false
      connection.requestMethod = "GET"
      // Reading inputStream sends the request, and a status of 400 or above makes it throw, so
      // error replies also come back as null.
      ins = connection.inputStream
      isr = InputStreamReader(ins, "UTF-8")
      br = BufferedReader(isr)
      val sb = StringBuilder()
      val buf = CharArray(1024)
      var len = br.read(buf)
      while (len != -1) {
        sb.append(buf, 0, len)
        len = br.read(buf)
      }
      sb.toString()
    } catch (e: Exception) {
      e.printStackTrace()
      null
    } finally {
      closeAll(ins, isr, br)
      connection?.disconnect()
    }
  }

  /**
   * 以字符串返回 URL 的响应体,并转换成 JSON。
   */
  fun fetchJson(urlStr: String): JSONObject? = fetchText(urlStr)?.let { body ->
    try { JSONObject(body) } catch (e: Exception) { null }
  }

  fun isNetworkAvailable(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        ?: return false
    @Suppress("DEPRECATION")
    val ni = cm.activeNetworkInfo
    @Suppress("DEPRECATION")
    return ni != null && ni.isAvailable
  }

  /**
   * 从服务器获取当前时间的方法。
   */
  fun syncTime(urlStr: String, retry: Int = 1, context: Context? = null): Boolean {
    var connection: HttpURLConnection?
    var time = 10000L
    // Even with retry at 0 or below, the do-while makes one attempt. With retry = 3, the tries are
    // spaced 10 s and then 20 s apart, and there is no wait after the last.
    var r = retry
    do {
      connection = null
      try {
        connection = URL(serverUrl(urlStr)).openConnection() as HttpURLConnection
        connection.connectTimeout = 5 * 1000
        connection.doInput = true
        connection.doOutput = false
        connection.requestMethod = "GET"
        // Any other status falls through to the retry step, the same as an exception.
        if (connection.responseCode == HttpURLConnection.HTTP_OK) {
          NetworkErrorDialog.isEnabled = true
          val serverTime = ServerClock
          // With no Date header, ServerClock.defaultTime() is stored. With no context, nothing is
          // saved, but the call still returns true.
          val date = connection.getHeaderFieldDate("date", serverTime.defaultTime())
          context?.let { serverTime.save(it, date) }
          return true
        }
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        connection?.disconnect()
      }
      r--
      if (r >= 1) {
        // This blocks the calling thread for the whole wait.
        SystemClock.sleep(time)
        time = time shl 1
      }
    } while (r >= 1)
    NetworkErrorDialog.isEnabled = false
    return false
  }

  // Closes in order and stops at the first failure
  private fun closeAll(vararg closeables: Closeable?) {
    try {
      closeables.forEach { c -> c?.close() }
    } catch (e: IOException) { /* ignore */ }
  }

}
