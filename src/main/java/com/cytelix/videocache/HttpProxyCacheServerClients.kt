/*
 * Manages one remote url's cache entry: a file named by the url's MD5, written through a
 * ".download" temp file and renamed when complete. A ReentrantLock ensures only one download per
 * url. The first request from the start streams the origin to the player while writing the file;
 * every other request waits on the lock for the file and is served from it with ranges. After a
 * rename, the shared LruDiskUsage trims the folder.
 */
package com.cytelix.videocache

import com.cytelix.videocache.file.LruDiskUsage
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.locks.ReentrantLock

/**
 * The cache of one remote url: its file is written once from the origin (by a first request from the
 * start or by [startPreDownload]) and every later request is served from it.
 */
class HttpProxyCacheServerClients(val url: String, private val server: HttpProxyCacheServer) {

    /**
     * For example, ".../clip.mp4?t=1" becomes "<32 hex chars>.mp4", so the same url always maps to
     * the same file.
     */
    val cacheFile: File = File(server.cacheRoot, md5(url) + extension(url))
    /**
     * The temp suffix keeps a file being written out of LruDiskUsage's trimming, and cacheFile
     * only appears once the rename succeeds.
     */
    private val tempFile = File(cacheFile.path + LruDiskUsage.TEMP_POSTFIX)
    private val lock = ReentrantLock()

    /** Fetches the whole video into the cache file unless it is there already. */
    @Throws(IOException::class)
    fun startPreDownload() {
        // Blocks while another thread downloads this url. When that finishes, the file exists and
        // nothing is fetched again.
        lock.lock()
        try {
            if (!cacheFile.exists()) download(null)
        } finally {
            lock.unlock()
        }
    }

    @Throws(IOException::class)
    fun processRequest(rangeStart: Long, rangeEnd: Long, out: OutputStream) {
        // A request from the start is answered while the origin is being written to the cache
        if (!cacheFile.exists() && rangeStart <= 0 && rangeEnd < 0 && lock.tryLock()) {
            try {
                // Checked again under the lock, because another download may have finished between
                // the first check and tryLock.
                if (!cacheFile.exists()) {
                    download(out)
                    return
                }
            } finally {
                lock.unlock()
            }
        }
        // Ranged requests, and start requests that lose the race, wait here until the whole file
        // is cached.
        startPreDownload()
        serveFile(rangeStart, rangeEnd, out)
    }

    private fun serveFile(rangeStart: Long, rangeEnd: Long, out: OutputStream) {
        RandomAccessFile(cacheFile, "r").use { file ->
            val total = file.length()
            // Values are clamped to the file. With total 1000 and "bytes=200-": start 200, end
            // 999, length 800, and the head is "bytes 200-999/1000". A start past the end, e.g.
            // 1500, gives length 0.
            val start = if (rangeStart < 0) 0 else minOf(rangeStart, total)
            val end = if (rangeEnd < 0 || rangeEnd >= total) total - 1 else rangeEnd
            val length = maxOf(0, end - start + 1)
            // Any Range header, including "bytes=0-", gets a 206 answer. Only a request without
            // one gets 200.
            if (rangeStart >= 0) {
                HttpProxyCacheServer.writeHead(out, "206 Partial Content", contentType(), length,
                    "Content-Range: bytes $start-$end/$total\r\n")
            } else {
                HttpProxyCacheServer.writeHead(out, "200 OK", contentType(), length)
            }
            file.seek(start)
            val buffer = ByteArray(BUFFER_SIZE)
            var left = length
            while (left > 0) {
                // Never reads past length, so a bounded range stops exactly at end.
                val read = file.read(buffer, 0, minOf(left, buffer.size.toLong()).toInt())
                if (read == -1) break
                out.write(buffer, 0, read)
                left -= read
            }
        }
    }

    /** Writes the origin to the cache file and, while [client] takes them, the same bytes to [client]. */
    private fun download(client: OutputStream?) {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT
        connection.readTimeout = TIMEOUT
        try {
            val code = connection.responseCode
            if (code !in 200..299) {
                // On a non-2xx answer, a waiting player gets an error head with an empty body, and
                // the exception reaches processSocket's log.
                client?.let { HttpProxyCacheServer.writeHead(it, "$code Error", contentType(), 0) }
                throw IOException("origin answered $code for $url")
            }
            var toClient = client
            toClient?.let {
                // Passes on the origin's type and length. A missing Content-Length gives -1, which
                // writeHead leaves out.
                HttpProxyCacheServer.writeHead(it, "200 OK", connection.contentType ?: contentType(),
                    connection.getHeaderField("Content-Length")?.toLongOrNull() ?: -1L)
            }
            cacheFile.parentFile?.mkdirs()
            connection.inputStream.use { input ->
                FileOutputStream(tempFile).use { fileOut ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        fileOut.write(buffer, 0, read)
                        try {
                            // A failed write to the player only stops the copying to the player.
                            // The file is still finished.
                            toClient?.write(buffer, 0, read)
                        } catch (e: IOException) {
                            // the player went away: the cache is still completed
                            toClient = null
                        }
                    }
                }
            }
            // The rename happens only after the full copy, so a partial file never appears under
            // the cache name. touch then marks it new and trims older files.
            if (!tempFile.renameTo(cacheFile)) throw IOException("can't rename $tempFile")
            server.diskUsage.touch(cacheFile)
        } finally {
            connection.disconnect()
            // After a successful rename there is no temp file left. After a failure, this removes
            // the partial data.
            tempFile.delete()
        }
    }

    private fun contentType(): String = when {
        // Checked by substring in this order, so a url containing both ".mp4" and ".m3u8" gets
        // "video/mp4".
        url.contains(".mp4") -> "video/mp4"
        url.contains(".m3u8") -> "application/vnd.apple.mpegurl"
        url.contains(".ts") -> "video/mp2t"
        else -> "application/octet-stream"
    }

    companion object {
        private const val BUFFER_SIZE = 8 * 1024
        private const val TIMEOUT = 15_000

        private fun md5(text: String): String =
            MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

        private fun extension(url: String): String {
            val path = url.substringBefore('?').substringAfterLast('/')
            val dot = path.lastIndexOf('.')
            // Keeps a suffix of at most four characters after the dot. "a.mp4" gives ".mp4" (5 - 1
            // = 4) and "b.webm" gives ".webm", while "c.longext" gives "" (9 - 1 = 8).
            return if (dot >= 0 && path.length - dot <= 5) path.substring(dot) else ""
        }
    }
}
