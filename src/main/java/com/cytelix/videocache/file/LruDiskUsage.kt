/*
 * Trims a cache folder by the last-modified time that touch sets, with subclasses deciding through
 * accept whether the folder is within its limit. A listener hears each deletion.
 */
package com.cytelix.videocache.file

import java.io.File

/**
 * Keeps the files of one cache folder under a limit: each touch marks the file as just used, then the
 * least recently used files of the folder are deleted while the folder is over the limit.
 */
abstract class LruDiskUsage {

    interface LruDiskUsageListener {
        /** Called after the file at [path] was deleted to make room. */
        fun onTrim(path: String)
    }

    private var mListener: LruDiskUsageListener? = null

    fun setLruDiskUsageListener(listener: LruDiskUsageListener?) {
        mListener = listener
    }

    /** Raises the limit by one file's worth, so the next trim keeps one more. */
    abstract fun grow()

    protected abstract fun accept(file: File, totalSize: Long, totalCount: Int): Boolean

    /**
     * Synchronized, so downloads finishing together don't trim the same folder at once.
     */
    @Synchronized
    fun touch(file: File) {
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis())
        }
        val dir = file.parentFile ?: return
        // Sorted oldest first, so the least recently touched files are the first to be considered.
        val files = dir.listFiles { f -> f.isFile && !f.name.endsWith(TEMP_POSTFIX) }?.sortedBy { it.lastModified() } ?: return
        var totalSize = files.sumOf { it.length() }
        var totalCount = files.size
        for (f in files) {
            // accept sees the running totals after earlier deletions. The file just touched is
            // never deleted, even when the folder is over the limit.
            if (accept(f, totalSize, totalCount) || f == file) continue
            val size = f.length()
            // If a delete fails, the totals stay as they were, so the next file is considered
            // instead.
            if (f.delete()) {
                totalSize -= size
                totalCount--
                mListener?.onTrim(f.absolutePath)
            }
        }
    }

    companion object {
        /** Files still being written carry this suffix and are never trimmed. */
        const val TEMP_POSTFIX = ".download"
    }
}
