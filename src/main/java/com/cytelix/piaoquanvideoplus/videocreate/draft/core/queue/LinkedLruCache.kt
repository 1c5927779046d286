/*
 * Holds draft dispatch tasks in a string-keyed LRU cache and rescues an evicted task whose queue
 * still has messages. On API 21 and above, the limit grows by 10 and the task is put back. On
 * older versions the task is stopped through its remove method instead.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core.queue

import android.os.Build
import android.util.LruCache
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.task.DraftDispatchHandleTask

class LinkedLruCache(size: Int) : LruCache<String, DraftDispatchHandleTask>(size) {
   private var TAG: String = this.javaClass.simpleName
    override fun entryRemoved(
        evicted: Boolean,
        key: String,
        oldValue: DraftDispatchHandleTask?,
        newValue: DraftDispatchHandleTask?
    ) {
        LogUtils.d(TAG, "删除不可用的草稿任务队列 remove:$key oldQueueSize:" + oldValue?.isEmpty() + "  size:" + oldValue?.getQueueSize())
        if (evicted && oldValue?.isRemove == false) {
            if (Build.VERSION.SDK_INT >= 21) {
                // Example with the default entry size of 1: at a limit of 20, the 21st put evicts
                // one entry and leaves 20, so the limit becomes 30 before the task is reinserted.
                this.resize(this.size() + 10)
                put(key, oldValue)
            } else {
                oldValue.remove()
            }
        }
        super.entryRemoved(evicted, key, oldValue, newValue)
    }
}
