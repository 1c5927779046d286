/*
 * Runs each download on its own thread with one shared OkHttpClient. Running calls are kept in
 * tasks, so a key cannot run twice at once. A start is reported to every listener on the caller's
 * thread, and failure or completion on the download thread. Paths of finished files stay in
 * downloaded until release, which cancels everything and deletes the files that every listener
 * agrees to remove.
 */
package com.cytelix.piaoquanvideoplus.videocreate.media

import com.cytelix.piaoquanvideoplus.util.FileUtils
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Downloads net materials (and music) by key and tells the registered listeners.
 * Event types: 1 started, 2 failed, 3 done (path holds the local file).
 */
object MediaMaterialDownloader {

    /**
     * type is 1, 2 or 3. path is set only for 3, and message only for 2.
     */
    data class DownloadPayload(val downloadKey: String, val type: Int, val path: String? = null, val message: String? = null)

    interface DownloadTaskListener {
        fun onDownloadEvent(downloadPayload: DownloadPayload)

        /** Asked on release for each downloaded file: true when this listener no longer needs it. */
        fun isRemove(path: String): Boolean = true
    }

    private val listeners = CopyOnWriteArrayList<DownloadTaskListener>()
    private val tasks = ConcurrentHashMap<String, Call>()
    /**
     * Every finished file path, kept so that release can decide which files to delete.
     */
    private val downloaded = CopyOnWriteArrayList<String>()
    private val client by lazy { OkHttpClient() }

    fun registerObserver(listener: DownloadTaskListener) {
        // A listener that is already present is not added a second time.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun unRegisterObserver(listener: DownloadTaskListener) {
        listeners.remove(listener)
    }

    fun isDownloading(key: String?): Boolean = key != null && tasks.containsKey(key)

    fun startDownload(url: String, key: String) {
        // A key that is already downloading returns at once with no event, and the new url is
        // ignored.
        if (tasks.containsKey(key)) return
        val call = client.newCall(Request.Builder().url(url).build())
        // Stored before the thread starts, so a second call with the same key returns at once.
        tasks[key] = call
        notify(DownloadPayload(key, 1))
        thread {
            try {
                call.execute().use { response ->
                    val body = response.body()
                    if (!response.isSuccessful || body == null) throw IllegalStateException("http ${response.code()}")
                    // The name is the key's hash in hex, then _, then the last url segment without
                    // its query. For ".../b.mp4?x=1" the name ends in "_b.mp4". An existing file
                    // with that name is overwritten.
                    val name = Integer.toHexString(key.hashCode()) + "_" + url.substringAfterLast('/').substringBefore('?')
                    val file = File(FileUtils.getMediaDownloadDir(), name)
                    file.outputStream().use { body.byteStream().copyTo(it) }
                    // The key is removed before the done event, so a listener that checks
                    // isDownloading during the event sees false.
                    tasks.remove(key)
                    downloaded.add(file.absolutePath)
                    notify(DownloadPayload(key, 3, file.absolutePath))
                }
            } catch (e: Exception) {
                // Any exception, including one from a cancelled call, removes the key and sends a
                // failure carrying the exception's message.
                tasks.remove(key)
                notify(DownloadPayload(key, 2, message = e.message))
            }
        }
    }

    fun cancelDownload(key: String?) {
        key ?: return
        // A null or unknown key is ignored; removing the key lets that key start again at once.
        tasks.remove(key)?.cancel()
    }

    /**
     * Sends a failure for the key even when no download is running for it.
     */
    fun notifyDownloadFail(key: String, message: String?) {
        tasks.remove(key)
        notify(DownloadPayload(key, 2, message = message))
    }

    fun release() {
        tasks.values.forEach { it.cancel() }
        tasks.clear()
        // A downloaded file that no listener still needs is deleted.
        downloaded.filter { path -> listeners.all { it.isRemove(path) } }.forEach { File(it).delete() }
        downloaded.clear()
        // Listeners are cleared only after every file has been checked, so they must register
        // again after release.
        listeners.clear()
    }

    private fun notify(payload: DownloadPayload) {
        // Runs on the thread that raised the event, with listeners called in the order they
        // registered.
        listeners.forEach { it.onDownloadEvent(payload) }
    }
}
