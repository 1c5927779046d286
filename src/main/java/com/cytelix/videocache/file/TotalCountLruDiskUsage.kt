/*
 * Implements the LRU policy by file count alone: accept compares the current count with maxCount
 * and ignores sizes.
 */
package com.cytelix.videocache.file

import java.io.File

/** Keeps at most [maxCount] files in the cache folder. */
class TotalCountLruDiskUsage(private var maxCount: Int) : LruDiskUsage() {

    init {
        // A limit of zero or less is rejected when the instance is created.
        require(maxCount > 0) { "Max count must be positive number!" }
    }

    override fun grow() {
        maxCount++
    }

    /**
     * With a limit of 3 and 5 files, the two oldest are deleted (5 > 3, 4 > 3) and the rest are
     * kept once the count reaches 3.
     */
    override fun accept(file: File, totalSize: Long, totalCount: Int): Boolean = totalCount <= maxCount
}
