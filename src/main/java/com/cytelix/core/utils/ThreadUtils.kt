/*
 * Routes work either to the main thread, through a Handler on the main Looper, or to the
 * ThreadPoolManager instance, passing task ids through to it.
 */
package com.cytelix.core.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.Future

object ThreadUtils {

    private val mHandler = Handler(Looper.getMainLooper())
    private val mThreadPoolExecutor =
        ThreadPoolManager.getInstance()

    /**
     * 在主线程中执行任务
     *
     */
    fun <T> runMainThread(body: () -> T) {
        // When already on the main thread, the body runs synchronously before this returns;
        // otherwise it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            body.invoke()
        } else {
            mHandler.post { body.invoke() }
        }
    }

    /**
     * 在子线程中执行任务
     *
     */
    fun <T> runChildThread(body: () -> T) {
        mThreadPoolExecutor.addTask(body.hashCode().toString(), Runnable { body.invoke() })
    }

    fun addTask(id: String, runnable: Runnable) {
        mThreadPoolExecutor.addTask(id, runnable)
    }

    fun removeTask(id: String, runnable: Runnable) {
        mThreadPoolExecutor.removeTask(id, runnable)
    }

    fun exitThreadPool(id: String) {
        mThreadPoolExecutor.exitThreadPool(id)
    }

    fun <T> submit(id: String, callable: Callable<T>): Future<T> {
        // Unlike addTask, the id is replaced by its hash code string before it reaches the pool.
        return mThreadPoolExecutor.submit(id.hashCode().toString(), callable)
    }
}
