/*
 * Obtains access tokens and calls the real-name verification endpoints using only
 * HttpURLConnection and org.json. The token methods POST a JSON body through httpPost and take
 * data.access_token from the reply. The verify methods build a query URL, send it through httpGet
 * with the token as a Bearer header, and parse the whole reply as a JSONObject. getAppId and
 * getAppSecret supply credentials, preferring a string resource over manifest meta-data. No state
 * is kept: each request opens, reads and disconnects its own connection, blocks the calling
 * thread, and turns network or parse failures into null.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * RealNameApiClient
 *
 * 极简 HTTP 客户端，封装实名认证相关的 HTTP 请求：
 * - POST  获取授权 Token（app_id / app_secret）
 * - POST  获取 client_credentials 方式的 Token
 * - GET   实名验证接口（Bearer Token）
 *
 * 底层使用 {@link java.net.HttpURLConnection}，无额外依赖。
 */
object RealNameApiClient {

    // ──────────────────────────────────────────────────────────────
    //  Token 获取
    // ──────────────────────────────────────────────────────────────

    /**
     * 以 client_credentials 方式获取 Token（scope 为 alarm）。
     *
     * @return access_token 字符串，失败返回 null。
     */
    fun fetchAccessToken(appId: String): String? {
        val url = "https://sso.example/token"
        val body = JSONObject().apply {
            put("grant_type", "client_credentials")
            put("app_secret", appId)
            put("scope", "alarm")
        }.toString()

        // Returns null when the request fails, the reply is not JSON, or data is missing; a data
        // object without access_token yields an empty string instead, so callers must check for
        // both.
        return httpPost(url, body)
            ?.let { json ->
                try {
                    JSONObject(json).optJSONObject("data")?.optString("access_token", "")
                } catch (_: Exception) {
                    null
                }
            }
    }

    /**
     * 通过 app_id / app_secret 获取授权 Token。
     *
     * @return access_token 字符串，失败返回 null。
     */
    fun fetchAuthToken(appId: String, appSecret: String): String? {
        val url = "https://gateway.example/v2/auth"
        val body = JSONObject().apply {
            put("app_id", appId)
            put("app_secret", appSecret)
            put("lif", "2h")
        }.toString()

        // Parsed the same way as in fetchAccessToken, so an empty string here also means no token
        // was returned.
        return httpPost(url, body)
            ?.let { json ->
                try {
                    JSONObject(json).optJSONObject("data")?.optString("access_token", "")
                } catch (_: Exception) {
                    null
                }
            }
    }

    // ──────────────────────────────────────────────────────────────
    //  AppId / AppSecret 读取
    // ──────────────────────────────────────────────────────────────

    /**
     * 读取 AppId。
     *
     * 依次尝试：
     * - 字符串资源 sdkX_ixtafen_app_id（非空且不为 "dummy" 时采用）
     * - AndroidManifest meta-data 中的 ixtafen_app_id（兜底）
     */
    fun getAppId(context: Context): String? {
        // 优先读取字符串资源
        val appIdResId = context.resources.getIdentifier(
            "sdkX_ixtafen_app_id", "string", context.packageName
        )
        // getIdentifier returns 0 when the app has no such string resource, which skips straight
        // to the meta-data lookup.
        if (appIdResId != 0) {
            val value = context.resources.getString(appIdResId)
            // An empty or "dummy" resource value counts as unset and falls through to the
            // manifest.
            if (value.isNotEmpty() && "dummy" != value) return value
        }
        // 兜底：读取 Manifest meta-data
        val metaData: Bundle? = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData
        // Null when the manifest declares no meta-data at all or lacks this key.
        return metaData?.getString("ixtafen_app_id")
    }

    /**
     * 读取 AppSecret（先字符串资源，后 Manifest meta-data）。
     */
    fun getAppSecret(context: Context): String? {
        // Uses the same resource-then-manifest order and the same empty or "dummy" rule as
        // getAppId.
        val secretResId = context.resources.getIdentifier(
            "sdkX_ixtafen_app_secret", "string", context.packageName
        )
        if (secretResId != 0) {
            val value = context.resources.getString(secretResId)
            if (value.isNotEmpty() && "dummy" != value) return value
        }
        val metaData: Bundle? = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData
        return metaData?.getString("ixtafen_app_secret")
    }

    // ──────────────────────────────────────────────────────────────
    //  实名验证接口
    // ──────────────────────────────────────────────────────────────

    /**
     * 以 cardNo / realName 参数调用实名验证接口。
     *
     * @param url         接口地址
     * @param idCardNo    身份证号
     * @param idCardName  姓名
     * @param token       Bearer Token
     * @return 成功返回解析后的 JSONObject，失败返回 null。
     */
    fun verifyRealName(url: String, idCardNo: String, idCardName: String, token: String): JSONObject? {
        // Each value is URL-encoded as UTF-8 so Chinese characters in the name survive in the
        // query; url must carry no query of its own, since ? is appended directly.
        val requestUrl = StringBuffer(url)
            .append("?cardNo=").append(URLEncoder.encode(idCardNo, "UTF-8"))
            .append("&realName=").append(URLEncoder.encode(idCardName, "UTF-8"))
            .toString()
        // Because httpGet also returns error-response bodies, the result may be a JSON error
        // object; null only means the request failed or the body was not JSON.
        return httpGet(requestUrl, token)
            ?.let {
                try {
                    JSONObject(it)
                } catch (_: Exception) {
                    null
                }
            }
    }

    /**
     * 以 id / name 参数调用身份验证接口。
     */
    fun verifyIdentity(url: String, idCardNo: String, idCardName: String, token: String): JSONObject? {
        // Same as verifyRealName except that the query parameters are named id and name.
        val requestUrl = StringBuffer(url)
            .append("?id=").append(URLEncoder.encode(idCardNo, "UTF-8"))
            .append("&name=").append(URLEncoder.encode(idCardName, "UTF-8"))
            .toString()
        return httpGet(requestUrl, token)
            ?.let {
                try {
                    JSONObject(it)
                } catch (_: Exception) {
                    null
                }
            }
    }

    // ──────────────────────────────────────────────────────────────
    //  底层 HTTP 工具
    // ──────────────────────────────────────────────────────────────

    private fun httpPost(urlStr: String, jsonBody: String): String? {
        // Content-Length must count encoded bytes, not characters: a two-character Chinese name
        // adds six bytes to the body but only two chars to its length.
        val bodyBytes = jsonBody.toByteArray(Charsets.UTF_8)
        var connection: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var reader: InputStreamReader? = null
        var bufReader: BufferedReader? = null
        return try {
            connection = (URL(PolicyHttpUtil.serverUrl(urlStr)).openConnection() as HttpURLConnection).apply {
                connectTimeout = 5_000
                doInput = true
                doOutput = true
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Content-Length", bodyBytes.size.toString())
            }
            // Writing the body sends the request; reading responseCode then waits for the reply
            // status.
            connection.outputStream.write(bodyBytes)
            // Any status other than 200, including other 2xx codes, skips the body and returns
            // null.
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.inputStream
                reader = InputStreamReader(inputStream, "UTF-8")
                bufReader = BufferedReader(reader)
                val sb = StringBuilder()
                val buf = CharArray(1024)
                var len: Int
                // appendRange copies only the len characters just read, so a short final read does
                // not repeat leftover characters from the previous chunk.
                while (bufReader.read(buf).also { len = it } != -1) sb.appendRange(buf, 0, len)
                sb.toString()
            } else null
        } catch (e: Exception) {
            // Timeouts, malformed URLs and I/O errors are printed and turned into null.
            e.printStackTrace()
            null
        } finally {
            // Streams are closed even when reading failed; a close error is ignored and the
            // connection is still disconnected.
            try {
                inputStream?.close()
                reader?.close()
                bufReader?.close()
            } catch (_: IOException) {
            }
            connection?.disconnect()
        }
    }

    private fun httpGet(urlStr: String, token: String): String? {
        var connection: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var reader: InputStreamReader? = null
        var bufReader: BufferedReader? = null
        return try {
            connection = (URL(PolicyHttpUtil.serverUrl(urlStr)).openConnection() as HttpURLConnection).apply {
                connectTimeout = 5_000
                doInput = true
                doOutput = false
                requestMethod = "GET"
                // No body is written, hence doOutput is false; only the Bearer header carries the
                // credential.
                setRequestProperty("Authorization", "Bearer $token")
            }
            // Unlike httpPost, a non-200 reply is still read from the error stream, so the caller
            // receives the server's error body.
            inputStream = if (connection.responseCode == HttpURLConnection.HTTP_OK)
                connection.inputStream
            else
                connection.errorStream
            reader = InputStreamReader(inputStream, "UTF-8")
            bufReader = BufferedReader(reader)
            val sb = StringBuilder()
            val buf = CharArray(1024)
            var len: Int
            while (bufReader.read(buf).also { len = it } != -1) sb.appendRange(buf, 0, len)
            sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            try {
                inputStream?.close()
                reader?.close()
                bufReader?.close()
            } catch (_: IOException) {
            }
            connection?.disconnect()
        }
    }
}
