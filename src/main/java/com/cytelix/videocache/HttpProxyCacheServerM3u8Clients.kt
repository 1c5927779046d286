/*
 * Caches an HLS playlist through the ordinary client of its own url, then serves it rewritten so
 * each entry line points back at the proxy. The player's segment requests therefore also pass
 * through the cache. processPreDownload walks the same entries and caches them ahead, recursing
 * into nested playlists.
 */
package com.cytelix.videocache

import java.io.IOException
import java.io.OutputStream
import java.net.URL

/**
 * An HLS playlist: cached like any file, served with each segment (or sub-playlist) line pointing
 * back at the proxy, so the segments are cached as well.
 */
class HttpProxyCacheServerM3u8Clients(val url: String, private val server: HttpProxyCacheServer) {

    /**
     * The playlist text itself is cached as a plain file under the playlist's url.
     */
    private val playlist = server.getClients(url)

    /** Caches the playlist and every segment it lists. */
    @Throws(IOException::class)
    fun processPreDownload() {
        playlist.startPreDownload()
        for (entry in entries()) {
            // Entries are dispatched by ".m3u8" in the same way as processSocket routes them.
            if (entry.contains(".m3u8")) server.getM3u8Clients(entry).processPreDownload()
            else server.getClients(entry).startPreDownload()
        }
    }

    @Throws(IOException::class)
    fun processRequest(out: OutputStream) {
        playlist.startPreDownload()
        // Blank lines and lines starting with "#" pass unchanged, including tags that carry their
        // own URI attributes. Every other line is replaced by the proxy url of its absolute form.
        val body = playlist.cacheFile.readLines().joinToString("\n") { line ->
            if (line.isBlank() || line.startsWith("#")) line else server.getProxyUrl(resolve(line))
        }.toByteArray()
        HttpProxyCacheServer.writeHead(out, "200 OK", "application/vnd.apple.mpegurl", body.size.toLong())
        out.write(body)
    }

    private fun entries(): List<String> = playlist.cacheFile.readLines()
        .filter { it.isNotBlank() && !it.startsWith("#") }
        .map { resolve(it.trim()) }

    private fun resolve(line: String): String = URL(URL(url), line.trim()).toString()

}
