/*
 * Stand-in for the app's API server and its OSS object store (hosts under .example, not reachable here):
 * a JDK HttpServer in this process on 127.0.0.1 and a free port. It answers from what Store holds and changes
 * it on posts. The setting "pq.api.base" (system property) points the app's clients at it; see README.
 */
package com.cytelix.stub.apiserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executors

object ApiServer {
    /** The setting read by HttpService.apiUrl: scheme://host:port that replaces the code's API hosts. */
    const val SETTING = "pq.api.base"

    private var server: HttpServer? = null
    private var baseUrl: String = ""
    val routes = Routes()

    /** Starts once (later calls return the same URL), seeds the store and sets [SETTING]. Returns the base URL. */
    @Synchronized
    fun start(): String {
        if (server == null) {
            val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            baseUrl = "http://127.0.0.1:${s.address.port}"
            Store.reset(baseUrl)
            Media.register(routes)
            OssStore.register(routes)
            RequestApiRoutes.register(routes)
            UserApiRoutes.register(routes)
            CreateApiRoutes.register(routes)
            MessageApiRoutes.register(routes)
            DraftApiRoutes.register(routes)
            CommunityApiRoutes.register(routes)
            CommonApiRoutes.register(routes)
            MusicVideoApiRoutes.register(routes)
            s.createContext("/") { ex -> serve(ex) }
            s.executor = Executors.newCachedThreadPool { r -> Thread(r, "api-server").apply { isDaemon = true } }
            s.start()
            OssStore.listen(routes)
            server = s
        }
        System.setProperty(SETTING, baseUrl)
        return baseUrl
    }

    /** Back to the seed data (between tests). */
    fun reset() {
        Store.reset(start())
        OssStore.failingWrites = 0
        H5Activity.current = null
    }

    private fun serve(ex: HttpExchange) {
        val reply = try {
            val uri = ex.requestURI
            val body = ex.requestBody.readBytes()
            val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to (it.value.firstOrNull() ?: "") }
            val isForm = headers["content-type"]?.startsWith("application/x-www-form-urlencoded") == true
            val call = Call(
                ex.requestMethod, uri.path,
                Call.parseForm(uri.rawQuery), if (isForm) Call.parseForm(String(body, Charsets.UTF_8)) else emptyMap(),
                body, headers
            )
            val handler = routes.find(call.path)
            if (handler == null) {
                System.err.println("[api-server] no stand-in for ${call.method} ${call.path}")
                envelope(404, "no stand-in for ${call.path}", null).let { Reply(404, it.contentType, it.body) }
            } else handler(call)
        } catch (e: Throwable) {
            e.printStackTrace()
            envelope(500, e.toString(), null).let { Reply(500, it.contentType, it.body) }
        }
        try {
            ex.responseHeaders.set("Content-Type", reply.contentType)
            reply.headers.forEach { (k, v) -> ex.responseHeaders.set(k, v) }
            val noBody = ex.requestMethod == "HEAD" || reply.status == 204 || reply.status == 304
            ex.sendResponseHeaders(reply.status, if (noBody) -1 else if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
            if (!noBody && reply.body.isNotEmpty()) ex.responseBody.write(reply.body)
        } finally {
            ex.close()
        }
    }
}

/** The placeholder image and the tiny video the seed videos point at: GET /media/<name>, Range honoured. */
object Media {
    private val types = mapOf("png" to "image/png", "mp4" to "video/mp4")

    fun register(r: Routes) {
        r.prefix("/media/") { c ->
            val name = c.path.removePrefix("/media/")
            val bytes = Media::class.java.getResource(name)?.readBytes()
            if (bytes == null || name.contains('/')) Reply(404, "text/plain", "not found".toByteArray())
            else bytesReply(c, bytes, types[name.substringAfterLast('.')] ?: "application/octet-stream")
        }
    }

    /** Whole bytes, or the part a "Range: bytes=a-b" header asks for (players and the video cache ask so). */
    fun bytesReply(c: Call, bytes: ByteArray, type: String): Reply {
        val m = Regex("bytes=(\\d*)-(\\d*)").find(c.headers["range"] ?: "")
            ?: return Reply(200, type, bytes, mapOf("Accept-Ranges" to "bytes"))
        val from = m.groupValues[1].toIntOrNull() ?: 0
        val to = (m.groupValues[2].toIntOrNull() ?: (bytes.size - 1)).coerceAtMost(bytes.size - 1)
        if (from > to) return Reply(416, type, ByteArray(0), mapOf("Content-Range" to "bytes */${bytes.size}"))
        return Reply(206, type, bytes.copyOfRange(from, to + 1),
            mapOf("Accept-Ranges" to "bytes", "Content-Range" to "bytes $from-$to/${bytes.size}"))
    }
}
