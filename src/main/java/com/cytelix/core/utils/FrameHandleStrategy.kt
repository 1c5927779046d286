/*
 * Decides, frame by frame, whether to drop a frame or handle it several times so that a stream at
 * curVideoFps is resampled to fixed_fps. The nested Builder sets both rates and precomputes the
 * per-frame duration in milliseconds for each rate. isDropFrameV2 turns the input timestamp and
 * the output position into counts of output frames and compares them against thresholds of ±1.1.
 * The deprecated isDropFrame compares raw timestamps instead. handle computes fixed drop or add
 * intervals into the fields that the getters return.
 */
package com.cytelix.core.utils

/**
 * @Content 两种方案，一种是舍弃关键帧（但因视频编码生成的原因，不一定所有视频均可适配），
 * 另外一种是舍掉非关键帧
 */

class FrameHandleStrategy {


    private var TAG = this::class.java.simpleName

    /**
     * Holds 0, so a result of 0 from isDropFrame or isDropFrameV2 means the frame is dropped.
     */
    var DROP_FRAME = 0
        private set

    /**
     * 原始视频帧率和image2的帧率的差值, 可能为负数
     */
    private var dropFrameOrAddFrame = 0

    /**
     * 是否要丢弃image2的帧数 分两种，一种是舍掉关键帧，另外一种是舍掉非关键帧 舍掉非关键帧稍微好点，
     * 因为舍掉关键帧可能导致画面卡顿
     */
    private var isDraopFrameOrAddFrame = false

    /**
     * 是否需要计算原始视频的舍掉帧的量,当相机帧率大于视频帧率的时候需要
     * 计算，其他情况可以跳过
     */
    var isOriginVideoDropFrame = false
        private set

    var isRepeatCount = false
        private set

    var repeatCount = 0
        private set

    fun getOriginVideoDropFrameInterval(): Int {
        return originVideoDropFrame
    }

    private var
            /**
             * 原始视频的丢帧间隔
             */
            originVideoDropFrame = 0

    fun getDropFrameOrAddFrameInterval(): Int {
        return dropFrameOrAddFrame
    }

    fun isDropFrameOrAddFrame(): Boolean {
        return isDraopFrameOrAddFrame
    }

    /**
     * 当前视频帧率
     */

    private var curVideoFps = 0

    /**
     * 固定帧率，这样相机、生成的视频帧、导出的视频的帧率固定，当实际生成的视频帧的帧率发生变化时，需要丢弃部分视频帧，避免声音的偏移,
     * 固定帧率每次都会变化生成时添加和导出的时候处理，不过我们在代码中假设传入的是固定的帧率，在保存视频的时候
     * 相机获取到的帧率中有多少帧是图片合成用到的，在生成视频的时候(通过ffmpeg命令或者STMediaVideoCompositor)、
     * 生成后（图片转视频后插入声音和WaterMark更改fps）统一丢帧率相机帧-图片帧
     */
    private var fixed_fps = 25

    /**
     * 视频fps支持的最小值
     */
    private var minFrame = 10

    /**
     * 视频fps支持的最大值
     */
    private var maxFrame = 74

    /**
     * 固定帧率使用此类
     */
    class Builder {

        private var curVideoFps: Int = 0
        private var fixed_fps: Int = 25

        /**
         * @param originVideoFps 当前视频帧率
         */
        fun setOriginVideoFps(originVideoFps: Int): Builder {
            this.curVideoFps = originVideoFps
            return this
        }

        fun setFixedFps(fixFps: Int): Builder {
            this.fixed_fps = fixFps
            return this
        }

        /**
         * A zero rate leaves its delta at 0.0 instead of dividing by zero; isDropFrameV2 rejects
         * zero rates before using them.
         */
        fun build(): FrameHandleStrategy {


            val frameHandleStrategy = FrameHandleStrategy()

            frameHandleStrategy.curVideoFps = curVideoFps
            frameHandleStrategy.fixed_fps = fixed_fps
            if (frameHandleStrategy.fixed_fps != 0) {
                frameHandleStrategy.sync_opts_delta = 1000.0 / frameHandleStrategy.fixed_fps.toFloat()
            }
            if (frameHandleStrategy.curVideoFps != 0) {
                frameHandleStrategy.sync_ipts_delta = 1000.0 / frameHandleStrategy.curVideoFps.toFloat()
            }

            return frameHandleStrategy
        }
    }


    ///丢帧专用参数
    private var sync_ipts = 0.0
    /**
     * Milliseconds per frame: ipts for the source rate, opts for the fixed rate; for example, 25
     * fps gives 40.0.
     */
    private var sync_ipts_delta = 0.0
    private var sync_opts = 0.0
    private var sync_opts_delta = 0.0

    /**
     * 需要丢弃帧的极小值
     */
    private var DROP_FRAME_MIN_FACTOR = -1.1f
    /**
     * A frame is used exactly once while the difference stays within -1.1 to 1.1 frames.
     */
    private var DROP_FRAME_MAX_FACTOR = 1.1f


    /**
     * @deprecated this function is deprecated! please see [isDropFrameV2] ...
     * @param ipts 输入帧时间戳
     * @param opts 输出帧时间戳
     */
    @Deprecated("this function is deprecated! please see isDropFrameV2 ... ")
    fun isDropFrame(ipts: Long, opts: Long): Int {


        // The difference vd is taken in raw timestamp units. It drops the frame when vd is below
        // -1.1 and both stamps are non-zero; otherwise it returns round(vd / sync_opts_delta), or
        // 1 if that is zero. For example, a delta of 40 with ipts 1000 and opts 920 returns 2.
        sync_ipts = ipts.toDouble()
        sync_opts = opts.toDouble()

        val vd = sync_ipts - sync_opts
        if (vd < DROP_FRAME_MIN_FACTOR && ipts != 0L && opts != 0L) {

            //比上上次快 丢帧
            return DROP_FRAME
        } else {

            // 超前与丢帧
            val aui_cnt = Math.round(vd / sync_opts_delta)
            if (vd != 0.0 && aui_cnt != 0L) {
                return aui_cnt.toInt()
            }

            return 1
        }
    }

    /**
     * @param sync_ipts_ms 相机传过来的时偏
     * @param sync_opts_ms 上一帧编码成功后开始编码时的时偏
     *
     * 返回 [DROP_FRAME] 表示丢弃此帧，否则返回此帧需要处理的次数
     */
    fun isDropFrameV2(sync_ipts_ms: Long, sync_opts_ms: Long): Int {

        // Both rates must be non-zero, otherwise this throws IllegalArgumentException; a Builder
        // without setOriginVideoFps leaves curVideoFps at 0.
        if (checkFps()) {
            throw IllegalArgumentException(
                "Please check if 0 exists in curVideoFps or fixFps"
            )
        }

        //通过相机当前的时间戳计算新的 sync_ipts
        val new_sync_ipts = sync_ipts_ms / 1000.0
        //原始相机帧率
        val origin_sync_ipts_delta = 1.0 / curVideoFps.toDouble()
        //固定相机帧率
        val fixed_sync_ipts_delta = 1.0 / fixed_fps.toDouble()
        // The output time divided by ms per output frame gives output frames already written;
        // new_sync_ipts / fixed_sync_ipts_delta gives the input's position in output frames.
        val sync_opts = (sync_opts_ms / sync_opts_delta)
        // The min term is the smaller of fixed/cur and fixed/2. With cur 30 and fixed 25 at ipts
        // 1000 ms: 25 − 24 + 0.833 = 1.83 when opts is 960, so 2 is returned. When opts is 1040
        // the result is −0.17, so 1 is returned. When opts is 1120 the result is −2.17, so the
        // frame is dropped.
        val diff_sync_ipts =
            (new_sync_ipts / fixed_sync_ipts_delta) - sync_opts + Math.min(origin_sync_ipts_delta / fixed_sync_ipts_delta, 1.0 / (fixed_sync_ipts_delta * 2))

        var result = 1
        //丢帧
        if (diff_sync_ipts < DROP_FRAME_MIN_FACTOR) {
            result = DROP_FRAME
        } else if (diff_sync_ipts > DROP_FRAME_MAX_FACTOR) {
            // The frame is handled this many times to catch the output up.
            result = Math.round(diff_sync_ipts).toInt()
        }
        return result
    }

    private fun checkFps(): Boolean {
        if (curVideoFps == 0 || fixed_fps == 0) {
            return true
        }
        return false
    }

    /**
     * 是否要丢弃image2的帧数 分两种，一种是舍掉关键帧，另外一种是舍掉非关键帧 舍掉非关键帧稍微好点，
     * 因为舍掉关键帧可能导致画面卡顿
     */
    @Deprecated("this function is deprecated! please see isDropFrame ... ")
    private fun handle() {

        // Both rates must be non-zero, and curVideoFps must lie within minFrame..maxFrame
        // (10..74); otherwise a RuntimeException is thrown.
        if (curVideoFps == 0 || fixed_fps == 0) {
            throw RuntimeException("curVideoFps or fixed_fps Cannot be 0")
        }

        if (curVideoFps < minFrame || curVideoFps > maxFrame) {
            throw RuntimeException(
                "curVideoFps Cannot be lower than " +
                        minFrame
                        + " and Cannot be higher than "
                        + maxFrame
            )
        }

        if (curVideoFps == fixed_fps) {
            return
        } else if (curVideoFps > fixed_fps) {

            // image2视频帧率比期望视频帧率高，舍掉image2的帧数
            dropFrameOrAddFrame = Math.ceil(curVideoFps.toDouble() / (curVideoFps - fixed_fps)).toInt()
            // image2视频帧率比期望视频帧率高，需要舍掉image2的帧数
            isDraopFrameOrAddFrame = dropFrameOrAddFrame > 0

        } else {
            // image2视频帧率比期望视频帧率低，加入image2的帧数
            dropFrameOrAddFrame =
                Math.ceil(curVideoFps.toDouble() / Math.abs(curVideoFps - fixed_fps)).toInt()
            // image2视频帧率比期望视频帧率低，需要加入image2的帧数
            isDraopFrameOrAddFrame = dropFrameOrAddFrame <= 0
        }

        if (isDraopFrameOrAddFrame) {
            // For cur 25 and fixed 15: the interval is ceil(25/10) = 3, and 25/3 = 8 is less than
            // 10, so every 3rd frame is dropped. originVideoDropFrame is then 25/(10−8) = 12.5,
            // truncated to 12.
            if (curVideoFps / dropFrameOrAddFrame < curVideoFps - fixed_fps) {
                // image2视频帧率比期望视频帧率高，而且image2中是隔几帧一个关键帧，比如curVideoFps=25
                // fixed_fps=15时，只能舍掉非关键帧，需要计算原始视频舍掉的帧
                originVideoDropFrame = (curVideoFps.toFloat() / (curVideoFps -
                        fixed_fps - curVideoFps / dropFrameOrAddFrame))
                    .toInt()
                // 每隔originVideoDropFrame帧丢掉一帧
                isOriginVideoDropFrame = originVideoDropFrame > 0
                return
            }
        }

        if (!isDraopFrameOrAddFrame && curVideoFps >= minFrame) {
            originVideoDropFrame =
                Math.floor(curVideoFps.toDouble() / (fixed_fps - curVideoFps -
                        curVideoFps / dropFrameOrAddFrame)).toInt()
            isOriginVideoDropFrame = originVideoDropFrame <= 0
        }
    }


}
