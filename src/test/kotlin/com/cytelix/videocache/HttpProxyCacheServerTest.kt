/*
 * Robolectric tests of HttpProxyCacheServer and TotalCountLruDiskUsage. Each proxy test runs
 * against a real local HTTP origin: startOrigin binds it before the test and stopOrigin closes it
 * after. The origin serves one fixed pseudo-random body and counts every request it answers in
 * originHits. The proxy tests read through getProxyUrl and then check both the bytes and that the
 * origin was hit exactly once, so any read that bypassed the cache would break the count. The LRU
 * test uses only plain files in a temporary folder.
 */
package com.cytelix.videocache

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.cytelix.videocache.file.LruDiskUsage
import com.cytelix.videocache.file.TotalCountLruDiskUsage
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpProxyCacheServerTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Seeded, so every run serves the same 300,000 bytes, and the assertions compare against this
     * exact array.
     */
    private val video = Random(7).nextBytes(300_000)
    /**
     * JUnit 4 creates a new test object for each method, so this count starts at 0 in every test.
     */
    private val originHits = AtomicInteger()
    private lateinit var origin: HttpServer
    private lateinit var originUrl: String

    @Before
    fun startOrigin() {
        // Port 0 lets the system pick a free port, so parallel runs don't collide; the URL reads
        // the real port back.
        origin = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        origin.createContext("/v/clip.mp4") { ex ->
            originHits.incrementAndGet()
            // Declaring the full length up front gives a fixed Content-Length response instead of
            // a chunked one.
            ex.sendResponseHeaders(200, video.size.toLong())
            ex.responseBody.use { it.write(video) }
        }
        origin.start()
        originUrl = "http://127.0.0.1:${origin.address.port}/v/clip.mp4"
    }

    @After
    fun stopOrigin() = origin.stop(0)

    /**
     * Returns the status and the whole body. HttpURLConnection throws on a 4xx or 5xx when the
     * body is read, so such a reply fails the test instead of returning its code.
     */
    private fun get(url: String, range: String? = null): Pair<Int, ByteArray> {
        val c = URL(url).openConnection() as HttpURLConnection
        range?.let { c.setRequestProperty("Range", it) }
        return c.responseCode to c.inputStream.use { it.readBytes() }
    }

    @Test
    fun servesTheOriginBytesAndThenRangesFromTheCache() {
        val server = HttpProxyCacheServer.Builder(ApplicationProvider.getApplicationContext())
            .cacheDirectory(tmp.newFolder("cache")).maxCacheFilesCount(50).build()
        try {
            val proxyUrl = server.getProxyUrl(originUrl)
            assertTrue(proxyUrl.startsWith("http://127.0.0.1:"))

            val (code, body) = get(proxyUrl)
            assertEquals(200, code)
            assertArrayEquals(video, body)
            // the proxy completes the cache file just after the last byte goes out
            val end = System.currentTimeMillis() + 2000
            // Polls every 10 ms for up to 2 s, because the first response can finish before the
            // cache file is marked complete.
            while (!server.isCached(originUrl) && System.currentTimeMillis() < end) Thread.sleep(10)
            assertTrue(server.isCached(originUrl))

            // HTTP ranges include both ends, so 1000-1999 is 1000 bytes; copyOfRange excludes its
            // end, so 2000 matches it.
            val (partCode, part) = get(proxyUrl, "bytes=1000-1999")
            assertEquals(206, partCode)
            assertArrayEquals(video.copyOfRange(1000, 2000), part)
            // Two requests but only one origin hit: the ranged read came from the cache file.
            assertEquals(1, originHits.get())
        } finally {
            // Shut down in finally so that a failed assertion doesn't leave the proxy's port and
            // threads running into the next test.
            server.shutdown()
        }
    }

    @Test
    fun preDownloadFillsTheCacheBeforeAnyRequest() {
        val server = HttpProxyCacheServer.Builder(ApplicationProvider.getApplicationContext())
            .cacheDirectory(tmp.newFolder("cache")).build()
        try {
            // The next line reads the cache file as soon as this returns, so the test expects the
            // download to be finished by then.
            server.getClients(originUrl).startPreDownload()
            assertArrayEquals(video, server.getClients(originUrl).cacheFile.readBytes())
            assertArrayEquals(video, get(server.getProxyUrl(originUrl)).second)
            assertEquals(1, originHits.get())
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun touchTrimsTheLeastRecentlyUsedFilesOverTheCount() {
        val dir = tmp.newFolder("lru")
        val usage = TotalCountLruDiskUsage(2)
        val trimmed = mutableListOf<String>()
        usage.setLruDiskUsageListener(object : LruDiskUsage.LruDiskUsageListener {
            override fun onTrim(path: String) {
                trimmed.add(path)
            }
        })
        // Modification times of 1,000,000 ms times i make f1 the oldest and f3 the newest.
        val files = (1..3).map { i ->
            dir.resolve("f$i").apply { writeText("$i"); setLastModified(1_000_000L * i) }
        }
        // The test expects touch to make f1 the most recent. Three files then exceed the limit of
        // two, so the least recently used one left, f2 (mtime 2,000,000), is deleted and reported
        // to onTrim once.
        usage.touch(files[0])
        assertEquals(listOf(files[1].absolutePath), trimmed)
        assertFalse(files[1].exists())
        assertTrue(files[0].exists() && files[2].exists())
    }
}
