/*
 * Runs a loopback HTTP server whose accept loop hands each socket to a pooled thread. That thread
 * parses the request line and Range header, decodes the remote url from the path, and routes it to
 * a per-url cache object: playlists (any url containing ".m3u8") go to an m3u8 object and
 * everything else to a file object. Those objects are kept in two maps for the server's lifetime,
 * so concurrent requests for one url share the same object and its download lock. The static
 * writeHead builds every response head that these objects send.
 */
package com.cytelix.videocache

import android.content.Context
import android.util.Log
import com.cytelix.videocache.file.LruDiskUsage
import com.cytelix.videocache.file.TotalCountLruDiskUsage
import java.io.BufferedInputStream
import java.io.File
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A local HTTP proxy on [PROXY_HOST]: the player asks it for [getProxyUrl] of a remote video, the proxy
 * fetches the origin once, writes it to a cache file and serves the same bytes (with ranges) from there on.
 */
class HttpProxyCacheServer private constructor(
    val cacheRoot: File,
    val diskUsage: LruDiskUsage
) {
    /**
     * Port 0 lets the system pick a free port, which is then read into port. Binding to the
     * loopback address keeps the server reachable only from this device, and at most 8 pending
     * connections are queued.
     */
    private val serverSocket = ServerSocket(0, 8, InetAddress.getByName(PROXY_HOST))
    val port: Int = serverSocket.localPort
    /**
     * Entries are never removed, so each url keeps one client object, and its lock, for as long as
     * the server lives.
     */
    private val clients = ConcurrentHashMap<String, HttpProxyCacheServerClients>()
    private val m3u8Clients = ConcurrentHashMap<String, HttpProxyCacheServerM3u8Clients>()
    /**
     * The threads are daemons so that open requests never keep the process alive.
     */
    private val requestExecutor: ExecutorService = Executors.newCachedThreadPool { r ->
        Thread(r, "video-cache-request").apply { isDaemon = true }
    }

    init {
        cacheRoot.mkdirs()
        // Accepting starts as soon as the constructor finishes, so getProxyUrl is usable right
        // after build().
        Thread({ waitForRequests() }, "video-cache-server").apply { isDaemon = true }.start()
    }

    fun getProxyUrl(url: String): String =
        "http://$PROXY_HOST:$port/" + URLEncoder.encode(url, "UTF-8")

    /**
     * Checks only that the finished cache file exists. It also registers a client object for the
     * url as a side effect.
     */
    fun isCached(url: String): Boolean = getClients(url).cacheFile.exists()

    fun getClients(url: String): HttpProxyCacheServerClients =
        clients.getOrPut(url) { HttpProxyCacheServerClients(url, this) }

    fun getM3u8Clients(url: String): HttpProxyCacheServerM3u8Clients =
        m3u8Clients.getOrPut(url) { HttpProxyCacheServerM3u8Clients(url, this) }

    fun shutdown() {
        try {
            // Closing the socket makes the blocked accept() throw, which ends waitForRequests.
            // shutdownNow then interrupts the request threads.
            serverSocket.close()
        } catch (e: Exception) {
            Log.e(TAG, "shutdown", e)
        }
        requestExecutor.shutdownNow()
    }

    private fun waitForRequests() {
        while (!serverSocket.isClosed) {
            try {
                val socket = serverSocket.accept()
                requestExecutor.submit { processSocket(socket) }
            } catch (e: Exception) {
                // An exception after close is the normal way this loop ends, so it is not logged.
                if (!serverSocket.isClosed) Log.e(TAG, "accept", e)
            }
        }
    }

    private fun processSocket(socket: Socket) {
        try {
            socket.use {
                val input = BufferedInputStream(it.getInputStream())
                // Headers are read up to the blank line. If several Range headers arrive, the last
                // one wins. "Range: bytes=100-" gives rangeStart 100 and rangeEnd -1, and no Range
                // header leaves both at -1.
                val requestLine = readLine(input) ?: return
                var rangeStart = -1L
                var rangeEnd = -1L
                while (true) {
                    val header = readLine(input) ?: break
                    if (header.isEmpty()) break
                    val match = RANGE.find(header)
                    if (match != null) {
                        rangeStart = match.groupValues[1].toLong()
                        rangeEnd = match.groupValues[2].toLongOrNull() ?: -1L
                    }
                }
                // The url is the second token of a request line such as "GET /<encoded-url>
                // HTTP/1.1". A request line without one gets no answer.
                val path = requestLine.split(" ").getOrNull(1)?.removePrefix("/") ?: return
                val url = URLDecoder.decode(path, "UTF-8")
                val out = it.getOutputStream()
                if (url.contains(".m3u8")) {
                    getM3u8Clients(url).processRequest(out)
                } else {
                    getClients(url).processRequest(rangeStart, rangeEnd, out)
                }
                out.flush()
            }
        } catch (e: Exception) {
            Log.e(TAG, "request", e)
        }
    }

    private fun readLine(input: BufferedInputStream): String? {
        val sb = StringBuilder()
        while (true) {
            val c = input.read()
            // EOF with nothing read means the connection ended, so null is returned. Each byte is
            // taken as one char, and a trailing '\r' is trimmed so CRLF and LF lines read alike.
            if (c == -1) return if (sb.isEmpty()) null else sb.toString()
            if (c == '\n'.code) return sb.toString().trimEnd('\r')
            sb.append(c.toChar())
        }
    }

    class Builder(context: Context) {
        /**
         * Defaults: a "video-cache" folder in the external cache dir, or in the internal one when
         * there is no external storage, and a limit of 100 files.
         */
        private var cacheRoot = File(context.externalCacheDir ?: context.cacheDir, "video-cache")
        private var diskUsage: LruDiskUsage = TotalCountLruDiskUsage(DEFAULT_MAX_COUNT)

        fun cacheDirectory(file: File): Builder = apply { cacheRoot = file }

        fun maxCacheFilesCount(count: Int): Builder = apply { diskUsage = TotalCountLruDiskUsage(count) }

        fun build(): HttpProxyCacheServer = HttpProxyCacheServer(cacheRoot, diskUsage)
    }

    companion object {
        const val PROXY_HOST = "127.0.0.1"
        private const val TAG = "HttpProxyCacheServer"
        private const val DEFAULT_MAX_COUNT = 100
        /**
         * Matches a case-insensitive single range with an optional end, e.g. "bytes=0-499" or
         * "bytes=500-". Multi-range requests only match their first range.
         */
        private val RANGE = Regex("(?i)^range:\\s*bytes=(\\d+)-(\\d*)")

        internal fun writeHead(out: OutputStream, status: String, contentType: String, length: Long, extra: String = "") {
            val head = StringBuilder("HTTP/1.1 ").append(status).append("\r\n")
                .append("Content-Type: ").append(contentType).append("\r\n")
                .append("Accept-Ranges: bytes\r\n")
            // A negative length leaves Content-Length out, so the body runs until the connection
            // closes. The extra text must end in "\r\n", and Connection: close means one request
            // per socket.
            if (length >= 0) head.append("Content-Length: ").append(length).append("\r\n")
            head.append(extra).append("Connection: close\r\n\r\n")
            out.write(head.toString().toByteArray())
        }
    }
}
