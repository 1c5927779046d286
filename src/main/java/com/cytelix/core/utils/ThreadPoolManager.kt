package com.cytelix.core.utils

import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * One serial worker a task id: tasks of the same id run in order on one thread, which stops when
 * idle. exitThreadPool drops the id's worker and its queued tasks.
 */
class ThreadPoolManager private constructor() {

    companion object {
        private val instance = ThreadPoolManager()

        @JvmStatic
        fun getInstance(): ThreadPoolManager = instance
    }

    private val pools = HashMap<String, ThreadPoolExecutor>()

    @Synchronized
    private fun pool(id: String): ThreadPoolExecutor = pools.getOrPut(id) {
        ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, LinkedBlockingQueue()) { r ->
            Thread(r, "pool-$id")
        }.apply { allowCoreThreadTimeOut(true) }
    }

    fun addTask(id: String, runnable: Runnable) {
        pool(id).execute(runnable)
    }

    /** Takes the task off its id's queue if it has not started. */
    @Synchronized
    fun removeTask(id: String, runnable: Runnable) {
        pools[id]?.remove(runnable)
    }

    @Synchronized
    fun exitThreadPool(id: String) {
        pools.remove(id)?.shutdownNow()
    }

    fun <T> submit(id: String, callable: Callable<T>): Future<T> = pool(id).submit(callable)
}
