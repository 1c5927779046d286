/*
 * A process-wide holder of a single LinkedLruCache limited to 20 tasks; put, get and getQueue all
 * reach that same instance.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core.queue

import com.cytelix.piaoquanvideoplus.videocreate.draft.core.task.DraftDispatchHandleTask

object LinkedLruCacheManager {
    private var mCacheMapQueue: LinkedLruCache = LinkedLruCache(20)

    fun put(k: String, v: DraftDispatchHandleTask) {
        mCacheMapQueue.put(k, v)
    }

    operator fun get(k: String?): DraftDispatchHandleTask? = mCacheMapQueue[k]

    fun getQueue(): LinkedLruCache = mCacheMapQueue
}
