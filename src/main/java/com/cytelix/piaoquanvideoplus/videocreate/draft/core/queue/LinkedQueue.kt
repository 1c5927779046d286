/*
 * A bounded blocking queue whose size reports the capacity, so occupancy has to be derived from
 * remainingCapacity. isRemove means the queue is empty, and taskInProgress counts the queued
 * elements.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core.queue

import com.cytelix.core.utils.LogUtils
import java.util.concurrent.LinkedBlockingQueue

class LinkedQueue<E>(private val queueSize: Int) : LinkedBlockingQueue<E>(queueSize) {

    // 返回的是队列容量，而不是当前元素个数
    override val size: Int
        get() = queueSize

    override fun put(e: E) {
        super.put(e)
        LogUtils.d("LinkedQueue", "size:$size " + remainingCapacity())
    }

    // 阻塞取出一条后，取队列中最新的一条并丢弃其余
    val last: E
        get() {
            var e = take()
            // Example: with A, B and C queued, take returns A, and the loop ends on C after
            // removing B and C. So C is returned, and A and B are dropped.
            val it = this.iterator()
            while (it.hasNext()) {
                e = it.next()
                it.remove()
            }
            return e
        }

    override fun take(): E {
        return super.take()
    }

    val isRemove: Boolean
        get() = size == remainingCapacity()

    fun taskInProgress(): Int = size - remainingCapacity()
}
