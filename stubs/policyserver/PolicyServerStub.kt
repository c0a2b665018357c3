package policyserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the policy SDK's servers, which can't be reached from here: the time server
 * (`https://www.apple.com`, read for its Date header), the holiday CDN
 * (`https://files.example/holiday/<yyyy>/<MM>.json`), the token service
 * (`https://sso.example/token`) and the real-name gateway (`https://gateway.example/v2/auth`).
 * One HTTP server on 127.0.0.1 answers all of them by path; the SDK is pointed at it with the JVM
 * property `ewpolicy.server=<baseUrl>` (see PolicyHttpUtil.serverUrl).
 *
 * - any other path: 200 with the server's Date header;
 * - `/holiday/<yyyy>/<MM>.json`: `{"MM-dd": {"holiday": true, "date": "yyyy-MM-dd"}, ...}` for the
 *   days [holidays] gives (by default the fixed-date public holidays 1 Jan, 1–5 May, 1–7 Oct);
 * - POST `/token` (`app_secret`) or `/v2/auth` (`app_id`): `{"code":0,"data":{"access_token":..}}`,
 *   a new token valid while this server runs; 400 without the field;
 * - GET `/v2/auth?cardNo=&realName=` (or `id=&name=`) with `Authorization: Bearer <token>`:
 *   code 0 when the name has 2–30 characters and the ID number is 18 characters whose check
 *   character fits the first 17, else code 1; 401 for an unknown token.
 */
class PolicyServerStub(
    port: Int = 0,
    private val holidays: (year: Int, month: Int) -> List<Int> = { _, month ->
        when (month) { 1 -> listOf(1); 5 -> (1..5).toList(); 10 -> (1..7).toList(); else -> emptyList() }
    }
) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val tokens = ConcurrentHashMap.newKeySet<String>()

    val baseUrl: String get() = "http://${server.address.hostString}:${server.address.port}"

    init {
        server.createContext("/") { send(it, 200, "") }
        server.createContext("/holiday/") { ex ->
            val match = Regex("/holiday/(\\d{4})/(\\d{2})\\.json").matchEntire(ex.requestURI.path)
            if (match == null) {
                send(ex, 404, "")
            } else {
                val (year, month) = match.destructured
                val json = JSONObject()
                for (day in holidays(year.toInt(), month.toInt())) {
                    val key = "%s-%02d".format(month, day)
                    json.put(key, JSONObject().put("holiday", true).put("date", "$year-$key"))
                }
                send(ex, 200, json.toString())
            }
        }
        server.createContext("/token") { issueToken(it, "app_secret") }
        server.createContext("/v2/auth") { ex ->
            if (ex.requestMethod == "POST") issueToken(ex, "app_id") else verify(ex)
        }
    }

    fun start(): PolicyServerStub = apply { server.start() }

    fun stop() = server.stop(0)

    private fun issueToken(ex: HttpExchange, field: String) {
        val body = runCatching { JSONObject(ex.requestBody.readBytes().toString(Charsets.UTF_8)) }.getOrNull()
        if (body?.optString(field).isNullOrEmpty()) {
            send(ex, 400, JSONObject().put("code", 400).put("message", "missing $field").toString())
            return
        }
        val token = UUID.randomUUID().toString()
        tokens.add(token)
        val data = JSONObject().put("access_token", token).put("expires_in", 7200)
        send(ex, 200, JSONObject().put("code", 0).put("data", data).toString())
    }

    private fun verify(ex: HttpExchange) {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        if (token == null || token !in tokens) {
            send(ex, 401, JSONObject().put("code", 401).put("message", "invalid token").toString())
            return
        }
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }.associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val id = query["cardNo"] ?: query["id"] ?: ""
        val name = query["realName"] ?: query["name"] ?: ""
        val match = name.trim().length in 2..30 && checkCharacterFits(id.uppercase())
        val reply = JSONObject().put("code", if (match) 0 else 1)
            .put("message", if (match) "ok" else "name and ID number do not match")
            .put("data", JSONObject().put("match", match))
        send(ex, 200, reply.toString())
    }

    /** ISO 7064 MOD 11-2 over the first 17 digits, as the ID number standard defines it. */
    private fun checkCharacterFits(id: String): Boolean {
        if (!Regex("\\d{17}[\\dX]").matches(id)) return false
        val sum = (0 until 17).sumOf { i -> (id[i] - '0') * ((1 shl (17 - i)) % 11) }
        return "10X98765432"[sum % 11] == id[17]
    }

    private fun send(ex: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        ex.close()
    }
}

/** Runs the stand-in: `PolicyServerStubKt [port]` (default 8089), then start the app with
 *  `-Dewpolicy.server=<printed base URL>`. */
fun main(args: Array<String>) {
    val stub = PolicyServerStub(args.firstOrNull()?.toInt() ?: 8089).start()
    println("policy server stand-in at ${stub.baseUrl}")
}
