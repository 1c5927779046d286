/*
 * Drives a repeating tick on an Android Handler by posting message 4 every delayMs and re-posting
 * it from each delivery. start() posts the first tick, pause() and stop() remove pending ticks,
 * and a start() after pause() goes through resume(). Handler() with no Looper argument binds to
 * the constructing thread's Looper, so the timer must be created on a Looper thread.
 */
package com.cytelix.piaoquanvideoplus.videocreate.record

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import com.cytelix.core.utils.LogUtils

class WaveUpdateTimerutils(val delayMs: Long) : Runnable {

    /**
     * 日志打印的标签。
     */
    private var TAG = this.javaClass.simpleName

    /**
     * 同步锁。
     */
    private val mLock = Object()

    //定义handler
    private var mHandle: Handler

    /**
     * Wall-clock milliseconds, set by start() and pause() and zeroed by stop().
     */
    private var mStartTime = 0L
    private var mPauseTime = 0L
    private var mNextDelayTime: Long = 0L

    //计时器状态
    private var mStatus = 0


    /**
     * mNextDelayTime starts at delayMs so the first resume after a pause has a non-zero fallback.
     */
    init {
        mNextDelayTime = delayMs

        mHandle = object : Handler() {
            @SuppressLint("HandlerLeak")
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                when (msg?.what) {
                    4 -> {
                        LogUtils.d(TAG, "通知更新 $delayMs")
                        // Each delivery schedules the next one, so ticks continue until message 4
                        // is removed.
                        sendEmptyMessageDelayed(4, delayMs)
                    }
                }
            }
        }
    }


    /**
     * 启动计时器
     */
    fun start() {
        mStartTime = System.currentTimeMillis()

        // mStatus starts at 0, which equals STATE_START, so a fresh timer takes the else branch.
        // Any status but pause, including stop or already started, posts a new first tick.
        when (mStatus) {
            STATE_PAUSE -> {

                var nextTime = mPauseTime - mStartTime
                if (mNextDelayTime == 0L) {
                    mNextDelayTime = delayMs
                }

                if ((mPauseTime - mStartTime) >= mNextDelayTime) {
                    nextTime = mNextDelayTime
                }

                mNextDelayTime = nextTime
                resume(mNextDelayTime)
            }
            else -> {
                //新建
                mStatus = STATE_START
                mHandle?.sendEmptyMessageDelayed(4, delayMs)
                LogUtils.d(TAG, "start mStartTime=$mStartTime delayMs=$delayMs")
            }
        }

    }

    /**
     * 暂停计时器
     */
    fun pause() {
        // Removing message 4 breaks the self-re-posting chain, so no further ticks fire until
        // start() posts again.
        mStatus = STATE_PAUSE
        mPauseTime = System.currentTimeMillis()
        //移除消息
        mHandle?.removeMessages(4)
        LogUtils.d(TAG, "pause mPauseTime=$mPauseTime delayMs=$delayMs")
    }

    /**
     * 继续计时器
     */
    private fun resume(delayTime: Long) {
        mStatus = STATE_RESUME
        mHandle?.sendEmptyMessageDelayed(4, delayTime)
        LogUtils.d(TAG, "resume resume=$delayTime delayMs=$delayMs")
    }

    /**
     * 停止计时器
     */
    fun stop() {
        // Status becomes STATE_STOP, so a later start() begins a new tick chain rather than
        // resuming.
        mStatus = STATE_STOP
        mHandle?.removeMessages(4)
        mPauseTime = 0
        mStartTime = 0
        LogUtils.d(TAG, "stop  delayMs=$delayMs")

    }


    override fun run() {

        do {
            synchronized(mLock) {


            }
        } while (true)
    }

    /**
     * STATE_START is 0, the same as mStatus's initial value.
     */
    companion object {

        /**
         * 停止状态
         */
        private val STATE_STOP = 3

        /**
         * 开始状态
         */
        private val STATE_START = 0

        /**
         * 暂停状态
         */
        private val STATE_PAUSE = 1


        /**
         * 继续状态
         */
        private val STATE_RESUME = 2
    }
}
