/*
 * Plays an ordered list of video, image and synced-cut video clips on a GL surface, with one
 * looping background audio track. Almost all control runs as handler messages on the
 * "requestRender" thread. start() posts START, which builds decoders, calls playNextVision and
 * posts VIDEO. VIDEO holds rendering until the renderer has cached enough frames; after that the
 * renderer's draw callback paces each following frame by posting VIDEO again after getDelayMs'
 * interval. The run() loop moves decoded frames from whichever queue mVideoGlobalDecodeData points
 * at into the renderer. A pause blocks the handler thread in playWait on mStatusLock until
 * resume() or release() calls notifyAll.
 */
package com.cytelix.core.player

import android.content.Context
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.SurfaceHolder
import com.blankj.utilcode.util.DeviceUtils
import com.cytelix.core.entity.TempoJsonConfig
import com.cytelix.core.gles.renderer.PQEditorPreviewRenderer
import com.cytelix.core.player.task.FrameCache
import com.cytelix.core.player.task.IPlayerCacheComponent
import com.cytelix.core.player.task.MediaClipItem
import com.cytelix.core.player.task.PQPlayerVideoCacheComponent
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.Method
import com.cytelix.core.utils.Print
import com.cytelix.core.utils.ThreadUtils
import com.cytelix.core.utils.Utils
import com.cytelix.core.utils.VideoUitls
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import kotlin.math.max
import kotlin.math.round

 const val DRAW_SPEED = 0
const val DRAW_SKIP = 1
const val DRAW_MUSIC = 2
const val DRAW_IMAGES = 3
 /**
  * Handler `what` codes that handleMessage dispatches: NEXT_IMAGE moves on after an image's
  * display time, VIDEO_RENDERER_CHECK_COMPLETE waits for the renderer cache to drain, and
  * NEXT_CARD_POINT_VIDEO switches to the next prepared synced-cut decoder.
  */
 const val NEXT_IMAGE = 4
 const val VIDEO_RENDERER_CHECK_COMPLETE = 5
const val NEXT_CARD_POINT_VIDEO = 6

 /**
  * SURFACE_CREATE, START and RELEASE are also handler codes, so their values must not collide with
  * the other codes handleMessage matches.
  */
 const val SURFACE_CREATE = 7
 const val START = 10
const val RELEASE = 11


 /**
  * Handler codes as well: IMAGE draws the current still, VIDEO requests a video frame render,
  * CHECK_RENDERER_CONPLETED polls for the end of playback and PLAY_CHECK polls the decode status.
  */
 const val CHECK_RENDERER_CONPLETED = 3
 const val  IMAGE = 1
 const val VIDEO = 2
 const val PLAY_CHECK = 9

/**
 * Runnable supplies the frame-reader loop registered in the constructors, and Handler.Callback
 * receives every message posted to mHandler on the requestRender thread.
 */
class PQEditPlayerSurfaceView : GLSurfaceView, IEditPlayer, Runnable, Handler.Callback {
    var mSpeedConfig: TempoJsonConfig? = null


    /**
     * 视频帧缓存队列
     */
    private var mVideoGlobalDecodeData: LinkedBlockingQueue<DecodeData>? = null

    /**
     * 读取frame 同步锁
     */
    private val mReadFrameLock = Any()

    private val YUV_PUT_THREAD_ID = "YUV_PUT_THREAD_ID"


    /**
     * Never assigned here, so stop() and seekTo() reach it only through a null-safe call.
     */
    var mADecodeCacheComponent: IPlayerCacheComponent? = null

    /**
     * Decoder that currently feeds frames. For a VIDEO clip it is a freshly built component. For a
     * synced-cut clip it is an entry of mVideoDecodeCacheLists. pause, resume and seek act on it,
     * and clearCache releases it and sets it to null.
     */
    var mVDecodeCacheComponent: IPlayerCacheComponent? = null
    /**
     * Set the first time playAudio runs after a reset, so the start notification and the audio
     * player fire once per playback, not on every VIDEO message.
     */
    var isDraw = false

    /**
     * Milliseconds spent polling in PLAY_CHECK, which adds 1500 per round. Cleared by reset().
     */
    private var mCheckPlayStatusDuration = 0

    var TAG = this.javaClass.simpleName;

    /**
     * 队列解码状态和播放状态
     *
     */
    private var mPlayStatus = 6

    /**
     * 图片渲染帧率 25
     */
    private val IMAGE_FPS = 25

    /**
     * 默认渲染间隔（毫秒）
     */
    private val IMAGE_INTERVAL = 40L

    /**
     * 当前素材集合
     */
    var mSource: HashMap<SourceType, ArrayList<MediaClipItem>>? = null


    /**
     * 播放index
     */

    private var mVideoPlayerIndex = 0

    /**
     * 渲染类型，1 为卡点视频
     */
    var mDrawType = 0

    /**
     * Position in mVideoDecodeCacheLists of the synced-cut decoder being played.
     * NEXT_CARD_POINT_VIDEO increments it and skipReset sets it back to 0.
     */
    private var mPlayerVideoCacheIndex = 0

    /**
     * Every decoder in mVideoDecodeCacheLists below this index has been started. START starts that
     * many up front, and each NEXT_CARD_POINT_VIDEO starts the decoder at this index and then
     * moves it up one, so the window of started decoders slides forward.
     */
    private var mPrepareVideoCacheIndex = 10


    /**
     * Holds the decoded-frame cache. Its cacheSize drives every wait in handleMessage: the preload
     * gate, the image hand-off and the completion check.
     */
    private var mEditorRenderer: PQEditorPreviewRenderer? = null


    /**
     * 当前draw的位移
     */
    private var mPlayProgress = 0L

    /**
     * 播放监听
     */
    private var mPlayerListener: IPlayerListener? = null

    /**
     * 音频播放器
     */
    var mAudioPlayer: AudioPlayer? = null


    /**
     * 渲染消息处理
     */
    private var mHandler: Handler? = null


    /**
     * 控制读取frame任务的flag
     */
    @Volatile
    private var mReadThreadExit = false

    /**
     * 控制pause
     */
    @Volatile
    private var isPauseLock = false

    /**
     * 当前素材的总时间
     */
    var mDrawTotalDuraion = 0L

    /**
     * 总位移
     */
    @Volatile
    private var mTotalPts = 0L

    /**
     * pts of the previous frame seen by getNewTempoPts, which uses it to compute each
     * frame-to-frame gap.
     */
    private var mPrePts = 0L

    /**
     * 不改变原帧率的位移
     */
    private var mNewTempoPts = 0L
    /**
     * 不改变原帧率的位移
     */
    private var mPreTempoPts = 0L
    /**
     * 视频间隔位移
     */
    private var mPreVideoPts = 0L

    private var isCancel = false;

    /**
     * 全变速 变速json
     */
    private val mTempoConfigs: ArrayList<TempoJsonConfig> = ArrayList()

    /**
     * 变速总时间
     */
    private var mTotalTempoPts = 0L


    /**
     * Index of the tempo segment in mTempoConfigs that applies to the current pts. It only moves
     * forward, one step per getDelayMs call, until reset() sets it to 0.
     */
    private var mTempoConfigIndex = 0

    /**
     * Used only to log the time between handler messages.
     */
    var lastMessageTime = 0L

    /**
     * 是否预缓存帧
     */
    @Volatile
    private var mIsPreLoadFrame = true


    /**
     * Turns on the verbose tempo and cache logs.
     */
    private var DEBUG = false


    /**
     * 请求渲染线程
     */
    private val mRequestRendererHandlerThread = HandlerThread("requestRender")


    /**
     * The order matters: the renderer must exist before setYUVDataCallback registers on it, and
     * the HandlerThread must be started before a Handler can be built on its looper. Finally the
     * reader loop in run() is registered with ThreadUtils.
     */
    constructor(context: Context?) : super(context) {
        initRender()
        setYUVDataCallback()
        mRequestRendererHandlerThread.start()
        mHandler = Handler(mRequestRendererHandlerThread.looper, this)
        ThreadUtils.addTask("globle_read_frame", this)
    }

    /**
     * Runs the same setup, in the same order, as the one-argument constructor.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initRender()
        setYUVDataCallback()
        mRequestRendererHandlerThread.start()
        mHandler = Handler(mRequestRendererHandlerThread.looper, this)
        ThreadUtils.addTask("globle_read_frame", this)

    }

    /**
     * Runs the first time a frame or image is rendered after a reset. It notifies the listener on
     * the main thread, then starts the global audio. Any error from playerGlobal is swallowed, so
     * video keeps playing without sound.
     */
    private fun playAudio() {
        if (!isDraw) {
            isDraw = true
            ThreadUtils.runMainThread {
                mPlayerListener?.onPlayerStart(null)
            }
            try {
                playerGlobal()
                LogUtils.d(TAG, "测试同步播放问题：play")
            } catch (e: Throwable) {

            }
        }
    }


    /**
     *  缓存池帧率
     */
    private var mVCacheSize = 30
    /**
     * Returns false if any of the first mPrepareVideoCacheIndex decoders holds fewer than 3
     * packets. Returns true for an empty list or when every checked decoder has at least 3.
     */
    private fun isCacheAvailable(): Boolean {
        var index = 0
        for (videoCacheComponent in mVideoDecodeCacheLists) {
            if (index < mPrepareVideoCacheIndex) {
                val size = videoCacheComponent.getPacketSize()
                LogUtils.e(TAG, "isCacheAvailable index=$index packetSize=${size}")
                if (size < 3) {
                    return false
                }
            }
            index++
        }
        return true
    }

    /**
     * Works out how many frames to preload before rendering starts. START stores the result in
     * mVCacheSize, VIDEO uses it as its threshold, and each branch also pushes it into the
     * renderer through reCacheSize. The base value comes from the content length and the frame
     * rate; then mDrawType picks the final size.
     */
    private fun getPreCacheSize(
        duration: Long? = null
    ): Int {
        // Content length in whole seconds, at least 1. A null duration passed to drawType leaves
        // this at 1.
        var totalDuration = max(mDrawTotalDuraion / 1000, 1)
        var frameSize = 10
        var video = mSource?.get(SourceType.MEDIA)?.filter { it.isVideo() }
        // Starts at 25 and only grows through max, so the probed video rate never pulls it below
        // 25. A probe that throws sets it back to 25.
        var frameRate = 25
        video?.apply {
            if (this.isNotEmpty()) {
                // Sums each video's trimmed span. For example 1500 ms plus 2500 ms gives 4000 ms,
                // which becomes 4 s.
                totalDuration = max(this.map { (it.endTime - it.startTime) }.sum() / 1000, 1)
                try {
                    this.forEach {
                        val frameRate2 = VideoUitls.getVideoFps(it.path)
                        frameRate = max(frameRate2, frameRate)
                    }
                } catch (e: Throwable) {
                    frameRate = 25
                }
            }
        }
        if (frameRate == 0) {
            frameRate = IMAGE_FPS
        }
        // A positive duration argument overrides both computed lengths.
        duration?.apply {
            if (this > 0) {
                totalDuration = this
            }
        }
        // Length tiers, for example 4 s at 30 fps falls in 3..5 and gives 30 * 3 = 90 frames,
        // while 12 s at 25 fps gives 25 * 6 = 150.
        frameSize = when (totalDuration) {
            in 1..2 -> {
                frameRate * 2
            }
            in 3..5 -> {
                frameRate * 3
            }
            in 6..7 -> {
                frameRate * 5
            }
            in 8..Int.MAX_VALUE -> {
                frameRate * 6
            }
            else -> {
                frameRate
            }
        }
        // This cap holds only for drawType 1 when that branch keeps the tier value. The other
        // branches overwrite frameSize afterwards.
        if (frameSize > 180) {
            frameSize = 180
        }
        when (mDrawType) {
            0 -> {
                var maxTempo: Double = 1.0
                if (mTempoConfigs.isNotEmpty()) {
                    // Only the first three tempo segments are considered. For example vtempo
                    // values of 1.0, 3.0 and 1.5 give a maximum of 3.0, which selects 200 frames.
                    val endIndex = minOf(2, mTempoConfigs.size - 1)
                    for (i in 0..endIndex) {
                        maxTempo = mTempoConfigs[i].vtempo.coerceAtLeast(maxTempo)
                    }
                }
                if (maxTempo <= 1.0) {
                    frameSize = 10
                }
                if (maxTempo > 1.0 && maxTempo <= 2.5) {
                    frameSize = 50
                }
                if (maxTempo > 2.5) {
                    frameSize = 200
                }
                mEditorRenderer?.reCacheSize(frameSize)
            }
            1 -> {
                // For drawType 1 the tier value is replaced when content runs longer than 10 s or
                // at 30 fps or more. For example 12 s at 30 fps gives 30 * 8 = 240, 60 fps gives
                // 600 and 25 fps gives 125, all above the 180 cap.
                if (totalDuration > 10 || frameRate >= 30) {
                    if (26 <= frameRate && frameRate <= 35) {
                        frameSize = frameRate * 8
                    }
                    if (36 <= frameRate && frameRate <= 120) {
                        frameSize = frameRate * 10
                    }
                    if (16 <= frameRate && frameRate <= 25) {
                        frameSize = frameRate * 5
                    }
                    if (frameRate <= 15) {
                        frameSize = 100
                    }
                    mEditorRenderer?.reCacheSize(frameSize)
                } else {
                    mEditorRenderer?.reCacheSize(frameSize)
                }
            }

            2 -> {
                frameSize = 10
                mEditorRenderer?.reCacheSize(10)
            }
            else -> {
                // For any other draw type the value is PRE_CACHE_SIZE * PRE_CACHE_BUF_COUNT, which
                // is 100 with both at 10. START calls initPreLoadMediaCodecCount before this
                // method, so PRE_CACHE_SIZE is already current here.
                frameSize = PRE_CACHE_SIZE * PRE_CACHE_BUF_COUNT
                mEditorRenderer?.reCacheSize(frameSize)
            }
        }
        LogUtils.e(
            TAG,
            "getPreCacheSize->:maxDuration=${totalDuration}s fps=$frameRate frameSize=$frameSize"
        )
        return frameSize
    }


    /**
     * Compares the device model string with two listed models; a match lowers the number of
     * decoders started in advance.
     */
    private fun blacklist(): Boolean {
        return "MI6X" == DeviceUtils.getModel() || "V2055A" == DeviceUtils.getModel()

    }

    /**
     * Sets PRE_CACHE_SIZE, which skipReset later copies into mPrepareVideoCacheIndex. API 23 and
     * below gets 5 and the two listed models get 6. On any other device the result is 10 whichever
     * way isBigBitrateVideo answers, though that probe still runs over every MEDIA item.
     */
    private fun initPreLoadMediaCodecCount() {
        PRE_CACHE_SIZE = if (Build.VERSION.SDK_INT > 23) {
            LogUtils.d(TAG, "devices=${DeviceUtils.getModel()}")
            val pRE_CACHE_SIZE = if (blacklist()) 6 else 10
            if (blacklist()) {
                pRE_CACHE_SIZE
            } else {
                if (isBigBitrateVideo(mSource?.get(SourceType.MEDIA))) {
                    10
                } else {
                    pRE_CACHE_SIZE
                }
            }

        } else {
            5
        }
    }


    /**
     * Returns true at the first item whose longer side is at least 1080 and whose bitrate is above
     * 20 Mbps. The integer division means 20.9 Mbps counts as 20 and does not qualify. Every item
     * is probed whatever its type. The first probe that throws ends the scan with false.
     */
    private fun isBigBitrateVideo(mediaClipItems: ArrayList<MediaClipItem>?): Boolean {
        mediaClipItems?.apply {
            forEach {
                try {
                    val videoInfo = VideoUitls.getVideoInfo(it.path)
                    val width = videoInfo.videoWidth.toLong()
                    val height = videoInfo.videoHeight.toLong()
                    val max = max(width, height)
                    val bitrate = videoInfo.bitrate.toLong() / 1000000
                    LogUtils.e(TAG, "videoInfo=$videoInfo")
                    if (max >= 1080 && bitrate > 20) return true
                } catch (e: Throwable) {
                    e.printStackTrace()
                    LogUtils.e(TAG, "videoInfo error=$e path=${it.path}")
                    return false
                }
            }
        }
        return false
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        super.surfaceCreated(holder)
        LogUtils.e(TAG, "GL生命周期 surfaceCreated")
    }


    /**
     * Posts SURFACE_CREATE after 100 ms. handleMessage keeps posting it again until a player
     * listener has been set, so onSurfaceCreate is never lost because the listener arrived late.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        LogUtils.e(TAG, "GL生命周期 onFinishInflate")
        //延迟通知surface创建
        sendRendererMessage(
            SURFACE_CREATE,
            100L
        )

    }

    /**
     * 初始化render
     */
    private fun initRender() {
        // Frees the previous renderer's surface resources before replacing it. On first
        // construction there is no renderer yet, so nothing is freed.
        mEditorRenderer?.onSurfaceDestory()
        mEditorRenderer = PQEditorPreviewRenderer(context)
        //GL版本
        setEGLContextClientVersion(2)
        setRenderer(mEditorRenderer)
        setRenderMode(RENDERMODE_WHEN_DIRTY)
    }


    private fun setVideoFrameCache(mediaClipItem: MediaClipItem) {
        // Creates the shared queue once, with mVCacheSize as its capacity. Later calls keep the
        // existing queue and its capacity even if mVCacheSize has changed since.
        if (mVideoGlobalDecodeData == null) {
            mVideoGlobalDecodeData =
                LinkedBlockingQueue(mVCacheSize)
        }
    }

    /**
     * 缓存队列最大缓存强制4秒
     */
    private fun getMediaItemMaxCacheSize(mediaClipItem: MediaClipItem): Int {
        // Tiers by endTime in whole seconds: above 4 gives 120, 2 to 4 gives 90, 0 to 1 gives 30
        // and a negative value gives 120. For example 3500 ms is 3 s and maps to 90.
        return if ((mediaClipItem.endTime / 1000) > 4) {
            mediaClipItem.run {
                120
            }
        } else if (2L <= (mediaClipItem.endTime / 1000) && (mediaClipItem.endTime / 1000) <= 4) {
            90
        } else if (0L <= (mediaClipItem.endTime / 1000) && (mediaClipItem.endTime / 1000) <= 2L) {
            30
        } else {
            120
        }
    }

    /**
     * The renderer hands this callback the pts, media type and fps of each frame. For an ordinary
     * frame the callback computes the next interval, adds it to mPlayProgress, reports progress
     * and posts VIDEO after that delay. The next render request therefore comes from this
     * callback, which makes it the pacing loop of video playback.
     */
    private fun setYUVDataCallback() {
        mEditorRenderer?.setYUVDrawCallback { pts, mediaType, fps ->
            if (mediaType != MediaType.VIDEO_END_PACKET) {
                val curPts = pts
                // getDelayMs returns one value on the synced-cut path, and two on the tempo path:
                // the interval and the tempo-adjusted pts gap.
                val delays = getDelayMs(2, curPts, fps)
                if (progress(mPlayProgress)) {
                    val delay = if (mDrawType != 0) {
                        val delayMs = delays[0]
                        mPlayProgress += delayMs
                        delayMs
                    } else {
                        // For drawType 0 the second element, the tempo-adjusted pts gap, is what
                        // actually gets posted. For example frames at pts 960 and 1000 inside a 2x
                        // segment post VIDEO after 20 ms. With no tempo segments the only element
                        // is the 40 ms image interval.
                        val delayMs = if (delays.size > 1) delays[1] else delays[0]
                        mPlayProgress += delayMs
                        delayMs
                    }
                    LogUtils.d(TAG, "onDecodeData fps=${fps} delayMs=$delays")
                    Print.start("渲染帧时间耗时", Method(System.currentTimeMillis(), "fps=${fps} delayMs=${delays}"))
                    sendRendererMessage(
                        VIDEO,
                        delay
                    )
                }
            } else {
                if (mDrawType == 1) {
                    LogUtils.d(
                        TAG, "onDecodeData VIDEO_END_PACKET--> VIDEO_END_PACKET="
                                + "$mPlayerVideoCacheIndex $mPrepareVideoCacheIndex"
                    )
                }
                // After an end packet VIDEO is polled again every 20 ms while mVideoPlayerIndex
                // still points inside the MEDIA list. This keeps the render loop alive across the
                // switch to the next clip.
                if (mVideoPlayerIndex <= (mSource?.get(SourceType.MEDIA)?.size ?: 0) - 1) {
                    sendRendererMessage(
                        VIDEO,
                        20L
                    )
                }

            }
        }
    }

    /**
     * Returns the gap from the previous pts and records the current one. A pts of 0 or less yields
     * the nominal frame time, for example 40 ms at 25 fps or at fps 0. After a reset the first gap
     * is the whole pts, because mPreVideoPts is 0.
     */
    private fun getFrameInterval(pts: Long, fps: Int): Long {
        val frameInterval = 1000L / (if (fps == 0) 25 else fps)
        val delayMs = if (pts > 0) pts - mPreVideoPts else frameInterval
        mPreVideoPts = pts
        return delayMs

    }

    /**
     * 获取帧间隔（毫秒）
     * 卡点视频按帧pts差值计算；其他情况按变速json配置计算，
     * 变速区间内的帧间隔按倍速缩短，倍速大于2时丢帧。
     */
    private fun getDelayMs(type: Int, oldPts: Long, inputFps: Int = 25): LongArray {
        // Synced-cut path: a gap above 200 ms, such as a jump at a clip boundary, is replaced by
        // the nominal frame time. For example a 5000 ms jump at 30 fps becomes 33 ms.
        if (mDrawType == 1 && type == 2) {
            val frameRate = if (inputFps == 0) 25 else inputFps
            val interval = getFrameInterval(oldPts, frameRate)
            var delays = if (interval > 200) 1000L / frameRate else interval
            LogUtils.d(TAG, "卡点帧间隔=$delays fps=$frameRate")
            return longArrayOf(delays)
        } else {
            var pts = oldPts
            val frameRate = if (inputFps == 0) 25 else inputFps
            // Without tempo segments, or once every segment has been passed, every frame uses the
            // fixed 40 ms interval.
            if (mTempoConfigs.isEmpty()) {
                return longArrayOf(IMAGE_INTERVAL)
            }
            if (mTempoConfigIndex > mTempoConfigs.size - 1) {
                LogUtils.e(TAG, "requestRender start video 2 ${mEditorRenderer?.cacheSize}")
                return longArrayOf(IMAGE_INTERVAL)
            }
            var localPts = mTempoConfigs[mTempoConfigIndex]
            // Moves to the next segment once pts reaches the current one's end, at most one step
            // per call. The segments must therefore be in ascending time order.
            if (pts >= localPts.end) {
                mTempoConfigIndex++
                LogUtils.d(
                    TAG,
                    "取下一个点=" + "${pts}:${mTempoConfigs.getOrNull(mTempoConfigIndex)?.start}"
                )
            }
            if (mTempoConfigIndex > mTempoConfigs.size - 1) {
                LogUtils.e(TAG, "requestRender start video 2 ${mEditorRenderer?.cacheSize}")
                return longArrayOf(IMAGE_INTERVAL)
            }
            localPts = mTempoConfigs[mTempoConfigIndex]
            var delays = IMAGE_INTERVAL
            var start: Long = localPts.start
            var end: Long = localPts.end
            var tempo = localPts.vtempo
            var newPts = 0L
            // Draw types 1 and 2 ignore the segment speed, so only the segment boundaries still
            // apply.
            if (mDrawType == 1 || mDrawType == 2) {
                tempo = 1.0
            }
            when (type) {
                2 -> {
                    if (pts in start until end) {
                        //倍速大于2时丢帧，间隔按原帧率
                        if (tempo > 2.0) {
                            // Drops round(tempo) - 1 cached frames, and stops early if the cache
                            // empties. For example 3.0x drops 2 frames per drawn frame and keeps
                            // the nominal interval, so 1 frame in 3 is shown.
                            var tempoFps = round(tempo).toInt() - 1
                            LogUtils.d(
                                TAG,
                                "dropFrame---> in=${mEditorRenderer?.cacheSize}"
                            )
                            while (tempoFps > 0) {
                                //缓存为空时停止丢帧
                                if ((mEditorRenderer?.cacheSize ?: 0) <= 0) {
                                    break
                                }
                                mEditorRenderer?.dropFrame()
                                tempoFps--
                            }

                            LogUtils.d(
                                TAG,
                                "dropFrame---> out=${mEditorRenderer?.cacheSize}"
                            )
                            delays = (1000 / frameRate).toLong()
                        } else {
                            // Integer division runs first: at 30 fps, 1000 / 30 = 33, and at 1.5x
                            // that becomes 22 ms.
                            delays = ((1000 / frameRate) / tempo).toLong()
                        }
                    } else {
                        delays = ((1000 / frameRate)).toLong()
                    }
                    newPts = getNewTempoPts(
                        pts, start, end, tempo
                    )
                }
                1 -> {
                    // Type 1 treats the incoming value as an image display interval: it is added
                    // to mTotalPts, and the running total becomes the pts.
                    mTotalPts += pts
                    LogUtils.d(TAG, "图片渲染间隔：=" + "$pts")
                    delays = pts
                    pts = mTotalPts
                }
            }
            if (DEBUG) {
                LogUtils.d(
                    TAG, "allMaterialTempoJson " +
                            "当前倍速延迟=$delays \n" +
                            "当前         pts=$pts \n" +
                            "tempo-total   mTotalTempoPts=$mTotalTempoPts \n" +
                            "速率       start=${localPts.start} \n" +
                            "速率        end=${localPts.end} \n" +
                            " pts          =" + "$pts \n" +
                            " fps          =" + "$frameRate \n" +
                            " tempo       =" + "${localPts.vtempo} \n" +
                            " mNewTempoPts       =" + "$mNewTempoPts \n" +
                            " 队列size       =" + "${mVDecodeCacheComponent?.getPacketSize()} \n" +
                            "mTotalPts      =$mTotalPts \n"
                )
            }
            // Running total of every returned interval; only the debug log reads it.
            mTotalTempoPts += delays
            return longArrayOf(delays, newPts)
        }

    }

    /**
     * 变速后的pts间隔：变速区间内为（当前pts - 上帧pts）/ 变速率，区间外不变
     */
    fun getNewTempoPts(curPts: Long, start: Long, end: Long, tempo: Double): Long {
        // Inside [start, end) the gap from the previous pts is divided by tempo and rounded, so
        // 960 to 1000 at 2.0 gives 20. Outside the range the raw gap, here 40, is returned.
        // mPrePts is updated on every call either way.
        var mNewCurrentPts = 0L
        if (curPts in start until end) {
            val new = (curPts - mPrePts) / tempo
            mNewCurrentPts = round(new).toLong()
        } else {
            mNewCurrentPts = (curPts - mPrePts)
        }
        mPrePts = curPts
        return mNewCurrentPts
    }

    private var mImageDrawCount = 0
    /**
     * Posts a fresh Message to the requestRender thread. Earlier pending messages with the same
     * code stay queued, so callers that need one pending instance call removeRendererMessage
     * first, as start() does.
     */
    fun sendRendererMessage(mediaType: Int, delayMs: Long) {
        LogUtils.d(TAG, "sendRendererMessage mediaType=$mediaType delayMs=$delayMs")
        Message().apply {
            what = mediaType
            mHandler?.sendMessageDelayed(this, delayMs)
        }
    }

    private fun removeRendererMessage(mediaType: Int) {
        mHandler?.apply {
            this.removeMessages(mediaType)
        }
    }


    /**
     * Keeps the caller's map itself. appendSource, updateImages, updateTrack and START's endTime
     * change for a final image therefore all change the caller's data.
     */
    override fun setDataSource(source: HashMap<SourceType, ArrayList<MediaClipItem>>?) {
        this.mSource = source
    }


    /**
     * The view must already have layout params. The height is rounded down to a multiple of 16 and
     * then raised by 16: 1080 becomes 1072 + 16 = 1088, and 1088 becomes 1104. The renderer
     * receives the unpadded size in a post, so it runs after the layout change has been queued.
     */
    override fun adjustPlayerSize(maxWidth: Int, maxHeight: Int, widthHeightRatio: Float) {
        //先锁定宽高
        val size = Utils.calculateWidthAndHeight(maxWidth, maxHeight, widthHeightRatio)
        val resize = arrayOf(size[0], size[1])
        val layoutParams = getLayoutParams()
        layoutParams.width = resize[0]
        //高度按16对齐
        layoutParams.height = resize[1] / 16 * 16 + 16
        setLayoutParams(layoutParams)
        post {
            mEditorRenderer?.setSurfaceSize(resize[0], resize[1])
            LogUtils.d(
                TAG,
                "imageWidth " + "adjustPlayerSize= width=" + width + " height=" + height + " resize[0]=" + resize[0] + " resize[1]=" + resize[1]
            )
        }

    }



    private fun playerMediaRunnable(playIndex: Int) {
        playNextVision(playIndex)
    }

    /**
     * Defaults to the current index; the handler passes an explicit index when it moves forward.
     */
    private fun playerVision(playIndex: Int = mVideoPlayerIndex) {
        playerMediaRunnable(playIndex)
    }

    /**
     * Runs on the handler thread when RELEASE is handled. It returns every counter and index to
     * its starting value so the next START begins from the first clip with the preload gate armed.
     * skipReset copies whatever PRE_CACHE_SIZE holds at that moment.
     */
    private fun reset() {
        mIsPreLoadFrame = true
        isDraw = false
        isPauseLock = false
        mTotalPts = 0
        mPrePts = 0L
        mNewTempoPts = 0
        mPlayProgress = 0
        mTempoConfigIndex = 0
        mTotalTempoPts = 0
        mCheckPlayStatusDuration = 0
        mPreTempoPts = 0
        mPreVideoPts = 0
        mImageDrawCount = 0
        mVideoPlayerIndex = 0
        mPreCacheCheckCount = 0
        mPreCacheCheckSize = 0
        skipReset()
    }


    /**
     * Returns when the GLOBAL_AUDIO list is empty, and skips the rest when the map or the key is
     * missing. Otherwise it stops any earlier player and loops the first audio item. The player's
     * handler sits on the requestRender looper and only logs.
     */
    private fun playerGlobal() {
        LogUtils.d(TAG, "渲染线程:playerGlobal=$mPlayStatus")
        if (mSource?.get(SourceType.GLOBAL_AUDIO)?.isEmpty() == true) {
            return
        }
        mSource?.get(SourceType.GLOBAL_AUDIO)?.apply {
            this[0]?.run {
                //先取消之前播放的
                mAudioPlayer?.stop()
                mAudioPlayer = AudioPlayer(
                    context,
                    object : Handler(mRequestRendererHandlerThread.looper) {
                        override fun handleMessage(msg: Message) {
                            super.handleMessage(msg)
                            LogUtils.d(TAG, "audio player message=${msg.what} path=$path")
                        }
                    }
                )
                mAudioPlayer?.loopPlayUrl(path)
            }
        }
    }

    /**
     * Stops both decoders without touching the handler, the renderer or the audio.
     */
    override fun stop() {
        mVDecodeCacheComponent?.stop()
        mADecodeCacheComponent?.stop()
        mPlayStatus = 1

    }

    /**
     * Clears caches right away on the calling thread, then drops any pending START and posts a new
     * one 1 s later. Several start() calls in quick succession therefore lead to a single START.
     */
    override fun start() {
        LogUtils.e(TAG, "------------- start() 清理缓存 start---------------")
        LogUtils.d(TAG, "渲染线程:start")
        clearCache()
        removeRendererMessage(START)
        sendRendererMessage(
            START, 1000L
        )
    }


    /**
     * 释放
     *
     */
    override fun release() {
        LogUtils.e(TAG, "------------- start() 清理缓存 release---------------")
        LogUtils.d(TAG, "渲染线程:release")
        // Marks the state as released before waking a handler thread parked in playWait, so the
        // woken thread does not go back to waiting. Pending messages are then dropped and RELEASE
        // is posted to run reset() on the handler thread.
        mPlayStatus = 4
        if (isPauseLock) {
            synchronized(mStatusLock) {
                LogUtils.d(TAG, "渲染线程:notifyAll")
                mStatusLock.notifyAll()
                isPauseLock = false
            }
        }
        mHandler?.removeCallbacksAndMessages(null)
        clearCache()
        sendRendererMessage(RELEASE, 0)
    }

    /**
     * 恢复播放
     *
     */
    override fun resume() {
        // From the paused state this resumes. From the released state it restarts through start().
        LogUtils.d(TAG, "渲染线程:resume")
        setPlayStatus(false)
    }


    override fun pause() {
        LogUtils.d(TAG, "渲染线程:pause mPlayProgress=$mPlayProgress")
        // Before anything has played there is nothing to hold, so pausing releases instead. A
        // later resume then restarts through the released-state branch of setPlayStatus.
        if (mPlayProgress <= 0) {
            release()
            return
        }
        if (mPlayStatus == 4) {
            return
        }
        setPlayStatus(true)


    }


    override fun seekTo(ms: Long) {
        mVDecodeCacheComponent?.seekTo(ms)
        mADecodeCacheComponent?.seekTo(ms)
    }

    /**
     * Replaces every segment; a null argument leaves the list empty, so getDelayMs falls back to
     * 40 ms.
     */
    override fun addTempoConfig(ret: ArrayList<TempoJsonConfig>?) {
        super.addTempoConfig(ret)
        mTempoConfigs.clear()
        ret?.apply {
            mTempoConfigs.addAll(this)
        }
    }

    /**
     * Returns the live list, so callers' changes affect pacing directly.
     */
    override fun getTempoConfig(): ArrayList<TempoJsonConfig> {
        return mTempoConfigs
    }

    override fun setPlayerListener(listener: IPlayerListener) {
        super.setPlayerListener(listener)
        this.mPlayerListener = listener
    }

    /**
     * mDrawType 1 selects the synced-cut path in START, run() and getDelayMs. A null duration is
     * stored as 0.
     */
    override fun drawType(type: Int, mergeTotalDuration: Long?) {
        this.mDrawType = type
        this.mDrawTotalDuraion = mergeTotalDuration ?: 0
    }

    override fun addTrack(media: SourceType, mediaClipItem: MediaClipItem) {
        super.addTrack(media, mediaClipItem)
        // Appends to MEDIA whatever the media argument is.
        appendSource(SourceType.MEDIA,mediaClipItem)


    }

    /**
     * Empties the existing list under the given key and refills it. If the key was absent,
     * appendSource creates a new list, and the logged mediaList is then null.
     */
    override fun updateImages(media: SourceType, mediaClipItems: List<MediaClipItem>) {
        if (mSource == null) {
            mSource = HashMap()
        }
        val mediaList = mSource!![media]
        mediaList?.clear()
        mediaClipItems.forEach {
            appendSource(media, it)
        }
        LogUtils.d("updateImages", "全是图片渲染:${mediaList?.size}")


    }

    /**
     * Clears GLOBAL_AUDIO, then stores the given list itself under media. Nothing happens when
     * mSource is null.
     */
    override fun updateMusic(media: SourceType, mediaClipItem: ArrayList<MediaClipItem>) {
        mSource?.get(SourceType.GLOBAL_AUDIO)?.clear()
        this.mSource?.put(media, mediaClipItem)


    }

    override fun updateMusic(media: SourceType, mediaClipItem: MediaClipItem) {
        mSource?.get(SourceType.GLOBAL_AUDIO)?.clear()
        // Needs mSource to exist; after this call GLOBAL_AUDIO holds only the one item.
        mSource?.getOrPut(SourceType.GLOBAL_AUDIO) { ArrayList() }?.add(mediaClipItem)


    }


    override fun updateTrack(media: SourceType, mediaClipItem: MediaClipItem) {
        super.updateTrack(media, mediaClipItem)
        // Matches clips by path, so every clip with the same path gets the new endTime.
        this.mSource?.get(media)?.apply {
            forEach {
                if (it.path == mediaClipItem.path) {
                    it.endTime = mediaClipItem.endTime
                }
            }
        }
    }

    /**
     * Creates the map and the per-type list on first use, so callers can append without setting up
     * either.
     */
    private fun appendSource(type: SourceType, clipItem: MediaClipItem) {
        if (mSource == null) {
            mSource = HashMap()
        }
        if (mSource?.containsKey(type) == true) {
            mSource!![type]?.add(clipItem)
        } else {
            val arrayListOf = arrayListOf<MediaClipItem>()
            arrayListOf.add(clipItem)
            mSource?.put(type, arrayListOf)

        }
    }

    override fun getDataSource(): HashMap<SourceType, ArrayList<MediaClipItem>>? {
        return mSource
    }


    /**
     * Replaces the MEDIA list with the given clips in order. START later turns each video among
     * them into a synced-cut decoder.
     */
    override fun addSkipConfig(skips: SourceType, mediaClipItems: ArrayList<MediaClipItem>) {
        mSource?.get(SourceType.MEDIA)?.clear()
        mediaClipItems.forEachIndexed { index, mediaClipItem ->
            appendSource(SourceType.MEDIA, mediaClipItem)
        }//加入当前片段
        LogUtils.d(
            TAG,
            "CARD_POINT_VIDEO-->Player----->${mVideoDecodeCacheLists.size}"
        )
    }


    /**
     * Stall detection for the VIDEO preload gate. The size records the cache level at the last
     * check, and the count records how many checks saw no change.
     */
    var mPreCacheCheckCount = 0
    var mPreCacheCheckSize = 0

    /**
     * Restarts the decoder window: decoders below PRE_CACHE_SIZE count as started and playback
     * starts at decoder 0.
     */
    private fun skipReset() {
        mPrepareVideoCacheIndex = PRE_CACHE_SIZE
        mPlayerVideoCacheIndex = 0
    }


    private fun clearCache() {
        LogUtils.e(TAG, "------------------- 清理缓存 -----------------")
        //清空队列
        LogUtils.e(TAG, "清理缓存 卡点 mVideoDecodeCacheLists size ${mVideoDecodeCacheLists.size}")
        // Every synced-cut decoder is released and the list emptied, so the next START builds the
        // list again from the MEDIA clips.
        mVideoDecodeCacheLists.forEach {
            LogUtils.e(TAG, "清理缓存 卡点 mVideoDecodeCacheLists ${it.getPacketSize()}")
            it.release()
            it.clearCache()
        }
        mVDecodeCacheComponent?.release()
        mVDecodeCacheComponent?.clearCache()
        mAudioPlayer?.stop()
        mEditorRenderer?.releaseBitmapData()
        LogUtils.e(TAG, "清理缓存 渲染 mEditorRenderer ${mEditorRenderer?.cacheSize}")
        mEditorRenderer?.releaseYUVData()
        mVideoDecodeCacheLists.clear()
        LogUtils.e(TAG, "清理缓存 全局解码 mVideoGlobalDecodeData ${mVideoGlobalDecodeData?.size}")
        mVideoGlobalDecodeData?.clear()
        // Must run before mVDecodeCacheComponent is set to null, otherwise there would be no
        // component left to detach the callback from.
        releasePlayerListener()
        mVDecodeCacheComponent = null
        mAudioPlayer = null
        LogUtils.e(TAG, "------------------- 清理缓存 end -----------------")
    }

    private var mStartCostTime = 0L


    /**
     * 播放下一个Vision 视频、图片
     *
     */
    private fun playNextVision(playIndex: Int) {
        // Plays the clip at playIndex according to its type. VIDEO starts a new decoder on the
        // shared queue, IMAGE shows a still for its span, and CARD_POINT_VIDEO points the reader
        // at an already prepared queue. VIDEO clips advance through the decoder's completion
        // callback, and images through NEXT_IMAGE.
        mVideoPlayerIndex = playIndex
        val size = mSource?.get(SourceType.MEDIA)?.size ?: 0
        //已播放到最后一个素材，检查渲染是否完成
        if (mVideoPlayerIndex >= size) {
            mVideoPlayerIndex = 0
            sendRendererMessage(
                CHECK_RENDERER_CONPLETED, 50L
            )
            return
        }
        val nextPlayerIndex = mVideoPlayerIndex + 1
        // Returns silently when the source map or the MEDIA list is missing.
        val mediaClipItem = mSource?.get(SourceType.MEDIA)?.get(mVideoPlayerIndex) ?: return
        when (mediaClipItem.mediaType) {
            MediaType.VIDEO -> {
                //设置渲染类型
                mEditorRenderer?.setDrawType(MediaType.VIDEO)
                mediaClipItem.apply {
                    //创建帧缓存队列
                    setVideoFrameCache(this)
                    LogUtils.d(
                        TAG,
                        "cache size=$mVCacheSize mediaClipItem.endTime=${mediaClipItem.endTime}"
                    )
                    //前面视频的perPts
                    this.perPts = mTotalPts
                    // The decoder writes into the shared mVideoGlobalDecodeData queue, which run()
                    // drains. Its callback plays nextPlayerIndex when the clip completes.
                    val videoDecodeComponent =
                        PQPlayerVideoCacheComponent(
                            FrameCache(
                                null,
                                mVideoGlobalDecodeData
                            ),
                            this
                        )
                    setPlayerListener(videoDecodeComponent, nextPlayerIndex)
                    videoDecodeComponent.start()
                    mVDecodeCacheComponent = videoDecodeComponent
                }
            }
            MediaType.IMAGE -> {
                // While the renderer still holds 5 or more video frames, the image waits:
                // VIDEO_RENDERER_CHECK_COMPLETE retries this same index every 40 ms until the
                // cache is empty.
                if ((mEditorRenderer?.cacheSize ?: 0) >= 5) {
                    LogUtils.d(
                        TAG,
                        "progress====${mEditorRenderer?.cacheSize}"
                    )
                    sendRendererMessage(
                        VIDEO_RENDERER_CHECK_COMPLETE,
                        40L
                    )
                    return
                }

                // Clears the earlier image's pending draw and advance, so an old timer cannot skip
                // past this image.
                removeRendererMessage(IMAGE)
                removeRendererMessage(NEXT_IMAGE)
                //初始化渲染器
                mEditorRenderer?.setDrawType(MediaType.IMAGE)
                mImageDrawCount = 0
                mEditorRenderer?.apply {
                    //图片帧加入渲染集合
                    this.apply {
                        val imageData = ImageData(
                            MediaType.IMAGE,
                            mediaClipItem.path,
                            mediaClipItem.width,
                            mediaClipItem.height
                        )
                        val samplePointD =
                            mediaClipItem.startTime
                        // Display time is the clip's span; for example 0 to 3000 ms posts
                        // NEXT_IMAGE after 3000 ms, and progress jumps by the whole span at once.
                        val drawDuration =
                            (mediaClipItem.endTime - samplePointD)
                        mPlayProgress += drawDuration
                        progress(mPlayProgress)
                        sendRendererMessage(
                            NEXT_IMAGE,
                            drawDuration
                        )
                        mImageDrawCount++

                        mEditorRenderer?.releaseBitmapData()
                        /**
                         * 重新设置bitmap 需要去掉bitmap缓存。
                         */
                        setImageData(imageData)
                    }

                }
                //对图片进行渲染
                sendRendererMessage(
                    IMAGE,
                    0L
                )
            }
            MediaType.CARD_POINT_VIDEO -> {
                mEditorRenderer?.setDrawType(MediaType.VIDEO)
                // Does nothing when no decoder exists at mPlayerVideoCacheIndex.
                if (mPlayerVideoCacheIndex <= mVideoDecodeCacheLists.size - 1) {
                    mVDecodeCacheComponent =
                        mVideoDecodeCacheLists[mPlayerVideoCacheIndex]
                    // Runs after the new decoder is assigned, so it detaches the callback from
                    // that decoder.
                    releasePlayerListener()
                    //取新的缓存队列，绑定到渲染器
                    mVideoGlobalDecodeData = (mVDecodeCacheComponent as PQPlayerVideoCacheComponent).getCacheQueue() as LinkedBlockingQueue<DecodeData>?
                    LogUtils.d(
                        TAG,
                        "mVideoCacheQueue>>> curFrameQueue=" +
                                "${mEditorRenderer?.cacheSize} " + "$mPlayerVideoCacheIndex" +
                                " ${mVideoGlobalDecodeData?.hashCode() ?: 0}"
                    )
                    // Time from the NEXT_CARD_POINT_VIDEO message to this queue switch, for
                    // logging.
                    val cost = System.currentTimeMillis() - mStartCostTime
                    LogUtils.d(
                        TAG, "skip video renderer cost time=$cost mVideoCacheQueue size=${mVideoGlobalDecodeData?.size}"
                    )
                }
            }
            MediaType.AV -> {

            }
            else -> {
                LogUtils.d(
                    TAG, "mediaClipItem.mediaType =${mediaClipItem.mediaType}"
                )
            }
        }
    }

    /**
     * 播放完成
     */
    private fun playComplete() {
        LogUtils.d(TAG, "progress==playComplete mDrawTotalDuraion=${mDrawTotalDuraion} mPlayStatus")
        // Returns right away once the state is already released, so completion is reported only
        // once. Otherwise playback is released, then the main thread receives full progress,
        // status 4, progress back to 0 and completion, in that order.
        if (mPlayStatus == 4) return
        release()
        ThreadUtils.runMainThread {
            mPlayerListener?.onPlayerProgress(mDrawTotalDuraion, mDrawTotalDuraion)
            mPlayerListener?.onPlayerStatus(4)
            mPlayerListener?.onPlayerProgress(0, mDrawTotalDuraion)
            mPlayerListener?.onPlayerCompleted()
        }

    }

    /**
     * 设置播放位移
     *
     */
    private fun progress(
        dur: Long
    ): Boolean {
        // Posts progress to the main thread and always returns true, so the draw callback's check
        // always passes.
        LogUtils.d(
            TAG,
            "progress==$dur mDrawTotalDuraion=${mDrawTotalDuraion} "
        )
        ThreadUtils.runMainThread {
            mPlayerListener?.onPlayerProgress(dur, mDrawTotalDuraion)
        }
        return true
    }


    /**
     *
     * 释放监听
     */
    private fun releasePlayerListener() {
        mVDecodeCacheComponent?.setPlayerCallback(null)
    }

    /**
     * The callback's onPlayerCompleted calls playNextVision directly, not through the handler, so
     * the move to the next clip happens on whichever thread the decoder reports from.
     */
    private fun setPlayerListener(
        decodeComponent: PQPlayerVideoCacheComponent?,
        nextPlayerIndex: Int
    ) {
        //添加解码回调
        decodeComponent?.setPlayerCallback(object : IPlayerListener {
            override fun onPlayerRestart() {
                super.onPlayerRestart()
            }
            override fun onPlayerStatus(i: Int) {
                super.onPlayerStatus(i)
            }

            override fun onSurfaceCreate() {
                super.onSurfaceCreate()
            }

            override fun onPlayerStart(data: DecodeData?) {
                LogUtils.d(TAG, "IPlayerListener=onPlayerStart=$data ${mTotalPts}")
            }

            override fun onPlayerProgress(pro: Long, total: Long?) {
                //这个是每个片段的开销
                mTotalPts = pro
                LogUtils.d(TAG, "IPlayerListener=onPlayerProgress$pro")
            }

            override fun onPlayerCompleted() {
                LogUtils.d(TAG, "IPlayerListener=onPlayerCompleted ${mTotalPts}")
                playNextVision(nextPlayerIndex)
            }

            override fun onPlayerRelease() {
                super.onPlayerRelease()
                LogUtils.d(TAG, "onPlayerRelease=onPlayerRelease")
            }


            override fun onPlayerError(throwable: Throwable) {
                // Dropping pending VIDEO messages stops the frame pacing loop until another VIDEO
                // is posted.
                mHandler?.removeMessages(VIDEO)
                LogUtils.d(TAG, "IPlayerListener=onPlayerError=$throwable")
                LogUtils.d(TAG, "解码状态=onPlayerError=$throwable")
            }

        })
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                LogUtils.d(TAG, "onTouchEvent ACTION_UP")
                // Each press toggles between paused and playing. Returning false for ACTION_DOWN
                // means the rest of the gesture is not delivered to this view.
                if (mPlayStatus != 2) {
                    setPlayStatus(true)
                } else {
                    setPlayStatus(false)
                }
                return false
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * 设置播放状态
     *
     * 2 暂停，3 播放，4 已释放（重新开始），6 创建
     */
    private fun setPlayStatus(pause: Boolean) {
        // State 6 (created) pauses on any call. State 4 restarts through start(). State 3 with
        // pause set goes to 2 and stops decoding and audio. State 2 without pause goes to 3 and
        // wakes the handler thread. A pause that arrives before any progress turns into a release.
        if (pause && mPlayStatus == 2) return
        when {
            mPlayStatus == 4 -> {
                mPlayerListener?.onPlayerStatus(3)
                mPlayerListener?.onPlayerRestart()
                start()
            }
            (pause && mPlayStatus == 3) || mPlayStatus == 6 -> {
                mPlayStatus = 2
                // Clearing the flag lets the next handleMessage call into playWait and block.
                isPauseLock = false
                mVDecodeCacheComponent?.pause()
                mAudioPlayer?.pause()
                mPlayerListener?.onPlayerStatus(2)
                if (mPlayProgress <= 0) {
                    release()
                    return
                }
            }
            mPlayStatus == 2 && !pause -> {
                mPlayStatus = 3
                // Sets isPauseLock and notifies under mStatusLock so a waiting handler thread
                // wakes. Because the state is already 3, playWait does not park it again.
                synchronized(mStatusLock) {
                    isPauseLock = true
                    LogUtils.d(TAG, "渲染线程:notifyAll")
                    mStatusLock.notifyAll()
                }
                mVDecodeCacheComponent?.resume()
                mAudioPlayer?.resume()
                mPlayerListener?.onPlayerStatus(5)
            }
        }
    }


    /**
     * 判断当前绘制的类型
     */
    private fun findCurDrawMediaType(): Boolean {
        //false文字图片  true 视频
        return mSource?.get(SourceType.MEDIA)?.apply {
            val mediaClipItem = this[mVideoPlayerIndex]
            if (mediaClipItem.isVideo()) {
                return true
            }
        }?.let { false }
                ?: false
    }

    /**
     * Release comes first, so a paused handler thread wakes and RELEASE gets queued. Then the
     * reader loop is stopped and unregistered, the looper quits and any remaining messages are
     * dropped. The renderer's surface is destroyed last.
     */
    override fun onDestory() {
        super.onDestory()
        LogUtils.e(TAG, "GL生命周期 onDestory")
        mSource?.clear()
        release()
        mReadThreadExit = true
        ThreadUtils.removeTask("globle_read_frame", this)
        mRequestRendererHandlerThread.quitSafely()
        mHandler?.removeCallbacksAndMessages(null)
        mEditorRenderer?.onSurfaceDestory()
    }

    /**
     * Runs on the requestRender thread. Every message first passes through playWait, so while
     * paused no message, including RELEASE, is handled until resume() or release() wakes the
     * thread.
     */
    override fun handleMessage(msg: Message?): Boolean {
        LogUtils.e(
            "messageInterval",
            "${System.currentTimeMillis() - lastMessageTime} , msg = ${msg?.what}"
        )
        lastMessageTime = System.currentTimeMillis()
        Print.printMemoryInfo(context)
        //判断是否需要进行pause,锁住wait不让渲染
        /**
         * 暂停进入wait，此方法会阻塞渲染线程
         */
        playWait()
        when (msg?.what) {
            //释放
            RELEASE -> {
                LogUtils.e(TAG, "------------- start() 清理缓存 RELEASE 1---------------")
                LogUtils.d(TAG, "渲染线程:RELEASE=$mPlayStatus")
                mPlayStatus = 4
                reset()
                LogUtils.e(TAG, "------------- start() 清理缓存 RELEASE---------------")
            }
            //surface 创建
            SURFACE_CREATE -> {
                //等待设置监听后再通知surface创建
                if (mPlayerListener == null) {
                    sendRendererMessage(
                        SURFACE_CREATE,
                        100L
                    )
                    return true
                }
                ThreadUtils.runMainThread {
                    mPlayerListener?.onSurfaceCreate()
                }

            }
            //播放状态检查
            PLAY_CHECK -> {
                LogUtils.d(TAG, "PLAY_CHECK=${mAudioPlayer?.isPlaying()}")
                // Polls every 1500 ms. It stops after the second round without progress (3000 ms)
                // or as soon as the decoder reports status 2, which pauses playback on the main
                // thread.
                if (mPlayProgress <= 0 && mCheckPlayStatusDuration >= 3000) {
                    return true
                }
                if (mVDecodeCacheComponent?.getDecodeStatus() == 2) {
                    LogUtils.d(TAG, "PLAY_CHECK exit=${mAudioPlayer?.isPlaying()}")
                    ThreadUtils.runMainThread {
                        setPlayStatus(true)
                    }
                    return true
                }
                mCheckPlayStatusDuration += 1500
                mHandler?.sendEmptyMessageDelayed(PLAY_CHECK, 1500L)
            }

            //开始播放
            START -> {
                LogUtils.e(TAG, "------------- start() 清理缓存 START---------------")
                // PRE_CACHE_SIZE must be set before getPreCacheSize, which reads it in its default
                // branch. mPrepareVideoCacheIndex still holds what the last reset copied from it.
                initPreLoadMediaCodecCount()
                LogUtils.d(TAG, "预加载解码数量=${PRE_CACHE_SIZE}")
                mPlayStatus = 3
                val start = System.currentTimeMillis()
                mVCacheSize = getPreCacheSize()
                // Builds one decoder per video clip, each on its own queue of PRE_CACHE_BUF_COUNT
                // frames. Only the first mPrepareVideoCacheIndex decoders start now; for example
                // with 15 videos and a window of 10, decoders 10 to 14 start one per clip switch.
                if (mDrawType == 1) {
                    mSource?.get(SourceType.MEDIA)?.apply {
                        var videoIndex = 0
                        this.forEach { mediaClipItem ->
                            if (mediaClipItem.isVideo()) {
                                var curFrameQueue: LinkedBlockingQueue<DecodeData> =
                                    LinkedBlockingQueue(PRE_CACHE_BUF_COUNT)
                                val videoCache =
                                    FrameCache(
                                        null,
                                        curFrameQueue
                                    )
                                val videoDecodeComponent =
                                    PQPlayerVideoCacheComponent(
                                        videoCache,
                                        mediaClipItem
                                    )
                                //只预先启动前 mPrepareVideoCacheIndex 个视频的解码
                                if (videoIndex < mPrepareVideoCacheIndex) {
                                    val start = System.currentTimeMillis()
                                    videoDecodeComponent.start()
                                    LogUtils.e(
                                        TAG,
                                        "start() 清理缓存 prepare decode =cost time${System.currentTimeMillis() - start}"
                                    )
                                }
                                videoIndex++
                                mVideoDecodeCacheLists.add(videoDecodeComponent)
                            }
                        }
                    }
                }
                //最后一个素材是图片时显示1s
                mSource?.get(SourceType.MEDIA)?.apply {
                    // Assumes a MEDIA list that is present is not empty. A final still gets
                    // endTime 1000 on the shared clip, which with startTime 0 means one second on
                    // screen.
                    if (this[this.size - 1].isImage()) {
                        this[this.size - 1].endTime = 1000
                    }
                }
                // Starts the first clip, then arms the VIDEO preload gate straight away.
                playerVision()
                //取每个渲染队列
                sendRendererMessage(VIDEO, 0L)
                LogUtils.e(
                    TAG,
                    "start() 清理缓存 end =cost time${System.currentTimeMillis() - start}"
                )

            }
            //检查渲染是否完成
            CHECK_RENDERER_CONPLETED -> {
                LogUtils.d(
                    TAG, "restart:CHECK_RENDERER_CONPLETED"
                )

                //播放完成
                if ((mEditorRenderer?.cacheSize ?: 0) <= 2) {
                    LogUtils.d(TAG, "渲染完毕！")
                    loopPlay()
                    playComplete()
                } else {
                    sendRendererMessage(
                        CHECK_RENDERER_CONPLETED,
                        50L
                    )
                }
                LogUtils.d(
                    TAG,
                    "渲染check！=${mVDecodeCacheComponent?.getPacketSize()} renderer=${mEditorRenderer?.cacheSize} " +
                            "mPlayserIndex=${mPlayerVideoCacheIndex} index=${mVideoPlayerIndex}"
                )

            }

            //等待渲染器缓存消费完再播放下一个
            VIDEO_RENDERER_CHECK_COMPLETE -> {
                LogUtils.d(
                    TAG, "restart:VIDEO_RENDERER_CHECK_COMPLETE"
                )
                try {
                    // Once the cache is empty, the image waiting at mVideoPlayerIndex is tried
                    // again. Any error is swallowed, and the check is not posted again in that
                    // case.
                    if (mEditorRenderer?.cacheSize ?: 0 <= 0) {
                        playNextVision(mVideoPlayerIndex)
                    } else {
                        //渲染未完成，继续检查
                        sendRendererMessage(
                            VIDEO_RENDERER_CHECK_COMPLETE,
                            40L
                        )
                    }
                } catch (e: Throwable) {

                }


            }

            //切换下一个卡点视频
            NEXT_CARD_POINT_VIDEO -> {
                // Posted by run() when a decoder's end packet arrives. It moves playback to the
                // next prepared decoder and starts one more beyond the window. For example with 12
                // decoders and a window of 10, the first switch plays decoder 1, starts decoder 10
                // and moves the window edge to 11.
                Print.start("卡点衔接耗时", Method(System.currentTimeMillis()))
                val nextPlayerIndex = mVideoPlayerIndex + 1
                mStartCostTime = System.currentTimeMillis()
                mPlayerVideoCacheIndex++
                if (mPrepareVideoCacheIndex <= mVideoDecodeCacheLists.size - 1) {
                    mVideoDecodeCacheLists[mPrepareVideoCacheIndex].start()
                    mPrepareVideoCacheIndex++
                }
                playerVision(nextPlayerIndex)
                Print.end("卡点衔接耗时")
                LogUtils.d(TAG, "CARD_POINT_VIDEO--> NEXT_CARD_POINT_VIDEO=" +
                        "${mPlayerVideoCacheIndex} ${mPrepareVideoCacheIndex}")
            }
            //渲染图片
            IMAGE -> {
                LogUtils.d(
                    TAG,
                    "restart:IMAGE=" + "$mVideoPlayerIndex size=${mSource?.get(SourceType.MEDIA)?.size}" + " progress=$mPlayProgress totao=$mDrawTotalDuraion"
                )
                // Draws the image set by playNextVision and starts audio if it has not started
                // yet.
                requestRender()
                playAudio()
            }
            NEXT_IMAGE -> {
                //图片显示时长结束后切换下一个
                playerVision(mVideoPlayerIndex + 1)
                LogUtils.d(
                    TAG,
                    "progress==" + "$mVideoPlayerIndex size=${mSource?.get(SourceType.MEDIA)?.size}" + "  progress=$mPlayProgress totao=$mDrawTotalDuraion"
                )
            }

            /**
             * 请求渲染：预缓存足够后开始渲染并播放音频
             */
            VIDEO -> {
                // Until the first render after a reset, this holds rendering until the renderer
                // has mVCacheSize frames, checking every second. Once mIsPreLoadFrame is cleared,
                // every VIDEO posted by the draw callback renders at once.
                val requestCost = System.currentTimeMillis()
                var preCacheSize = mVCacheSize
                LogUtils.d(
                    TAG,
                    "预缓存=$preCacheSize cache=${mEditorRenderer?.cacheSize} mDrawType=$mDrawType"
                )

                //渲染器还没有帧，稍后再检查
                if ((mEditorRenderer?.cacheSize ?: 0) <= 0) {
                    sendRendererMessage(VIDEO, 50L)
                    if (DEBUG) {
                        LogUtils.d(
                            msg = "mVideoCacheQueue Size 渲染视频，没有视频帧--------------》"
                        )
                    }
                    return true
                }

                if (mDrawType == 1) {
                    LogUtils.d(
                        TAG,
                        "预缓存 skip =$preCacheSize cache=${mEditorRenderer?.cacheSize} " +
                                "mPreCacheCheckCount=$mPreCacheCheckCount"
                    )
                    //缓存数量长时间不变时，不再等待预缓存
                    if (mPreCacheCheckSize == mEditorRenderer?.cacheSize ?: 0) {
                        mPreCacheCheckCount++
                    }
                    if (mPreCacheCheckCount > 15) {
                        preCacheSize = 1
                    }
                    if (mIsPreLoadFrame) {
                        if ((mEditorRenderer?.cacheSize ?: 0) < preCacheSize) {
                            mPreCacheCheckSize = mEditorRenderer?.cacheSize ?: 0
                            sendRendererMessage(
                                VIDEO,
                                1000L
                            )
                            LogUtils.d(
                                "mVideoCacheQueue>>>",
                                "${mEditorRenderer?.cacheSize}--------------》"
                            )
                            return true
                        }
                    }
                } else {
                    LogUtils.d(TAG, "预缓存 =$preCacheSize = ${mEditorRenderer?.cacheSize}")
                    // Here the counter restarts whenever the level changes. Each waiting check
                    // adds one more, so about six unchanged checks push it past 10, after which a
                    // single frame is enough to start.
                    if (mPreCacheCheckSize != mEditorRenderer?.cacheSize ?: 0) {
                        mPreCacheCheckCount = 0
                    } else {
                        mPreCacheCheckCount++
                    }
                    if (mPreCacheCheckCount > 10) {
                        preCacheSize = 1
                    }
                    if (mIsPreLoadFrame) {
                        if ((mEditorRenderer?.cacheSize ?: 0) < preCacheSize) {
                            mPreCacheCheckCount++
                            mPreCacheCheckSize = mEditorRenderer?.cacheSize ?: 0
                            sendRendererMessage(
                                VIDEO,
                                1000L
                            )
                            return true
                        }
                    }
                    mPreCacheCheckSize = 0

                }
                // Clearing the flag disarms the preload gate until reset() sets it again.
                mIsPreLoadFrame = false
                //开始渲染
                requestRender()
                playAudio()
                LogUtils.e(
                    "===", "渲染帧时间耗时 ${System.currentTimeMillis() - requestCost}"
                )

            }
            else -> {

            }
        }
        return true
    }

    /**
     * 暂停进行wait
     */
    private fun playWait() {
        // The state is checked again inside the lock, so a resume that lands between the two
        // checks is not missed. The wait has no timeout and ends only on notifyAll from resume or
        // release.
        if (mPlayStatus == 2 && !isPauseLock) {
            synchronized(mStatusLock) {
                if (mPlayStatus != 2 || isPauseLock) return
                isPauseLock = true
                LogUtils.d(TAG, "渲染线程:wait")
                mStatusLock.wait()
            }
        }
    }

    /**
     * Monitor shared by playWait, setPlayStatus and release to park and wake the handler thread.
     */
    private val mStatusLock = Object()


    /**
     * 卡点视频解码缓存组件
     */
    private val mVideoDecodeCacheLists = CopyOnWriteArrayList<PQPlayerVideoCacheComponent>()


    /**
     * 预先启动解码的视频数量
     */
    private var PRE_CACHE_SIZE = 10

    /**
     * 解码缓存buffer block
     */
    private var PRE_CACHE_BUF_COUNT = 10


    /**
     * 读取解码帧放入渲染器
     */
    override fun run() {
        // Reads mVideoGlobalDecodeData again on every pass, so when playNextVision swaps queues
        // the new one takes effect on the next iteration. It sleeps 5 ms while the queue is
        // missing or empty. An interrupt during the sleep ends the loop, and so does
        // mReadThreadExit being set.
        val thread = Thread.currentThread()
        LogUtils.e("threadName", thread.name)
        //读队列内容
        while (!mReadThreadExit) {
            if (mVideoGlobalDecodeData?.isEmpty() != false) {
                try {
                    Thread.sleep(5)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }
                continue
            }
            val curFrame = mVideoGlobalDecodeData?.take()
            // An end packet never reaches the renderer. For synced-cut playback it triggers the
            // switch to the next decoder; for other draw types it is discarded.
            if (curFrame?.mediaType == MediaType.VIDEO_END_PACKET) {
                if (mDrawType != 1) continue
                LogUtils.d(TAG, "解码状态 切换下一个视频=$mPlayerVideoCacheIndex")
                sendRendererMessage(NEXT_CARD_POINT_VIDEO, 0L)
                continue
            }
            curFrame?.apply {
                mEditorRenderer?.putVideoFrame(this)
            }
        }
        LogUtils.e(TAG, "清理缓存 read frame thread exit")
    }

    override fun requestRender() {
        super.requestRender()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogUtils.e(TAG, "GL生命周期 onDetachedFromWindow")
    }

    private fun loopPlay() {}


}
