/*
 * Stand-in for the app's API server (hosts under .example, not reachable here): the request, reply and
 * route table of the in-process server (ApiServer). Each API interface has its own *Routes file.
 */
package com.cytelix.stub.apiserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URLDecoder

/** One request: query and form fields (merged by [str]), the raw body, the headers (lower-case names). */
class Call(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val form: Map<String, String>,
    val body: ByteArray,
    val headers: Map<String, String>
) {
    fun str(name: String): String? = form[name] ?: query[name]
    fun int(name: String, default: Int = 0): Int = str(name)?.toIntOrNull() ?: default
    fun long(name: String, default: Long = 0): Long = str(name)?.toLongOrNull() ?: default

    /** The logged-in user (the common field loginUid that TokenInterceptor adds), 0 when not logged in. */
    val uid: Int get() = int("loginUid")

    /** Who is asking: the user, or the device (machineCode) when not logged in. Keys per-viewer state. */
    val viewer: String get() = if (uid != 0) "u$uid" else "m" + (str("machineCode") ?: "")

    /** A JSON body (@Body requests), or null. */
    val json: JsonElement? by lazy {
        if (body.isEmpty()) null else runCatching { JsonParser.parseString(String(body, Charsets.UTF_8)) }.getOrNull()
    }

    companion object {
        fun parseForm(s: String?): Map<String, String> {
            if (s.isNullOrEmpty()) return emptyMap()
            val m = LinkedHashMap<String, String>()
            for (pair in s.split('&')) {
                if (pair.isEmpty()) continue
                val i = pair.indexOf('=')
                val k = URLDecoder.decode(if (i < 0) pair else pair.substring(0, i), "UTF-8")
                val v = if (i < 0) "" else URLDecoder.decode(pair.substring(i + 1), "UTF-8")
                m.putIfAbsent(k, v)
            }
            return m
        }
    }
}

class Reply(
    val status: Int,
    val contentType: String,
    val body: ByteArray,
    val headers: Map<String, String> = emptyMap()
)

val gson: Gson = GsonBuilder().serializeNulls().create()

/** The app's envelope (module/http/http/CoreResponse): code 0 is ok, data is the bean, extData optional. */
fun envelope(code: Int, msg: String, data: Any?, extData: Any? = null): Reply {
    val o = JsonObject()
    o.addProperty("code", code)
    o.addProperty("msg", msg)
    o.add("data", gson.toJsonTree(data))
    if (extData != null) o.add("extData", gson.toJsonTree(extData))
    return Reply(200, "application/json; charset=utf-8", gson.toJson(o).toByteArray(Charsets.UTF_8))
}

fun ok(data: Any? = null, extData: Any? = null): Reply = envelope(0, "success", data, extData)

/** A business error: the app's converter turns a non-zero code into ApiException(code, msg). */
fun fail(code: Int, msg: String): Reply = envelope(code, msg, null)

typealias Handler = (Call) -> Reply

/**
 * Path -> handler. A path is the full request path, e.g. "/longvideoapi/video/v2/detail" (the code's base URL
 * path + the Retrofit path). [on] answers every method; [prefix] handles all paths under it.
 */
class Routes {
    private val exact = HashMap<String, Handler>()
    private val prefixes = ArrayList<Pair<String, Handler>>()

    @Synchronized
    fun on(path: String, handler: Handler) {
        check(exact.put(path, handler) == null) { "route registered twice: $path" }
    }

    /** The same handler under several paths (an endpoint the code reaches through several base URLs). */
    fun on(paths: List<String>, handler: Handler) = paths.forEach { on(it, handler) }

    @Synchronized
    fun prefix(prefix: String, handler: Handler) {
        prefixes.add(prefix to handler)
    }

    @Synchronized
    fun find(path: String): Handler? =
        exact[path] ?: prefixes.filter { path.startsWith(it.first) }.maxByOrNull { it.first.length }?.second
}

/** Base paths of the code's base URLs (HttpService.createApi callers): handlers use LONG + "video/v2/detail". */
const val LONG = "/longvideoapi/"
const val COMMON = "/commonapi/"
const val ROOT = "/"
