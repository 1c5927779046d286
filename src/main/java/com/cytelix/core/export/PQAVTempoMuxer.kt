/*
 * Muxes edit sources for speed export on its own thread: start() launches the thread, and run()
 * takes the same lock that guards the stored sources. Progress callbacks are written to the log.
 */
package com.cytelix.core.export

import com.blankj.utilcode.util.LogUtils
import com.cytelix.core.entity.EditSource

import java.util.concurrent.locks.ReentrantLock

class PQAVTempoMuxer:Thread(), IMuxer, IMuxer.IExportListener {

    private var mEditSource: EditSource? = null
    /**
     * Guards mEditSource so that sources set from the caller's thread and read in run() pass
     * through the same lock.
     */
    private val mMuxterLock = ReentrantLock()
    private var TAG = this.javaClass.simpleName

    override fun setMuxerSources(sources: EditSource?) {
        this.mMuxterLock.lock()
        this.mEditSource = sources
        this.mMuxterLock.unlock()
    }


    override fun setExportListener(listener: IMuxer.IExportListener?) {

    }

    override fun onStart() {

    }

    override fun onProgress(progress: Int) {
        LogUtils.d(TAG, progress)
    }

    override fun onCompleted(output: String) {

    }

    override fun start() {
        // Thread.start runs run() on a new thread; a second call throws
        // IllegalThreadStateException, so each instance exports once.
        super.start()

    }

    override fun cancel() {
        mMuxterLock.lock()
        mMuxterLock.unlock()
    }

    override fun release() {
        mMuxterLock.lock()
        mMuxterLock.unlock()
    }

    override fun run() {
        super.run()
        mMuxterLock.lock()



        mMuxterLock.unlock()
    }

}
