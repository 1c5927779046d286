package com.cytelix.core.utils

import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 按 id 分组的线程池：同一 id 的任务在同一个单线程池里依次执行，线程空闲 30 秒后退出。
 */
class ThreadPoolManager private constructor() {

    private val mPools = ConcurrentHashMap<String, ThreadPoolExecutor>()

    private fun pool(id: String): ThreadPoolExecutor = mPools.getOrPut(id) {
        ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, LinkedBlockingQueue()) { r ->
            Thread(r, "pool-$id").apply { isDaemon = true }
        }.apply { allowCoreThreadTimeOut(true) }
    }

    fun addTask(id: String, runnable: Runnable) {
        pool(id).execute(runnable)
    }

    /**
     * 只移除还在排队、未开始执行的任务
     */
    fun removeTask(id: String, runnable: Runnable) {
        mPools[id]?.remove(runnable)
    }

    fun exitThreadPool(id: String) {
        mPools.remove(id)?.shutdownNow()
    }

    fun <T> submit(id: String, callable: Callable<T>): Future<T> = pool(id).submit(callable)

    companion object {
        private val sInstance by lazy { ThreadPoolManager() }

        @JvmStatic
        fun getInstance(): ThreadPoolManager = sInstance
    }
}
