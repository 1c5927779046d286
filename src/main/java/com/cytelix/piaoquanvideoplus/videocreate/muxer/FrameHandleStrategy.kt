/*
 * Decides how each frame of a source video at one frame rate maps onto an output with a fixed
 * frame rate: dropped, written once, or written several times. A Builder sets the source and
 * target rates and precomputes the milliseconds per output frame. isDropFrameV2 then compares each
 * input timestamp with the current output timestamp and returns how many output frames that input
 * frame should fill, with 0 meaning drop. The deprecated isDropFrame and handle hold older
 * interval-based logic, and the getters expose the intervals and flags that handle computes.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer

import com.cytelix.piaoquanvideoplus.Constants

/**
 * 处理帧策略
 */
class FrameHandleStrategy {

    private val TAG = this.javaClass.simpleName
    /**
     * Returned when a frame is to be dropped; only this class can set it and it stays 0 here, so
     * callers read a 0 result as drop.
     */
    var DROP_FRAME = 0
    private set

    private var isDraopFrameOrAddFrame = false
    var repeatCount = 0
        private set
    private var curVideoFps = 0
    /**
     * Overwritten by Builder.build; an instance made without the Builder keeps curVideoFps at 0,
     * which makes isDropFrameV2 throw.
     */
    private var fixed_fps = Constants.AVMUXER_FPS
    var isRepeatCount = false
        private set

    var isOriginVideoDropFrame = false
        private set

    // 删除或者增加帧的间隔
    private var dropFrameOrAddFrame = 0

    private var originVideoDropFrame = 0

    private val minFrame = 10 // 10fps

    private val maxFrame = 74


    /**
     * Drift limits in isDropFrameV2, in output-frame units: below -1.1 the input lags the output
     * and the frame is dropped; above 1.1 it leads and the frame is repeated.
     */
    private val DROP_FRAME_MIN_FACTOR = -1.1f
    private val DROP_FRAME_MAX_FACTOR = 1.1f

    private var sync_ipts = 0.0
    private var sync_opts = 0.0
    /**
     * Milliseconds per output frame, set by Builder.build, e.g. 40.0 at 25 fps; used to turn
     * output timestamps into frame indices.
     */
    private var sync_opts_delta = 0.0
    private var sync_ipts_delta = 0.0

    fun getDropFrameOrAddFrameInterval(): Int {
        return dropFrameOrAddFrame
    }

    fun isDropFrameOrAddFrame(): Boolean {
        return isDraopFrameOrAddFrame
    }

    fun getOriginVideoDropFrameInterval(): Int {
        return originVideoDropFrame
    }

    @Deprecated("this function is deprecated! please see isDropFrameV2 ... ")
    fun isDropFrame(ipts: Long, opts: Long): Int {
        var duration = 1
        sync_ipts = ipts.toDouble()
        sync_opts = opts.toDouble()

        var drop = sync_ipts - sync_opts

        // Works in raw milliseconds: output ahead of input by more than 1.1 ms drops the frame
        // unless a timestamp is 0; otherwise the gap is divided by the output frame duration, e.g.
        // 80 ms at 40 ms per frame gives 2, and a zero result becomes 1.
        if (drop < DROP_FRAME_MIN_FACTOR && ipts != 0L && opts != 0L)
            duration = DROP_FRAME
        else {
            duration = Math.round((sync_ipts - sync_opts) / sync_opts_delta).toInt()
            if (sync_ipts - sync_opts == 0.0 || duration == 0) {
                duration = 1
            }
        }

        return duration
    }

    fun isDropFrameV2(sync_ipts_ms: Long, sync_opts_ms: Long): Int {
        if (checkFps()) {
            throw IllegalArgumentException("Please check if 0 exists in curVideoFps or fixFps")
        }
        var duration = 1
        // 输入时间换算成输出帧序号，与输出帧序号的差值再加上半帧左右的补偿
        val sync_ipts = sync_ipts_ms / 1000.0 / (1.0 / fixed_fps)
        // The compensation is min(fixed/cur, fixed/2); at 30 fps in and 25 fps out it is
        // min(0.833, 12.5) = 0.833 frames.
        var drop = sync_ipts - (sync_opts_ms / sync_opts_delta) + Math.min(
            1.0 / (curVideoFps / 1.0 * (1.0 / fixed_fps)),
            1.0 / (1.0 / fixed_fps * 2)
        )
        // Example at 30 to 25 fps with output at 1000 ms (index 25): input 1000 ms gives drift
        // 0.833, so 1 frame; input 1200 ms gives 30 - 25 + 0.833 = 5.833, rounded to 6 repeats; a
        // drift below -1.1 returns DROP_FRAME.
        if (drop < DROP_FRAME_MIN_FACTOR) {
            duration = DROP_FRAME
        } else if (drop > DROP_FRAME_MAX_FACTOR) {
            duration = Math.round(drop).toInt()
        }
        return duration
    }

    private fun checkFps(): Boolean {
        return curVideoFps == 0 || fixed_fps == 0
    }

    @Deprecated("this function is deprecated! please see isDropFrame ... ")
    // 计算删除帧的间隔
    private fun handle() {
        if (curVideoFps == 0 || fixed_fps == 0) {
            throw RuntimeException("curVideoFps or fixed_fps Cannot be 0")
        }
        if (curVideoFps < minFrame || curVideoFps > maxFrame) {
            throw RuntimeException("curVideoFps Cannot be lower than $minFrame and Cannot be higher than $maxFrame")
        }

        if (curVideoFps == fixed_fps) {
            // 不用处理，直接转码
            return
        } else if (curVideoFps > fixed_fps) {
            // Example 30 to 25 fps: ceil(30 / 5) = 6, so one frame in every 6 is dropped; then 30
            // / 6 = 5 is not below 5, so no extra origin interval is set.
            dropFrameOrAddFrame = Math.ceil(curVideoFps.toDouble() / (curVideoFps - fixed_fps)).toInt()
            isDraopFrameOrAddFrame = dropFrameOrAddFrame > 0
        } else {
            dropFrameOrAddFrame = Math.ceil(curVideoFps.toDouble() / Math.abs(curVideoFps - fixed_fps)).toInt()
            isDraopFrameOrAddFrame = dropFrameOrAddFrame <= 0
        }

        if (isDraopFrameOrAddFrame) {
            if (curVideoFps / dropFrameOrAddFrame < curVideoFps - fixed_fps) {
                originVideoDropFrame = (curVideoFps / (curVideoFps - fixed_fps - curVideoFps / dropFrameOrAddFrame).toFloat()).toInt()
                isOriginVideoDropFrame = originVideoDropFrame > 0
                return
            }
        }

        if (!isDraopFrameOrAddFrame) {
            if (curVideoFps >= minFrame) {
                var div= curVideoFps / dropFrameOrAddFrame
                originVideoDropFrame = Math.floor(curVideoFps.toDouble()/(fixed_fps-curVideoFps-div)).toInt()
                isOriginVideoDropFrame = originVideoDropFrame <= 0
            }
        }
    }

    open class Builder {
        private var curVideoFps: Int = 0
        private var fixed_fps: Int = 25
        fun setOriginVideoFps(originVideoFps: Int): Builder {
            curVideoFps = originVideoFps
            return this
        }

        fun setFixedFps(fixFps: Int): Builder {
            fixed_fps = fixFps
            return this
        }

        fun build(): FrameHandleStrategy {
            val frameHandleStrategy = FrameHandleStrategy()

            frameHandleStrategy.curVideoFps = curVideoFps
            frameHandleStrategy.fixed_fps = fixed_fps

            if (frameHandleStrategy.fixed_fps != 0) {
                // A zero rate leaves the matching delta at 0.
                frameHandleStrategy.sync_opts_delta =
                    1000.0 / frameHandleStrategy.fixed_fps.toFloat()
            }
            if (frameHandleStrategy.curVideoFps != 0) {
                frameHandleStrategy.sync_ipts_delta =
                    1000.0 / frameHandleStrategy.curVideoFps.toFloat()
            }
            return frameHandleStrategy
        }
    }
}
