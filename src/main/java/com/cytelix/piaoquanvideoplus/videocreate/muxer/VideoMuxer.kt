/*
 * Draws a list of CreateParts frame by frame with OpenGL ES onto an H.264 encoder's input surface
 * and writes the encoded stream into the given MediaMuxer. The constructor configures the encoder
 * and steps the output size down whenever configure fails. run binds EGL to the encoder surface,
 * transcodes video items through FFmpeg where needed, fires onAudioDemuxer and then draws each
 * part in order. All drawing advances one millisecond clock, mPts: drawAndEncode stamps each frame
 * with it, swaps buffers, drains the encoder into the muxer and then adds the step. The muxer
 * track is added and started on the encoder's first format change. cancel only sets a flag the
 * loops poll; the decoder and muxer are torn down on the run thread.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.opengl.GLES20
import android.text.TextUtils
import android.util.Log
import android.view.Surface

import com.arthenica.mobileffmpeg.FFmpeg
import com.cytelix.core.gles.OpenGLUtils
import com.cytelix.core.gles.OpenGLUtils.TextGravity
import com.cytelix.core.gles.drawer.BitmapDrawer
import com.cytelix.core.gles.drawer.CreateGlobalInfo
import com.cytelix.core.gles.drawer.GifBitmapDrawer
import com.cytelix.core.gles.drawer.IDrawer
import com.cytelix.core.gles.drawer.TextDrawer
import com.cytelix.core.gles.drawer.VideoDrawer
import com.cytelix.core.gles.egl.EGLSurfaceHolder
import com.cytelix.core.utils.ExifInterfaceCompat
import com.cytelix.core.utils.FrameHandleStrategy
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.Rotation
import com.cytelix.core.utils.VideoUitls
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg.FFmpegChangeAudioChannle
import com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg.FFmpegChangeFps
import com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg.FFmpegCmd
import com.cytelix.piaoquanvideoplus.videocreate.opengl.OpenGLTools
import com.cytelix.piaoquanvideoplus.videocreate.util.CreateUtil

import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock
import kotlin.experimental.and
import kotlin.math.ceil
import kotlin.math.max

const val VIDEO_OUTPUT_HEIGHT = 1280
const val VIDEO_OUTPUT_WIDTH = 1280

/**
 * 采用 opengl 来绘制，然后 mediacodec 编码输出
 */
class VideoMuxer(private val mMediaMuxer: MediaMuxer, private val createGlobalInfo: CreateGlobalInfo,
                 private val mCreateParts: List<CreatePart>)
    : Thread("VideoMuxer") {

    /**
     * One subtitle window on the mPts clock. Lookups treat both bounds as inclusive, and created
     * makes sure each window builds its TextDrawer only once.
     */
    private data class TextDrawEntity(
        // 该 Entity 实体对应的段落开始的绝对时间戳
        val startTimestamp: Long,
        val endTimestamp: Long,
        val text: String,
        val gravity: TextGravity,
        // 该 Entity 是否已经创建了对应的 TextDrawer
        var created: Boolean = false
    ) {
        override fun toString(): String {
            return "TextDrawEntity(startTimestamp=$startTimestamp, endTimestamp=$endTimestamp, text='$text', gravity=$gravity, created=$created)"
        }
    }

    internal val TAG = "VideoMuxerTask"

    /// 配置视频编码参数
    /// --------------------- 开始 -----------------
    internal var FPS = Constants.AVMUXER_FPS //编码帧率
    //I帧间隔 该值越大，意味着两个I帧间隔越久，压缩率会很高,对于运动场景丰富的场景，会出现大块的马赛克
    private val I_FRAME_INTERVAL = 1

    //码率
    private val BIT_RATE = Constants.AVMUXER_VIDEO_RATE * 1024
    /**
     * Computed once at construction from FPS, so reassigning FPS later leaves this step unchanged.
     * With FPS 25 the step is 40 ms; with 30 it is 33 ms after integer division.
     */
    private val ptsDeltaTime = 1000L / FPS
    /**
     * Overwritten by setEncodeSize in init. The value left here is the encode size, and onEnd
     * reports it.
     */
    private var mOutputWidth = 1280
    private lateinit var mEncodeCodec: MediaCodec
    private var mOutputHeight = 1280

    private var mPreRecordFps: Long = 0

    /// --------------------- 结束 -----------------

    var mVideoDecoderHelper: VideoDecoderHelper? = null
    /**
     * Stays -1 until the encoder's first INFO_OUTPUT_FORMAT_CHANGED, when the track is added and
     * the muxer started.
     */
    private var mVideoTrackIndex = -1

    /**编码器输入缓冲区*/
    private var mInputBuffers: Array<ByteBuffer>? = null
    private lateinit var mOutputBuffers: Array<ByteBuffer>

    private var mMuxerEventListener: MuxerEventListener? = null
    /**
     * Reused by every encodeSurfaceData drain and overwritten by each dequeueOutputBuffer call.
     */
    private val bufferInfo = MediaCodec.BufferInfo()

    //段落的视频（图片、gif、视频）绘制队列（即一个时间戳区间）
    private var mFrameDrawEntities = mutableListOf<FrameDrawEntity>()
    //段落的文本（字幕、文本、文本贴纸等）绘制队列（即一个时间戳区间）
    private var mTextDrawEntities = mutableListOf<TextDrawEntity>()
    //TextDrawer
    private var mTextDrawer : TextDrawer? = null
    //### 绘制相关参数，时间戳相关
    // 视频所有段落的总时长
    private var mAllPartTotalDuration: Long = 0
    //当前渲染的时间戳
    internal var mPts: Long = 0
    //自定义编码时间戳
    private var mEncodePts: Long = 0
    //已解码视频的累计时长
    internal var mTotalPts: Long = 0
    //是否需要终止绘图
    @Volatile
    internal var canceled = false
    /**
     * isFFmpegStart is true only while normalization runs an FFmpeg command, so FFmpeg.cancel is
     * called only then. isDecodeStart and isMuxerStart likewise gate what release tears down.
     */
    var isFFmpegStart = false
    var isDecodeStart = false
    var isMuxerStart = false
    private var mWaitMuxerStartLock = Any()
    private var mWaitAudioMuxerEndLock = Any()
    private val mGifRenderLock = Any()
    private val mGifDecodeLock = Any()

    //解码帧数、绘制帧数
    var decode_frame_count: Long = 0
    var draw_frame_count: Long = 0

    //帧率对齐
    internal var isDropFrameOrAddFrameOpen = true

    /**
     * Size level handed to setEncodeSize. It starts at 5 (full output size), drops by one after
     * each configure failure, and below 0 initMediaCodec gives up.
     */
    private var mDefaultPxIndex = 5

    /**
     * When true, the encoder prefers VBR and each video item reconfigures the bitrate from its
     * source file.
     */
    private var isOpenVideoEncodeBitRate = true

    /**
     * Encoder setup runs in the constructor so run can create the input surface at once. Failures
     * here are only logged; run's first encoder call then throws, and the error goes to onError
     * unless canceled.
     */
    init {
        try {
            val initMediaCodec = initMediaCodec(5)
            if (!initMediaCodec) {
                Log.e(TAG, "error:$initMediaCodec")
            }
        } catch (e: Exception) {
            Log.e(TAG, "error:${e.message}")
        }
    }

    fun setMuxerEventListener(muxerEventListener: MuxerEventListener) {
        mMuxerEventListener = muxerEventListener
    }

    /**
     * Builds an AVC format at the size for index: surface color format, frame rate from
     * getVideoFps, VBR if supported and enabled (else CBR), and a bitrate from the size. If
     * configure throws, it lowers mDefaultPxIndex and calls itself again, so sizes step 5, 4, 3,
     * 2, 1, 0 until one configures.
     */
    private fun initMediaCodec(index: Int): Boolean {
        setEncodeSize(index)
        // Tests the field, which the failure path lowered before recursing. At -1, setEncodeSize
        // matched no branch and left the previous size.
        if (mDefaultPxIndex < 0) {
            return false
        }
        //视频
        mEncodeCodec = MediaCodec.createEncoderByType("video/avc")
        val videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC
            , mOutputWidth, mOutputHeight)

        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT
            , MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        // The declared rate is the highest source fps, while drawn frames advance mPts by steps
        // derived from FPS.
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, getVideoFps())
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL)

        val mCodecCapabilities = mEncodeCodec.codecInfo.getCapabilitiesForType(
            MediaFormat.MIMETYPE_VIDEO_AVC)
        val mEncoderCapabilities = mCodecCapabilities.encoderCapabilities
        // 自适应码率配置
        if (mEncoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR)
            && isOpenVideoEncodeBitRate) {
            videoFormat.setInteger(MediaFormat.KEY_BITRATE_MODE,
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR)
            LogUtils.d(TAG, "动态设置码率：支持")
        } else if (mEncoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR)) {
            videoFormat.setInteger(MediaFormat.KEY_BITRATE_MODE,
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR)
            LogUtils.d(TAG, "动态设置码率：不支持 设置为固定值")
        }
        // The bitrate depends only on the chosen width and height, so each fallback size gets its
        // own bitrate.
        val mBitrate = Utils.getBitrate(mOutputWidth, mOutputHeight)
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate.toInt())
        LogUtils.d(TAG,
            "动态设置码率：init=" + mBitrate + " mOutputWidth=" + mOutputWidth + " mOutputHeight=" + mOutputHeight)
        try {
            LogUtils.d(TAG, "KEY_BIT_RATE:$BIT_RATE KEY_FRAME_RATE:$FPS")
            mEncodeCodec?.apply {
                configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            }
        } catch (e: Exception) {
            // 配置失败时降低输出分辨率重试
            initMediaCodec(--mDefaultPxIndex)
            return false
        }
        return true
    }

    /**
     * Returns the larger of FPS and every readable video item's fps. Example: FPS 25 with items at
     * 30 and 60 gives 60. An item whose fps read throws is skipped.
     */
    private fun getVideoFps(): Int {
        var videoFps = FPS
        mCreateParts.forEach {
            val mediaItemEntities = it.mediaItemEntities
            mediaItemEntities?.forEach {
                if (it.isVideo()) {
                    try {
                        videoFps = max(VideoUitls.getVideoFps(it.path), videoFps)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        LogUtils.d(TAG, "视频编码帧率=$videoFps")
        return videoFps
    }

    /**
     * Levels 0 to 2 are fixed squares. Levels 3 to 5 take a quarter, half or all of the configured
     * size, rounded down to a multiple of 16. Example: width 1080 gives 256 at level 3, 528 at
     * level 4 and 1072 at level 5. Any other index changes nothing.
     */
    private fun setEncodeSize(index: Int) {
        when (index) {
            0 -> {
                mOutputWidth = 320
                mOutputHeight = 320
            }
            1 -> {
                mOutputWidth = 480
                mOutputHeight = 480
            }
            2 -> {
                mOutputWidth = 720
                mOutputHeight = 720
            }
            3 -> {
                mOutputWidth = createGlobalInfo.outputWidth / 4 / 16 * 16
                mOutputHeight = createGlobalInfo.outputHeight / 4 / 16 * 16
            }
            4 -> {
                mOutputWidth = createGlobalInfo.outputWidth / 2 / 16 * 16
                mOutputHeight = createGlobalInfo.outputHeight / 2 / 16 * 16
            }
            5 -> {
                mOutputWidth = createGlobalInfo.outputWidth / 16 * 16
                mOutputHeight = createGlobalInfo.outputHeight / 16 * 16
            }
        }
    }

    //施放资源
    fun cancel() {
        // Set first so the draw loops and the encoder drain stop on their next check. The render
        // thread releases the decoder and muxer once it has left them.
        canceled = true
        // FFmpeg is cancelled only while a normalization command runs; the flag alone stops
        // drawing and encoding.
        if (isFFmpegStart) {
            FFmpeg.cancel()
            LogUtils.d(TAG, "cancel FFmpeg")
        }
    }

    /**
     * Called only from run's finally after a cancel. Each step is gated by its start flag, and an
     * exception stops the remaining steps and is only printed.
     */
    private fun release() {
        try {
            if (isFFmpegStart) {
                FFmpeg.cancel()
                LogUtils.d(TAG, "cancel FFmpeg")
            }
            if (isDecodeStart) {
                mVideoDecoderHelper?.release()
                LogUtils.d(TAG, "cancel Decoder")
            }
            // isMuxerStart becomes true after the first sample is written and false once run has
            // stopped the muxer, so the muxer is not stopped twice.
            if (isMuxerStart) {
                mMediaMuxer.stop()
                mMediaMuxer.release()
                LogUtils.d(TAG, "cancel MediaMuxer")
            }
            LogUtils.d(TAG, "cancel 释放完成")
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.d(TAG, "cancel error ${e.message}")
        }
    }

    /**
     * The EGL context made current here serves every later draw call, so all drawing stays on this
     * thread. The order is fixed: input surface before start, EGL on that surface, totals,
     * normalization, audio callback, parts, then end of input.
     */
    override fun run() {
        var mInputSurface: Surface? = null
        try {
            // createInputSurface must come after configure and before start. Frames reach the
            // encoder only through this surface.
            mInputSurface = mEncodeCodec.createInputSurface()
            mEncodeCodec?.start()
            val mEGLSurfaceHolder = EGLSurfaceHolder()
            //构建OpenGL ES上下文环境，0x3142 即 EGL_RECORDABLE_ANDROID
            mEGLSurfaceHolder.init(null, 0x3142)
            mEGLSurfaceHolder.createEGLSurface(mInputSurface)
            mEGLSurfaceHolder.makeCurrent()

            // A transparent clear plus alpha blending lets the text layer, drawn after the media
            // layer, composite over it.
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f)
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)

            mInputBuffers = mEncodeCodec.inputBuffers
            mOutputBuffers = mEncodeCodec.outputBuffers

            // The summed duration is the denominator for every progress percentage.
            mCreateParts.forEach { part ->
                val partDuration = CreateUtil.calculatePartDuration(part)
                mAllPartTotalDuration += partDuration
            }
            mEncodePts = 0
            mPts = 0

            // Runs FFmpeg synchronously before the first frame, so each video item's
            // mAfterTranscodingPath is settled before drawPart reads it.
            normalization()
            if (!canceled) {
                //音频剪辑
                mMuxerEventListener?.onAudioDemuxer()
            }
            // return@forEachIndexed only skips the current part; after a cancel every remaining
            // part is skipped in turn.
            mCreateParts.forEachIndexed { index, part ->
                if (canceled) {
                    return@forEachIndexed
                }
                drawPart(part, mEGLSurfaceHolder)
            }

            // Signals end of input; no drain follows this call.
            mEncodeCodec?.signalEndOfInputStream()

            Log.e(TAG, "===================== 视频合成完成====2====== pts = $mPts ")
            // If nothing was ever encoded, the muxer was never started, so stop throws into the
            // catch below.
            mMediaMuxer.stop()
            mMediaMuxer.release()
            isMuxerStart = false
            if (!canceled) {
                mMuxerEventListener?.onEnd(mOutputWidth, mOutputHeight)
            }
        } catch (e: Exception) {
            Log.e(TAG, "exception = " + e.message)
            e.printStackTrace()
            if (!canceled) {
                mMuxerEventListener?.onError(e.message ?: "no error message")
            }
        } finally {
            // release runs only on cancel. On a normal finish the muxer is already stopped, and
            // each decoder was released by its own startDecode.
            if (canceled) {
                release()
            }
            // The EGL context is released before the surface and encoder it draws into.
            runCatching { EGLSurfaceHolder.releaseCurrent() }
            mInputSurface?.release()
            try {
                mEncodeCodec?.stop()
                mEncodeCodec?.release()
            } catch (e: Exception) {
                LogUtils.d(TAG, "encode/decode stop error:${e.message}")
            }
        }
    }

    /**
     * 视频素材标准化：
     * 音频声道数或采样率与配置不一致时转换音频，
     * 获取不到视频帧率时转换帧率
     */
    private fun normalization() {
        // For each video item: if the audio channel count or sample rate differs from the
        // constants and the fps is readable, it converts the audio. If the fps is readable and the
        // audio matches, the item is left as is. If the fps is 0 or less, it converts the frame
        // rate.
        mCreateParts.forEach { part ->
            // 段落视频配置标准化
            val mediaItemEntities = part.mediaItemEntities
            mediaItemEntities?.forEach {
                if (it.isVideo()) {
                    // Cleared first so a path left from an earlier pass is not reused.
                    it.mAfterTranscodingPath = null
                    val mAction = when {
                        (VideoUitls.getChannelCount(it.path) != Constants.AUDIO_CHANNLE_COUNT
                                || VideoUitls.getSampleRate(it.path) != Constants.AUDIO_SAMPLE_RATE)
                                && VideoUitls.getVideoFps(it.path) > 0 -> {
                            FFmpegChangeAudioChannle()
                        }
                        VideoUitls.getVideoFps(it.path) > 0 -> {
                            if (!TextUtils.isEmpty(it.mAfterTranscodingPath)) {
                                it.mAfterTranscodingPath = null
                            }
                            // Leaves this item's lambda and moves on to the next media item.
                            return@forEach
                        }
                        else -> {
                            FFmpegChangeFps()
                        }
                    }
                    // FFmpeg progress is forwarded with FFmpeg's own name and hash. Failure is
                    // ignored; success is judged only by doCmd's returned path.
                    mAction.mOnActionListener = object : FFmpegCmd.OnActionListener {
                        override fun onProgress(progress: Int, progressName: String, hashCode: Any) {
                            mMuxerEventListener?.onProgress(progress, progressName, hashCode)
                        }

                        override fun onFailure(message: String?) {
                        }
                    }
                    // Brackets doCmd so a cancel from another thread reaches FFmpeg during the
                    // command.
                    isFFmpegStart = true
                    mAction.setInputPath(it.path)
                    val out = mAction.doCmd()
                    // An empty result leaves mAfterTranscodingPath null, and drawing falls back to
                    // the original path.
                    if (!TextUtils.isEmpty(out)) {
                        it.setAfterTranscodingPath(out)
                    }
                    mAction.releaseListener()
                    isFFmpegStart = false
                }
            }
        }
    }

    //绘制每段
    private fun drawPart(
        createPart: CreatePart,
        eGLSurfaceHolder: EGLSurfaceHolder
    ) {
        //字幕类型：1- 1+1字幕，0- 智能字幕
        //段落文本绘图相关（字幕文本、文本贴纸、文本水印等）
        mTextDrawEntities.clear()
        // Windows start at the part's first pts. With subtitleSource 0 each sentence starts where
        // the previous one ended: at mPts 10000 with durations 1500 and 2000 the windows are
        // 10000–11500 and 11500–13500.
        var sentenceBeginTime = mPts
        //一个 part 中的字幕可能为空
        val textGravity = if (createPart.mediaItemEntities.isEmpty()) {
            TextGravity.CENTER
        } else {
            TextGravity.BOTTOM
        }
        if (createPart.subtitleSource == 0) {
            //智能字幕
            createPart.sentenceTexts.forEach {
                val sentenceEndTime =
                    sentenceBeginTime + CreateUtil.getSentenceRealDuration(createPart, it)
                mTextDrawEntities.add(
                    TextDrawEntity(
                        sentenceBeginTime,
                        sentenceEndTime, it.text, textGravity
                    )
                )
                sentenceBeginTime = sentenceEndTime
            }
        } else if (createPart.subtitleSource == 1) {
            //1+1字幕
            createPart.recordVoiceTranslateTexts.forEach {
                if (it.text.isBlank()) {
                    return@forEach
                }
                // 1+1 windows are the part start plus beginTime and endTime divided by 1000. They
                // are not chained, so the source data decides overlaps and gaps.
                val textDraw = TextDrawEntity(
                    sentenceBeginTime + it.beginTime / 1000,
                    sentenceBeginTime + it.endTime / 1000, it.text, textGravity
                )
                mTextDrawEntities.add(textDraw)
            }
        }
        // With no windows the drawer is cleared; the text-only branch then builds an empty one.
        if (mTextDrawEntities.isEmpty()) {
            mTextDrawer = null
        }

        //画面图片绘图相关（图片、Gif视频）
        mFrameDrawEntities.clear()
        // Media windows are chained from the part start. Files missing on disk are skipped, so
        // later items move earlier: durations 3000 and 2000 from 10000 give 10000–13000 and
        // 13000–15000.
        var mediaBeginTime = mPts
        createPart.mediaItemEntities.forEach {
            if (!File(it.path).exists()) {
                return@forEach
            }
            val mediaDuration = CreateUtil.getMediaRealDuration(createPart, it)
            mFrameDrawEntities.add(FrameDrawEntity(mediaBeginTime, mediaBeginTime + mediaDuration, it))
            mediaBeginTime += mediaDuration
        }
        //段落的总结束时间 = 段落的总开始时间戳 + 段落的总时长
        val partEndPts = mPts + CreateUtil.calculatePartDuration(createPart)

        // Each pass draws one frame (text-only branch) or consumes one whole media item (media
        // branch).
        while (true) {
            if (canceled) {
                break
            }
            //先绘制文字，文字背景为透明色画布
            if (mFrameDrawEntities.isEmpty()) {
                // Text-only parts step mPts by ptsDeltaTime and pick the window containing it,
                // bounds inclusive.
                val currentSentenceTextDraw = mTextDrawEntities.find { mPts in it.startTimestamp..it.endTimestamp}
                if(currentSentenceTextDraw == null){
                    // Outside any window, the drawer is swapped once for an empty one so old text
                    // disappears. The length check stops a rebuild every frame.
                    if(mTextDrawer != null){
                        if(mTextDrawer!!.getDrawText().length > 0){
                            mTextDrawer!!.release()
                            // TODO textGravity 需要根据具体字幕配置字段中决定？
                            mTextDrawer = TextDrawer("" ,textGravity)
                            mTextDrawer!!.setCreateGlobalInfo(createGlobalInfo)
                            mTextDrawer!!.setWorldSize(mOutputWidth, mOutputHeight)
                            mTextDrawer!!.textureID = OpenGLUtils.createTextureId()
                        }
                    }else{
                        mTextDrawer = TextDrawer("" ,textGravity)
                        mTextDrawer!!.setCreateGlobalInfo(createGlobalInfo)
                        mTextDrawer!!.setWorldSize(mOutputWidth, mOutputHeight)
                        mTextDrawer!!.textureID = OpenGLUtils.createTextureId()
                    }
                }else{
                    // created keeps each window from rebuilding its drawer on every frame it
                    // covers.
                    if(!currentSentenceTextDraw.created){//没有创建
                        currentSentenceTextDraw.created = true

                        if(null != mTextDrawer){
                            mTextDrawer!!.release()
                        }

                        mTextDrawer = TextDrawer(
                            currentSentenceTextDraw.text,
                            currentSentenceTextDraw.gravity
                        )
                        mTextDrawer!!.setCreateGlobalInfo(createGlobalInfo)
                        mTextDrawer!!.setWorldSize(mOutputWidth, mOutputHeight)
                        mTextDrawer!!.textureID = OpenGLUtils.createTextureId()
                    }
                }
                Log.e("trans", "partEndPts = $partEndPts , pts = $mPts , mTextDrawerIns = $mTextDrawer , text = ${mTextDrawer?.getDrawText()}")
                // 超出段落结束时间，结束该段绘制
                if (mPts > partEndPts) {
                    mTextDrawer?.release()
                    mTextDrawer = null
                    break
                }
                if(mTextDrawer == null){
                    mPts += ptsDeltaTime
                    continue
                }
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
                notifyProgress()
                mTextDrawer?.draw()
                // The timestamp is set before swapping so the frame is submitted with its own
                // start time.
                eGLSurfaceHolder.timestamp = mPts * 1000

                eGLSurfaceHolder.swapBuffers()
                encodeSurfaceData()
                mPts += ptsDeltaTime
            }else{//包括文字和图片两层
                // With frame alignment on, the next unconsumed item is taken regardless of its
                // start time; with it off, only an item that has already started. No match ends
                // the part.
                val item = mFrameDrawEntities.find {
                    if (isDropFrameOrAddFrameOpen) !it.created else it.startTimestamp <= mPts && !it.created
                } ?: break
                // Marked consumed before the blank-path check so a blank item cannot be picked
                // again forever.
                item.created = true
                val media = item.media
                if (media.path.isNullOrBlank() ) {
                    continue
                }
                //视频上绘制
                if (media.isVideo()) {
                    //优先使用转码后的视频
                    val videoPath = media.mAfterTranscodingPath ?: media.path
                    val videoDrawer = VideoDrawer()
                    videoDrawer.setWorldSize(mOutputWidth, mOutputHeight)
                    videoDrawer.scaleType = media.scaleType
                    videoDrawer.textureID = OpenGLTools.createTextureIds(1)[0]
                    val rotation = Rotation.fromInt(ExifInterfaceCompat.getMediaMetadataOrientation(videoPath))
                    videoDrawer.rotation = rotation
                    val metadataWidthHeight = ExifInterfaceCompat.getMediaMetadataWidthHeight(videoPath)
                    videoDrawer.setViewSize(metadataWidthHeight[0], metadataWidthHeight[1])
                    // The decoder renders into the drawer's SurfaceTexture. A constructor
                    // IOException propagates out to run's catch.
                    mVideoDecoderHelper = VideoDecoderHelper(
                        videoPath,
                        Surface(videoDrawer.surfaceTexture)
                    )
                    mVideoDecoderHelper?.startTime = media.startTime
                    // Without a positive endTime the decoder keeps endTime 0, meaning no end cut.
                    if (media.endTime > 0) {
                        mVideoDecoderHelper?.endTime = media.endTime
                    }

                    val videoCropDuration = media.getMediaDuration()
                    val videoDurationInPart = item.endTimestamp - item.startTimestamp
                    Log.e(TAG, "videoCropDuration = $videoCropDuration , videoDurationInPart =$videoDurationInPart")
                    // Example: a slot of 8000 ms holding a 5000 ms crop differs by 3000, which is
                    // over 1000, so the clip loops to fill the slot.
                    if (media.fitType == 2  && videoDurationInPart - videoCropDuration > 1000) {
                        //主动裁切视频，复用此段视频
                        mVideoDecoderHelper?.setAutoReplay(true)
                    }
                    //动态设置码率
                    if (isOpenVideoEncodeBitRate) {
                        Utils.configVideoBitrateVBR(videoPath, mOutputWidth, mOutputHeight, 1.1f, mEncodeCodec)
                    }
                    // 解码视频帧率
                    var videoFps : Int? = mVideoDecoderHelper?.getFrameRate()
                    // 编码视频帧率
                    var fixed_fps : Int = FPS
                    // 帧率对齐策略
                    var frameHandleStrategy : FrameHandleStrategy? = null
                    // 已绘制的视频时长（微秒）
                    var frame_count : Long = 0
                    draw_frame_count = 0
                    if(isDropFrameOrAddFrameOpen){
                        frameHandleStrategy = FrameHandleStrategy.Builder().setOriginVideoFps(videoFps?.toInt()  ?: 25).setFixedFps(fixed_fps).build()
                    }
                    // Output step per decoded frame, e.g. 40 ms for FPS 25.
                    val ptsDelta = 1000L / fixed_fps

                    LogUtils.d(TAG , "fixed_fps = $fixed_fps ,  ptsDelta = $ptsDelta fixed_fps = $fixed_fps")

                    LogUtils.d(TAG , "帧率对齐 ---------------------------start---------------------------- ${item.endTimestamp}")
                    // Lets release stop this decoder if a cancel arrives mid-decode.
                    isDecodeStart = true
                    var prePts = 0
                    // Every decoded frame draws exactly one output frame and adds ptsDelta,
                    // whatever its source pts. Returning true stops the decoder once mPts reaches
                    // the item end or on cancel. Example: window 0–2000 with step 40 stops after
                    // 50 frames.
                    mVideoDecoderHelper?.startDecode {
                        // 解码出一帧后绘制编码，超出该素材结束时间的帧不再绘制
                        decode_frame_count++
                        if (mPts < item.endTimestamp) {
                            drawAndEncode(ptsDelta, videoDrawer, eGLSurfaceHolder)
                            draw_frame_count++
                            frame_count += ptsDelta * 1000
                            prePts = mPts.toInt()
                        }
                        // 该素材画满或取消后停止解码
                        mPts >= item.endTimestamp || canceled
                    }
                    // frame_count is in microseconds, so this adds the drawn milliseconds.
                    mTotalPts += frame_count / 1000
                    // 补齐该素材剩余的时长
                    if ((item.endTimestamp - mPts) < ptsDelta && (item.endTimestamp - mPts) > 0) {
                        drawAndEncode(item.endTimestamp - mPts, videoDrawer, eGLSurfaceHolder)
                    }else{
                        while(mPts < item.endTimestamp){
                            // The last picture is redrawn in 333 ms steps, and the final step
                            // equals the remainder. Example: mPts 19000 to end 20000 steps to
                            // 19333, 19666, 19999 and then 20000.
                            if ((item.endTimestamp - mPts) < 333 && (item.endTimestamp - mPts) < 333 && (item.endTimestamp - mPts) > 0){
                                drawAndEncode(item.endTimestamp - mPts, videoDrawer, eGLSurfaceHolder)
                            }else{
                                drawAndEncode(333L, videoDrawer, eGLSurfaceHolder)
                            }
                        }
                    }
                    Log.d(TAG, "videoDecoderHelper video end deocde , pts = $mPts , end = ${item.endTimestamp}")
                    // Only the drawer is released here; startDecode already released the decoder.
                    videoDrawer.release()
                }
                //图片上绘制
                else if (media.isImage()) {
                    val bitmap = BitmapFactory.decodeFile(media.path)
                    val mBitmapDrawer = BitmapDrawer(bitmap)
                    mBitmapDrawer.setViewSize(media.width, media.height)
                    mBitmapDrawer.textureID = OpenGLUtils.createTextureId()
                    mBitmapDrawer.scaleType = media.scaleType
                    //设置图片缩放后最终展示大小
                    mBitmapDrawer.setWorldSize(mOutputWidth, mOutputHeight)
                    // Rotation comes from the image's EXIF orientation.
                    mBitmapDrawer.rotation = Rotation.fromInt(ExifInterfaceCompat.getExifOrientation(media.path))
                    //动态设置码率
                    val bitrate = Utils.getBitrate(mOutputWidth, mOutputHeight).toInt()
                    Utils.setVideoBitrateVbr(bitrate, mEncodeCodec)
                    val imageDuration = item.endTimestamp - item.startTimestamp
                    val drawCount = ceil(imageDuration.toDouble() / ptsDeltaTime).toInt()
                    Log.e(TAG, "imageDuration = $imageDuration , drawCount = $drawCount")
                    // Runs while mPts is at most the end, so it overshoots by up to 333. A window
                    // 0–1000 draws at 0, 333, 666 and 999 and leaves mPts at 1332.
                    while (mPts <= item.endTimestamp) {
                        drawAndEncode(333L, mBitmapDrawer, eGLSurfaceHolder)
                    }

                    mBitmapDrawer.release()
                }
                //gif上绘制
                else if (media.isGif()) {
                    //动态设置码率
                    val bitrate = Utils.getBitrate(mOutputWidth, mOutputHeight).toInt()
                    Utils.setVideoBitrateVbr(bitrate, mEncodeCodec)

                    Log.e(TAG, "gif ... startTime = ${item.startTimestamp}")
                    val mGifBitmapDrawer =
                        GifBitmapDrawer(media.path,
                            media.fitType == 2 || media.isShortestGif, true)
                    mGifBitmapDrawer.setWorldSize(mOutputWidth, mOutputHeight)
                    mGifBitmapDrawer.setViewSize(media.width, media.height)
                    mGifBitmapDrawer.scaleType = media.scaleType
                    mGifBitmapDrawer.textureID = OpenGLUtils.createTextureId()

                    // Written by the listener under lock and read by the render loop under the
                    // same lock.
                    var delay: Int = 10
                    // 当前 gif 帧的展示时长
                    var frameDelay: Long = 0
                    var isEnd = false
                    val lock = ReentrantLock()
                    val gifFrameAvailableCondition = lock.newCondition()
                    val gifFrameAvailabledCondition = lock.newCondition()
                    // Hand-off: frameAvailable stores the frame's delay, wakes the render loop and
                    // then blocks until that frame has been drawn. The end signal wakes the loop
                    // without blocking.
                    mGifBitmapDrawer.gifFrameListener = object : GifBitmapDrawer.GifFrameListener {
                        override fun frameAvailable(frameBitmap: Bitmap?, isRend: Boolean,
                                                    delays: Int) {
                            lock.withLock {
                                delay = delays
                                frameDelay = delay.toLong()
                                isEnd = isRend
                                if (!isRend) {
                                    //通知拷贝数据
                                    gifFrameAvailableCondition.signal()
                                    //等待数据消费
                                    gifFrameAvailabledCondition.await()
                                } else {
                                    gifFrameAvailableCondition.signal()
                                }

                            }
                        }
                    }
                    // On the first pass frameDelay is 0, so one frame is drawn before waiting for
                    // the first GIF frame. With frameDelay 250, frames are drawn at +0, +100 and
                    // +200 before handing back.
                    while (mPts <= item.endTimestamp) {
                        try {
                            lock.lock()
                            val framePtsEnd = mPts + frameDelay
                            while (mPts <= framePtsEnd) {
                                drawAndEncode(100, mGifBitmapDrawer, eGLSurfaceHolder)
                            }
                            if (isEnd) {
                                break
                            }
                            // await releases the lock, which lets the listener's frameAvailable
                            // run and deliver the next frame.
                            gifFrameAvailabledCondition.signal()
                            gifFrameAvailableCondition.await()
                        } finally {
                            lock.unlock()
                        }
                    }
                    Log.e(TAG, "gifBitmapDrawer.release() mPts = $mPts")
                    mGifBitmapDrawer.release()
                }
            }
        }
        // Cleared after every part, so release skips the decoder between parts.
        isDecodeStart = false
        LogUtils.d(TAG, "exit-")
    }

    /**
     * Percent of the total duration: mPts 5000 of 20000 gives 25. A total of 0 makes the Long
     * division throw, which run reports through onError.
     */
    private fun notifyProgress() {
        val progress = mPts * 100 / mAllPartTotalDuration
        mMuxerEventListener?.onProgress(progress.toInt(), hashCode = this.hashCode())
    }

    /**
     * Used by drawAndEncode over media. It builds a drawer for the first uncreated window
     * containing mPts. Between windows the previous drawer keeps drawing its text.
     */
    private fun findCurrentSentenceTextDrawer() {
        //段落的文本
        val currentSentenceTextDraw =
            mTextDrawEntities.find { mPts >= it.startTimestamp && mPts <= it.endTimestamp && !it.created }

        if (currentSentenceTextDraw != null) {
            currentSentenceTextDraw.created = true
            mTextDrawer = TextDrawer(
                currentSentenceTextDraw.text,
                currentSentenceTextDraw.gravity
            )
            mTextDrawer!!.setCreateGlobalInfo(createGlobalInfo)
            mTextDrawer!!.setWorldSize(mOutputWidth, mOutputHeight)
            mTextDrawer!!.textureID = OpenGLUtils.createTextureId()
        }

        // Text is dropped only after mPts passes the end of the last window in list order.
        if (mTextDrawEntities.isNotEmpty() && currentSentenceTextDraw == null) {
            if (mPts >= mTextDrawEntities[mTextDrawEntities.lastIndex].endTimestamp) {
                mTextDrawer?.release()
                mTextDrawer = null
            }
        }
    }

    /**
     * Draw order is media first and text on top. The frame is stamped with mPts before the step is
     * added, then the encoder is drained.
     */
    internal fun drawAndEncode(ptsDelta: Long, frameDrawer: IDrawer, eGLSurfaceHolder: EGLSurfaceHolder) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
        findCurrentSentenceTextDrawer()
        notifyProgress()
        frameDrawer.draw()
        mTextDrawer?.draw()
        eGLSurfaceHolder.timestamp = mPts * 1000

        eGLSurfaceHolder.swapBuffers()
        // Draining after every swap keeps encoder output from backing up while frames are fed in.
        encodeSurfaceData()
        mPts += ptsDelta
        LogUtils.d(TAG, "drawAndEncode  pts:$mPts ptsDelta:$ptsDelta")
    }

    /**
     * 编码
     */
    @Synchronized
    private fun encodeSurfaceData(
    ) {
        // Drains until the codec reports no output within 1000 µs. @Synchronized serialises drains
        // on this instance.
        while (true) {
            //获得编码器输出缓冲区的索引
            //当成功地输出了一个output buffer，则返回一个index
            var index = mEncodeCodec.dequeueOutputBuffer(bufferInfo, 1000)
            //暂时没有可用的输出缓存区
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                break
            }
            //输出缓冲区格式已更改，客户端必须参考新格式
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                //视频编码器启动，添加视频轨道
                if (mVideoTrackIndex < 0) {
                    // Runs once, on the first format change. writeSampleData below needs this
                    // track index and the started muxer.
                    val outputFormat = mEncodeCodec.outputFormat
                    mVideoTrackIndex = mMediaMuxer.addTrack(outputFormat)
                    mMediaMuxer.start()
                    Log.e(TAG, "--------------video track add!!!")
                }
                continue
            }
            //输出缓冲区已更改，客户端必须再次引用输出缓冲区阵列
            if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                mOutputBuffers = mEncodeCodec.outputBuffers
                continue
            }
            if (index >= 0 && !canceled) {
                Log.e(TAG, "encodeSurfaceData bufferInfo.size = ${bufferInfo.size} bufferInfo.offset = ${bufferInfo.offset} ," +
                        " pts = ${bufferInfo.presentationTimeUs / 1000000} , pts = ${bufferInfo.presentationTimeUs} , flags = ${bufferInfo.flags}")
                val length = bufferInfo.size
                val outData = mOutputBuffers[index]
                // Bounds the buffer to this sample's bytes before it is written.
                outData.position(bufferInfo.offset)
                outData.limit(bufferInfo.offset + length)

                outData.position(bufferInfo.offset) //SPS PPS 根据偏移 写入输出流
                // printH264Info reads with an absolute get, so the position set above is unchanged
                // for writeSampleData.
                printH264Info(outData, bufferInfo.presentationTimeUs / 1000000)

                mMediaMuxer.writeSampleData(mVideoTrackIndex, outData, bufferInfo)
                mEncodeCodec.releaseOutputBuffer(index, false)
                // From here on, release knows there is a started muxer to stop.
                isMuxerStart = true
            }
        }
    }

    /**
     * Each call adds 1000 / FPS ms to mEncodePts and returns microseconds: at FPS 25 the calls
     * return 40000, 80000 and so on.
     */
    private fun getCustomPts(): Long {
        val mCustomTimeStamp = 1000L / FPS
        //按帧间隔连续自增
        mEncodePts += mCustomTimeStamp
        // 毫秒转为微秒
        return mEncodePts * 1000
    }

    /**
     * Masks the low 5 bits of the byte after a 4-byte start code to get the H.264 NAL type: 5 is
     * an IDR slice, 7 is an SPS, 1 is a non-IDR slice. pts arrives in whole seconds.
     */
    private fun printH264Info(outputBuffer: ByteBuffer, pts: Long) {
        // Simply print the NAL type.  The buffer should start with: 00 00 00 01 <NAL>.
        val offset = 4
        val b = (outputBuffer.get(offset) and 0x1F).toInt()
        if (b == 5) {
            LogUtils.d(TAG, "H264 关键帧 pts=$pts")
        } else if (b == 7) {
            LogUtils.d(TAG, "H264 SPS PPS  pts=$pts")
        } else if (b == 1) {
            LogUtils.d(TAG, "H264 普通帧  pts=$pts")
        }
    }

    /**
     * onAudioDemuxer fires once after normalization and before drawing. onEnd fires only on an
     * uncancelled finish and reports the final encode size; onError only on an uncancelled failure.
     */
    interface MuxerEventListener {
        /**
         * normalization passes FFmpeg's own progressName and hash; drawing uses the default name
         * and this muxer's hashCode.
         */
        fun onProgress(progress: Int,
                       progressName: String = "视频合成中...", hashCode: Any)

        fun onEnd(mOutputWidth: Int, mOutputHeight: Int)

        fun onAudioDemuxer()

        fun onError(msg: String)
    }

    /**画笔队列实体*/
    internal data class FrameDrawEntity (
            //当前 Entity 开始时的时间戳
            val startTimestamp: Long,
            val endTimestamp: Long,
            val media: MediaItemEntity,
            // 该 Entity 是否已经创建了对应的 Drawer
            var created: Boolean = false
    )
}
