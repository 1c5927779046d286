/*
 * Decodes one clip's video track on a worker thread and hands each frame to a listener as I420
 * bytes. main() first calls doStart(), which opens a VideoExtractor on item.path and starts a
 * MediaCodec decoder with no output surface. It then loops, feeding input with putBufferToDecoder
 * and draining output buffers. Frames are converted, rotated and downscaled, then sent through
 * onDecodeData until end of stream, the clip end time or an error, after which threadRelease()
 * runs. The control methods stop, pause, resume, release and seekTo steer that loop only through
 * mStatus and mSeekStartTime, and use mLock to wake a paused loop.
 */
package com.cytelix.core.player.task

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Build
import com.cytelix.core.jni.YuvJni
import com.cytelix.core.player.DecodeData
import com.cytelix.core.player.MediaType
import com.cytelix.core.player.extractor.VideoExtractor
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.VideoUitls
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Arrays

/**
 * 视频解码线程
 */
class VideoDecodeThread(
    var item: MediaClipItem
) : BaseDecodeThread() {
    /**
     * Gates only the log calls wrapped in if (DEBUG); the unwrapped LogUtils calls in main run on
     * every frame regardless.
     */
    private var DEBUG = false
    /**
     * Monitor the paused loop waits on; stop, release, resume and seekTo change state while
     * holding it and then call notifyAll.
     */
    private val mLock = Object()

    /**
     * 默认输出大小
     */
    val DEFAULT_CONFIG_WIDTH = 1280
    val DEFAULT_CONFIG_HEIGHT = 720

    /**
     * 实际输出大小
     */
    protected var alignWidth = 0
    /**
     * Assigned in this class only by fixYuv, and both start at 0, which fixYuv treats as not yet
     * known. They are also the size reported through onDecodeStart when the decoder's output
     * format changes.
     */
    protected var alignHeight = 0
    /**
     * Overwritten by every converted frame and by fixYuv, so after a frame they hold that frame's
     * final size, after rotation and scaling, rather than the defaults.
     */
    protected var height: Int = DEFAULT_CONFIG_HEIGHT
    protected var width: Int = DEFAULT_CONFIG_WIDTH
    private var stride = 0
    private var sliceHeight = 0

    private var colorFormat: Int = 0

    /* 取输出缓冲的超时时间（微秒） */
    val TIME_OUT = 1000L

    private var mime: String? = null

    //解码器
    private var mVideoCodec: MediaCodec? = null

    private var mVideoExtractor: VideoExtractor? = null
    private var mFormat: MediaFormat? = null
    /**
     * Replaced in doStart by the value VideoUitls reports for the file, or by 25 if that lookup
     * throws; it is copied into every DecodeData.
     */
    var fps = 26

    /**
     * Opens the extractor and copies the clip bounds from item. A start of 0 or less leaves
     * mSeekStartTime untouched; a positive start is scaled by 1000, so 1500 becomes 1500000, and
     * main seeks there before decoding.
     */
    private fun initData(path: String) {
        mVideoExtractor = VideoExtractor()
        mVideoExtractor?.setDataSource(path)
        mFormat = mVideoExtractor?.getFormat()
        LogUtils.e(TAG, "setDataSource=$path")
        mClipStartTime = item.startTime
        mClipEndTime = item.endTime
        if (mClipStartTime > 0) {
            mSeekStartTime = mClipStartTime * 1000
        }
    }

    /**
     * 线程开始前做准备
     */
    private fun doStart(): Boolean {
        if (DEBUG) {
            LogUtils.d(TAG, "------start----")
        }
        try {
            //先释放
            threadRelease()
            // Releasing first drops any codec or extractor left from an earlier run, so a repeated
            // doStart does not hold two decoders. With a null path, initData is skipped and
            // mFormat keeps its previous value.
            item.path?.let { initData(it) }
            mStatus = 3
            // Falls back to AVC when the extracted format carries no MIME key, so a decoder is
            // still created for streams that omit it.
            var mime = "video/avc"
            if (mFormat?.containsKey(MediaFormat.KEY_MIME) == true) {
                mFormat?.getString(MediaFormat.KEY_MIME)?.let { mime = it }
            }
            // The decoder is configured from the extractor's own format with a semi-planar colour
            // request and a null surface. Decoded frames therefore stay in output buffers and
            // images that main reads back, instead of being rendered.
            val decoder = MediaCodec.createDecoderByType(mime)
            mVideoCodec = decoder

            //播放格式 YUV420SemiPlanar
            mFormat?.setInteger(
                MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
            )
            //初始化
            decoder.configure(mFormat, null, null, 0)
            if (DEBUG) {
                LogUtils.e(TAG, "------item start---- $item mFormat=${mFormat}")
            }

            //保存
            decoder.start()
            mVideoCodec = decoder
            // The frame-rate lookup is wrapped separately so a failure there does not fail an
            // already started decoder.
            try {
                fps = VideoUitls.getVideoFps(item.path)
            } catch (e: Throwable) {
                e.printStackTrace()
                fps = 25
            }
            LogUtils.e(TAG, "------start----mime=$mime fps=$fps ")
            return true
        } catch (e: Exception) {
            if (DEBUG) {
                LogUtils.e(TAG, "------item error---- $item mFormat=${mFormat} error:${e.message}")
            }
            //失败出错
            mStatus = 4
            // Status was set to 4 just above, so threadRelease only stops the extractor before
            // releasing the codec. The listener gets the error, doStart returns false, and main
            // returns before entering its loop.
            threadRelease()
            e.printStackTrace()
            mListener?.onDecodeError(MediaType.VIDEO, e)

        }
        if (DEBUG) {
            LogUtils.d(TAG, "------start end----")
        }
        return false
    }

    /**
     * 线程强制停止
     */
    override fun stop() {
        if (DEBUG) {
            LogUtils.d(TAG, "------stop----")
        }
        // Wakes a paused loop too, so it sees status 1 and exits.
        synchronized(mLock) {
            mStatus = 1
            mLock.notifyAll()
        }
    }

    /**
     * Runs at the start of doStart, on doStart failure and after main's loop ends. Both references
     * are null afterwards, so a second call does nothing to the codec.
     */
    private fun threadRelease() {
        try {
            // Status 4 skips codec stop() and only stops the extractor. The finally block always
            // releases the codec and drops both references.
            if (mStatus != 4) {
                try {
                    if (DEBUG) {
                        LogUtils.d(TAG, "notifyAll")
                    }
                    if (DEBUG) {
                        LogUtils.d(TAG, "stop")

                    }
                    mVideoCodec?.stop()
                    mVideoExtractor?.stop()
                    if (DEBUG) {
                        LogUtils.d(TAG, "stop ok")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A failure while stopping is reported as a decode error, but the finally
                    // block still releases the codec.
                    mListener?.onDecodeError(MediaType.VIDEO, e)
                }
            } else {
                try {
                    mVideoExtractor?.stop()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } finally {
            mVideoCodec?.release()
            mVideoCodec = null
            mVideoExtractor = null
            if (DEBUG) {
                LogUtils.d(TAG, "release ok")
            }
        }
    }

    /**
     * 线程释放
     */
    override fun release() {
        if (DEBUG) {
            LogUtils.d(TAG, "release in")
        }
        // Flags the exit and wakes a paused loop. The loop in main notices status 4 and does the
        // teardown on the decode thread.
        synchronized(mLock) {
            mStatus = 4
            mLock.notifyAll()
        }

    }

    override fun start() {

    }

    override fun seekTo(ms: Long) {
        if (DEBUG) {
            LogUtils.d(TAG, "------seekTo--$ms--")
        }
        // Holding the lock keeps the extractor seek and the new seek target together relative to
        // the loop's wait. The notify wakes a paused loop, which then runs one decode pass before
        // it sees status 2 again and waits.
        synchronized(mLock) {
            mSeekStartTime = ms
            mVideoExtractor?.seekTo(ms, 0)
            mLock.notifyAll()
        }
    }

    /**
     * 线程暂停
     */
    override fun pause() {
        if (DEBUG) {
            LogUtils.d(TAG, "------pause----")
        }
        // Only sets the status, without the lock; the loop notices it at the top of its next pass
        // and waits on mLock until stop, release, resume or seekTo notifies.
        mStatus = 2

    }

    /**
     * 线程恢复
     */
    override fun resume() {
        if (DEBUG) {
            LogUtils.d(TAG, "------resume----")
        }
        synchronized(mLock) {
            // Status 5 matches none of the loop's checks, so after the wake-up decoding just
            // continues.
            mStatus = 5
            mLock.notifyAll()
        }
    }

    /**
     * 线程运行中
     */
    override fun main() {
        // If start-up fails, no release callback is sent from here; the error was already reported
        // inside doStart.
        if (!doStart()) {
            if (DEBUG) {
                LogUtils.d(TAG, "解码状态 开启失败")
            }
            return
        }
        val info = MediaCodec.BufferInfo()
        //拿到数组，可以循环复用
        val decodeInputBuffers = mVideoCodec?.inputBuffers as Array<ByteBuffer>
        //是否到了文件尾
        var isVideoEOS = false
        //输出Buffer index
        var outputIndex: Int

        if (DEBUG) {
            LogUtils.d(TAG, "解码状态 start=$item seekTO=$mSeekStartTime")
        }
        // Uses the same seekTo the controller calls, so the extractor is positioned at the clip
        // start before the first input is queued.
        if (mSeekStartTime > 0) {
            //跳到指定时间点
            this@VideoDecodeThread.seekTo(mSeekStartTime)
        }
        mDecodeStatus = 2

        // Only status 2 (wait) and status 1 or 4 (exit) change the flow inside this loop.
        loop@ while (mStatus != 4) {
            // After a wait returns, status 2 is not checked again inside this block, so a single
            // notify always lets one full pass run. An interrupted wait is treated like a stop
            // request.
            val shouldExit = synchronized(mLock) {
                if (DEBUG) {
                    LogUtils.d(TAG, "run------------>in")
                }
                if (mStatus == 2) {
                    try {
                        if (DEBUG) {
                            LogUtils.d(TAG, "解码参数 pause")
                        }
                        mLock.wait()
                        if (DEBUG) {
                            LogUtils.d(TAG, "解码参数 wait next")
                        }
                    } catch (e: Throwable) {
                        if (DEBUG) {
                            LogUtils.e(TAG, e.message ?: "")
                        }
                        return@synchronized true
                    }
                }
                if (mStatus == 4 || mStatus == 1) {
                    if (DEBUG) {
                        LogUtils.d(TAG, "退出解码线程---------------------------------")
                    }
                    return@synchronized true
                }
                false
            }
            if (shouldExit) {
                break
            }
            // Guards the later non-null assertions; the loop also ends if the codec reference has
            // been dropped.
            if (mVideoCodec == null) {
                break
            }

            // Start time of this pass, used only for the decode-time log once a frame is ready.
            val start = System.currentTimeMillis()

            if (DEBUG) {
                LogUtils.d(TAG, "解码参数=" + this.item + " seekTO=$mSeekStartTime")
            }
            //送入待解码数据
            if (!isVideoEOS) {

                // Input stops being fed once putBufferToDecoder has returned true, but output
                // keeps being drained until the end-of-stream flag or another exit appears.
                try {
                    isVideoEOS = putBufferToDecoder(
                        mVideoCodec!!,
                        mVideoExtractor,
                        decodeInputBuffers
                    )

                } catch (e: Throwable) {
                    e.message?.let {
                        LogUtils.e(TAG, it)
                    }
                    break
                }

            }

            try {
                // Waits at most TIME_OUT microseconds; a negative result is one of the INFO_ codes
                // handled below.
                outputIndex = mVideoCodec!!.dequeueOutputBuffer(info, TIME_OUT)
            } catch (e: Throwable) {
                e.message?.let {
                    LogUtils.e(TAG, it)
                }
                break
            }

            if (DEBUG) {
                LogUtils.i(TAG, "outputIndex is $outputIndex mPreOutputIndex=$mPreOutputCount")
            }
            /*连续未取到输出超过1000次则结束解码*/
            if (mPreOutputCount <= 1000) {
                if (outputIndex < 0) {
                    mPreOutputCount++
                }
            } else {
                mDecodeStatus = 0
                mListener?.onDecodeComplete(
                    MediaType.VIDEO
                )
                LogUtils.d(TAG, "视频时间戳 强制退出")
                break
            }
            // The three INFO_ codes only log or notify; any other value is a buffer index and
            // enters the drain loop.
            when (outputIndex) {
                MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                    if (DEBUG) {
                        LogUtils.v(TAG, "output buffers changed")
                    }

                }

                MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    if (DEBUG) {
                        LogUtils.v(TAG, "format changed")

                    }

                    // Carries no pixel data, only alignWidth and alignHeight, which are still 0
                    // unless fixYuv has run.
                    mListener?.onDecodeStart(
                        DecodeData(
                            MediaType.VIDEO, null, 0, 0, alignWidth, alignHeight, 0, 0, 0, 0L, 0, null
                        )
                    )

                }
                // A timeout simply ends this pass; the outer loop feeds more input and asks again.
                MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    if (DEBUG) {
                        LogUtils.v(TAG, "超时")
                    }


                }
                else -> {
                    if (DEBUG) {
                        LogUtils.d(
                            TAG,
                            "视频时间戳=${info.presentationTimeUs} seekTime=${mSeekStartTime} item=${this.item} isEndOf=${info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0} isVideoEOS=$isVideoEOS outputIndex=$outputIndex mPreOutputIndex=$mPreOutputCount"
                        )
                    }
                    // Drains every buffer that is ready now, dequeuing again at the bottom. The
                    // loop ends when a dequeue returns a negative code, which is then dropped
                    // rather than handled by the when above.
                    while (outputIndex >= 0) {
                        mPreOutputCount = 0
                        if (mStatus == 4) {
                            if (DEBUG) {
                                LogUtils.d(
                                    TAG,
                                    "退出解码线程---------------------------------"
                                )
                            }
                            break@loop
                        }

                        // Buffers before the seek point are released unrendered and skipped, so
                        // after a seek to a later time the listener's first frame is the first one
                        // isToSeekPoint accepts.
                        if (!isToSeekPoint(info.presentationTimeUs)) {
                            mVideoCodec!!.releaseOutputBuffer(outputIndex, false)
                            outputIndex = mVideoCodec!!.dequeueOutputBuffer(info, TIME_OUT)
                            continue
                        }


                        val b = System.currentTimeMillis()
                        LogUtils.e(TAG, "解码耗时=${b - start}")
                        // Below Lollipop the deprecated buffer array is indexed instead. Both
                        // colour branches below still call getOutputImage, which exists only from
                        // Lollipop.
                        val outputBuffer: ByteBuffer? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            mVideoCodec!!.getOutputBuffer(outputIndex)
                        } else {
                            mVideoCodec!!.outputBuffers[outputIndex]
                        }

                        // The end-of-stream check comes before the end-time check, so a flagged
                        // buffer finishes decoding even if its timestamp is earlier than
                        // mClipEndTime.
                        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                            mDecodeStatus = 0
                            if (DEBUG) {
                                LogUtils.d(TAG, "解码状态 读取到尾包")
                            }
                            mListener?.onDecodeComplete(
                                MediaType.VIDEO
                            )
                            break@loop
                        }
                        // Compares milliseconds: a pts of 5000000 µs gives 5000, which ends the
                        // clip when mClipEndTime is 5000 or less. That frame is released, not
                        // delivered.
                        if (info.presentationTimeUs / 1000 >= mClipEndTime) {
                            mVideoCodec!!.releaseOutputBuffer(
                                outputIndex,
                                false
                            )
                            mDecodeStatus = 0
                            mListener?.onDecodeComplete(
                                MediaType.VIDEO
                            )
                            if (DEBUG) {
                                LogUtils.d(
                                    TAG,
                                    "解码状态 解码完成 达到结束点 curPts=${info.presentationTimeUs / 1000} mClipEndTime=${mClipEndTime}"
                                )
                            }
                            break@loop
                        }
                        if (outputBuffer != null) {
                            try {
                                var yuvData: ByteArray? = null
                                val outputFormat = mVideoCodec!!.outputFormat
                                // The colour format is read from the current output format on
                                // every frame, not from the semi-planar value requested in
                                // doStart.
                                val inChrFormat = outputFormat.getInteger("color-format")

                                when (inChrFormat) {
                                    // For these formats yuvData stays null, so the listener
                                    // receives a null array of length 0. Width and height are left
                                    // from the previous frame or the defaults.
                                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar,
                                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible,
                                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV422Flexible,
                                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV411Planar,
                                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV411PackedPlanar,
                                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar -> {
                                        // 这些格式不做转换
                                    }
                                    // Planar output: the frame image is copied into a byte array,
                                    // then rotated and scaled the same way as the semi-planar
                                    // branch, but without the NV21 conversion step.
                                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar -> {
                                        try {
                                            val videoInfo = VideoUitls.getVideoInfo(item.path)
                                            LogUtils.d(
                                                TAG,
                                                "COLOR_FormatYUV420SemiPlanar----------------${Thread.currentThread()} rotation=${videoInfo.rotation} " +
                                                        "MediaFormat.KEY_WIDTH)=${outputFormat.getInteger("height")} ${outputFormat}.getInteger(MediaFormat.KEY_HEIGHT)=${outputFormat.getInteger(
                                                            "height"
                                                        )}"
                                            )

                                            // The image is taken by index from the codec;
                                            // getDataFromImage receives the decoder's reported
                                            // width and height, not the cropped or aligned size.
                                            val image = mVideoCodec?.getOutputImage(outputIndex)
                                            yuvData = YuvJni.getDataFromImage(
                                                image!!,
                                                1,
                                                outputFormat.getInteger("width"),
                                                outputFormat.getInteger("height")
                                            )
                                            height =
                                                outputFormat.getInteger(
                                                    "height"
                                                )
                                            width =
                                                outputFormat.getInteger(
                                                    "width"
                                                )

                                            // Rotation is read from the file's metadata on every
                                            // frame. A non-empty value other than "0" is rotated
                                            // into a zeroed copy of the same size, and the output
                                            // format's width and height are swapped, so a 90
                                            // rotation turns 1280x720 into 720x1280.
                                            if (videoInfo.rotation.isNotEmpty() && videoInfo.rotation != "0") {
                                                val iyuv = yuvData?.clone()
                                                Arrays.fill(iyuv, 0)

                                                YuvJni.yuvRotateI420(
                                                    yuvData,
                                                    width,
                                                    height,
                                                    iyuv,
                                                    Integer.parseInt(videoInfo.rotation)
                                                )
                                                Arrays.fill(yuvData, 0)
                                                yuvData = iyuv

                                                width = outputFormat.getInteger("height")
                                                height = outputFormat.getInteger("width")
                                            }

                                            // Frames at or above this area are halved after each
                                            // side is rounded down to a multiple of 16. For
                                            // example, 1080x1920 becomes 536x960, with an I420
                                            // size of 536*960*3/2 = 771840 bytes; 1280x720 becomes
                                            // 640x360, 345600 bytes.
                                            if (width * height >= 230400 ) {
                                                val destWidth = width / 16 * 16 / 2
                                                val destHeight = height / 16 * 16 / 2
                                                val destSize = destWidth * destHeight * 3 / 2
                                                val outBuffer =  ByteArray(destSize)
                                                Arrays.fill(outBuffer, 0)
                                                YuvJni.yuvScaleI420(yuvData, width, height, outBuffer, destWidth, destHeight, 3)
                                                LogUtils.d(
                                                    TAG,
                                                    "YUV 缩放 format=420p: 原始宽${width} 原始高=${height} 缩放宽=${destWidth}  缩放高=${destHeight} 缩放后的大小=$destSize fps=$fps"
                                                )

                                                width = destWidth
                                                height = destHeight
                                                yuvData = outBuffer

                                            }
                                        } catch (e: Throwable) {
                                            // Any conversion failure is reported as completion,
                                            // not as an error, and ends the decode loop.
                                            mDecodeStatus = 0
                                            mListener?.onDecodeComplete(
                                                MediaType.VIDEO
                                            )
                                            if (DEBUG) {
                                                LogUtils.d(TAG, e.message ?: "")
                                            }
                                            break@loop
                                        }
                                    }
                                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar -> {
                                        LogUtils.d(TAG, "COLOR_FormatYUV420SemiPlanar")
                                        try {
                                            val videoInfo = VideoUitls.getVideoInfo(item.path)
                                            LogUtils.d(
                                                TAG,
                                                "COLOR_FormatYUV420SemiPlanar----------------${Thread.currentThread()} rotation=${videoInfo.rotation} " +
                                                        "MediaFormat.KEY_WIDTH)=${outputFormat.getInteger("height")} ${outputFormat}.getInteger(MediaFormat.KEY_HEIGHT)=${outputFormat.getInteger(
                                                            "height"
                                                        )} videoInfo=$videoInfo"
                                            )
                                            val image = mVideoCodec?.getOutputImage(outputIndex)
                                            // Here the copied image is then treated as NV21 and
                                            // converted into an I420 array of the same length
                                            // before rotation.
                                            val dataFromImage = YuvJni.getDataFromImage(
                                                image!!,
                                                2,
                                                outputFormat.getInteger("width"),
                                                outputFormat.getInteger("height")
                                            )
                                            height =
                                                outputFormat.getInteger(
                                                    "height"
                                                )
                                            width =
                                                outputFormat.getInteger(
                                                    "width"
                                                )

                                            // The clone only gives an output array of matching
                                            // size; it is zeroed before yuvNV21ToI420 writes into
                                            // it.
                                            yuvData = dataFromImage?.clone()
                                            Arrays.fill(yuvData, 0)
                                            YuvJni.yuvNV21ToI420(dataFromImage, width, height, yuvData)

                                            if (videoInfo.rotation.isNotEmpty() && videoInfo.rotation != "0") {
                                                val iyuv = yuvData?.clone()
                                                Arrays.fill(iyuv, 0)

                                                YuvJni.yuvRotateI420(
                                                    yuvData,
                                                    width,
                                                    height,
                                                    iyuv,
                                                    Integer.parseInt(videoInfo.rotation)
                                                )
                                                Arrays.fill(yuvData, 0)
                                                yuvData = iyuv

                                                // As in the planar branch, the swap uses the
                                                // decoder's dimensions, so it is correct only while
                                                // no scaling has happened yet, which holds because
                                                // scaling follows.
                                                width = outputFormat.getInteger("height")
                                                height = outputFormat.getInteger("width")
                                            }

                                            // Same halving rule as the planar branch; only the
                                            // last argument passed to yuvScaleI420 differs.
                                            if (width * height >= 230400 ) {
                                                val destWidth = width / 16 * 16 / 2
                                                val destHeight = height / 16 * 16 / 2
                                                val destSize = destWidth * destHeight * 3 / 2
                                                val outBuffer =  ByteArray(destSize)
                                                Arrays.fill(outBuffer, 0)
                                                YuvJni.yuvScaleI420(yuvData, width, height, outBuffer, destWidth, destHeight, 1)
                                                LogUtils.d(
                                                    TAG,
                                                    "YUV 缩放 format=420sp : 原始宽${width} 原始高=${height} 缩放宽=${destWidth}  缩放高=${destHeight} 缩放后的大小=$destSize fps=$fps"
                                                )

                                                width = destWidth
                                                height = destHeight
                                                yuvData = outBuffer


                                            }

                                        } catch (e: Throwable) {
                                            // Here the listener is notified before mDecodeStatus
                                            // is cleared, the reverse of the planar branch's
                                            // order.
                                            mListener?.onDecodeComplete(
                                                MediaType.VIDEO
                                            )
                                            mDecodeStatus = 0
                                            if (DEBUG) {
                                                LogUtils.d(TAG, e.message ?: "")
                                            }
                                            break@loop
                                        }
                                    }
                                    else -> {
                                        // Unlisted formats are only logged; yuvData stays null and
                                        // the frame is still sent with no data.
                                        LogUtils.d(
                                            TAG,
                                            "COLOR_Format${outputFormat.getInteger("color-format")}"
                                        )
                                    }
                                }


                                if (DEBUG && info.presentationTimeUs / 1000 >= 11724) {
                                    LogUtils.d(TAG, "视频解码")
                                }

                                if (DEBUG) {
                                    LogUtils.d(
                                        TAG,
                                        "视频解码时间戳 pts=${info.presentationTimeUs / 1000} fps=$fps"
                                    )
                                }

                                // The timestamp sent is item.perPts plus getPts(info), so frames
                                // from later clips can follow earlier ones on one timeline. The
                                // offset is in whatever unit perPts and getPts share.
                                mListener?.onDecodeData(
                                    DecodeData(
                                        MediaType.VIDEO,
                                        yuvData,
                                        0,
                                        yuvData?.size
                                            ?: 0,
                                        width,
                                        height,
                                        0,
                                        0,
                                        0, item.perPts + getPts(info), fps,
                                        item
                                    )
                                )
                                // The buffer is returned to the codec only after the listener has
                                // the converted copy, so onDecodeData never holds the codec's own
                                // memory.
                                mVideoCodec!!.releaseOutputBuffer(
                                    outputIndex,
                                    false
                                )
                                outputBuffer.clear()
                            } catch (e: Throwable) {
                                e.printStackTrace()
                                mListener?.onDecodeComplete(
                                    MediaType.VIDEO
                                )
                                LogUtils.e(TAG, " outputBuffer[yuvData]=${e.message}")
                                break@loop
                            }

                        }
                        outputIndex = mVideoCodec!!.dequeueOutputBuffer(info, TIME_OUT)
                    }

                    // Only reached after at least one buffer was drained and a dequeue then came
                    // back negative. Once the input side has reported EOS and the last drained
                    // buffer carried the end-of-stream flag, this ends decoding.
                    if (isVideoEOS && info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        mDecodeStatus = 0
                        mListener?.onDecodeComplete(
                            MediaType.VIDEO
                        )
                        LogUtils.d(TAG, "强制 end end 视频时间戳=isVideoEOS item=${this.item}")
                        break@loop
                    }
                }
            }
            if (DEBUG) {
                LogUtils.d(TAG, "run------------>out")
            }
        }
        if (DEBUG) {
            LogUtils.d(TAG, "------线程释放----")
        }
        LogUtils.d(
            TAG,
            "线程释放 视频时间戳=${info.presentationTimeUs} seekTime=${mSeekStartTime} item=${this.item} isEndOf=${info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0} isVideoEOS=$isVideoEOS outputIndex=-1"
        )
        // The loop can end through break, break@loop or status 4; each path reaches this teardown,
        // then marks the thread released and notifies the listener.
        threadRelease()
        mDecodeStatus = 1
        mListener?.onDecodeRelease(MediaType.VIDEO)
    }

    /**
     * 连续未取到输出缓冲的次数
     */
    private var mPreOutputCount = 0


    /**
     * Converts a semi-planar buffer of interleaved chroma into a planar one: the Y plane is copied
     * as is, then each chroma pair is split, the first byte going to the U plane at ySize and the
     * second to the V plane at ySize*5/4.
     */
    private fun yuv420spToYuv420P(yuv420spData: ByteArray, width: Int, height: Int): ByteArray {
        // w*h： y分量    w*h/4：u分量 w*h/4：v分量
        val ySize = width * height
        val yuvData = ByteArray(ySize * 3 / 2)
        System.arraycopy(yuv420spData, 0, yuvData, 0, ySize)
        //拆分交错存储的u和v分量
        var k = 0
        var i = 0
        // Steps two source bytes at a time, so there are ySize/4 pairs. For 4x2, ySize is 8:
        // source bytes 8 and 10 go to 8 and 9, and source bytes 9 and 11 go to 10 and 11.
        while (i < ySize / 2) {
            yuvData[k + ySize] = yuv420spData[i + ySize]          //u分量
            yuvData[k + (ySize * 5) / 4] = yuv420spData[i + ySize + 1]     //v分量
            k++
            i += 2
        }
        return yuvData
    }

    /**
     * Repacks a decoder buffer that may carry row and slice padding into a tight I420 array. It
     * returns null on any failure, including an absent mFormat, and writes to the shared width,
     * height, alignWidth and alignHeight fields.
     */
    fun fixYuv(
        oldNV12: ByteArray,
        videoWidth: Int,
        videoHeight: Int,
        bufferSize_: Int
    ): ByteArray? {
        try {
            // The format read is the one from the extractor, which is also the one given to the
            // decoder in doStart.
            val format = mFormat!!

            width = format.getInteger(MediaFormat.KEY_WIDTH)

            // The crop bounds are inclusive, hence the +1: left 0 and right 1919 give a width of
            // 1920. Without crop keys, the plain width and height keys are used.
            if (format.containsKey("crop-left") && format.containsKey("crop-right"))
                width = format.getInteger("crop-right") + 1 - format.getInteger("crop-left")
            height = format.getInteger(MediaFormat.KEY_HEIGHT)

            if (format.containsKey("crop-top") && format.containsKey("crop-bottom"))
                height = format.getInteger("crop-bottom") + 1 - format.getInteger("crop-top")
            // When the format states stride and slice height, they become the padded plane size
            // and the searches below are skipped.
            if (format.containsKey(MediaFormat.KEY_STRIDE) &&
                format.containsKey(MediaFormat.KEY_SLICE_HEIGHT)
            ) {
                val st = format.getInteger(MediaFormat.KEY_STRIDE)
                val sh = format.getInteger(MediaFormat.KEY_SLICE_HEIGHT)
                alignWidth = st
                alignHeight = sh
            }

            // The search runs only while alignHeight is still 0, so a size found or set on an
            // earlier call is reused.
            if (alignHeight == 0) {
                if (alignWidth == 0) {
                    var widthCount = 16
                    // Tries power-of-two alignments from 16 to 128 for width, and for each the
                    // height alignments up to it, until the padded I420 size equals bufferSize_.
                    // For 1920x1080 with a buffer of 3133440, the first try gives 1920x1088 and
                    // matches.
                    widthHeight@ while (widthCount <= 128) {
                        var heightCount = 16
                        while (heightCount <= widthCount) {
                            alignWidth =
                                ((videoWidth - 1) / widthCount + 1) * widthCount
                            alignHeight =
                                ((videoHeight - 1) / heightCount + 1) * heightCount
                            if (alignWidth * alignHeight * 3 / 2 == bufferSize_) {
                                break@widthHeight
                            }
                            heightCount = heightCount shl 1
                        }
                        widthCount = widthCount shl 1
                    }
                } else {
                    // With a known stride, only the height alignment is searched.
                    var heightCount = 16
                    while (heightCount <= 128) {
                        alignHeight =
                            ((videoHeight - 1) / heightCount + 1) * heightCount
                        if (alignWidth * alignHeight * 3 / 2 == bufferSize_) {
                            break
                        }
                        heightCount = heightCount shl 1
                    }
                }

                // If no alignment reproduces the buffer size, the buffer is assumed unpadded.
                if (alignWidth * alignHeight * 3 / 2 != bufferSize_) {
                    alignWidth = videoWidth
                    alignHeight = videoHeight
                }
            }
            // An exact unpadded match always wins, even over a stride and slice height given by
            // the format.
            if (videoWidth * videoHeight * 3 / 2 == bufferSize_) {
                alignWidth = videoWidth
                alignHeight = videoHeight
            }
            // Sized for the padded frame, but only the first width*height*3/2 bytes are filled
            // below; the rest stay zero.
            val result = ByteArray(alignWidth * alignHeight * 3 / 2)
            val y = ByteArray(width * height)
            val u = ByteArray(width * height / 4)
            val v = ByteArray(width * height / 4)
            //分离Y，U，V分量，丢弃padding
            yuvCopy(
                oldNV12,
                0,
                alignWidth,
                alignHeight,
                y,
                width,
                height
            )
            // The source is read as three consecutive planes: Y, then U at alignWidth*alignHeight,
            // then V a quarter plane later, each chroma plane at half width and half height.
            yuvCopy(
                oldNV12,
                alignWidth * alignHeight,
                alignWidth / 2,
                alignHeight / 2,
                u,
                width / 2,
                height / 2
            )
            yuvCopy(
                oldNV12,
                alignWidth * alignHeight * 5 / 4,
                alignWidth / 2,
                alignHeight / 2,
                v,
                width / 2,
                height / 2
            )

            // The planes are packed back to back with no padding: Y, then U, then V.
            System.arraycopy(y, 0, result, 0, width * height)
            System.arraycopy(u, 0, result, width * height, width * height / 4)
            System.arraycopy(v, 0, result, width * height + width * height / 4, width * height / 4)

            return result
        } catch (e: Throwable) {
            LogUtils.d(TAG, "error=${e.message}")
            return null
        }

    }


    /**
     * 分离Y，U，V分量，丢弃padding
     */
    private fun yuvCopy(
        src: ByteArray,
        offset: Int,
        inWidth: Int,
        inHeight: Int,
        dest: ByteArray,
        outWidth: Int,
        outHeight: Int
    ) {
        // Copies outWidth bytes from each of the first outHeight source rows spaced inWidth apart,
        // dropping the padding on the right and the extra rows at the bottom. For inWidth 16 and
        // outWidth 12, row 2 is read from offset+32 and written at 24.
        for (i in 0 until inHeight) { //逐行拷贝
            if (i < outHeight) { //丢弃padding
                System.arraycopy(
                    src,
                    i * inWidth + offset,//源数组，偏移量：不同行
                    dest,
                    i * outWidth,  //目标数组，偏移量：不同行
                    outWidth
                ) //拷贝1行width的数据
            }
        }
    }


}
