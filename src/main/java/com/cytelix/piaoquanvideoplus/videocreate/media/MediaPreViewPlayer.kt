/*
 * Plays a timed preview of one create part, or of all parts in turn, by drawing images, GIFs,
 * video frames and subtitle text onto an OpenGL surface, with part voice and optional looping
 * background music. A background handler thread drives a playhead. Each render message picks the
 * text and media entries due at the current timestamp, builds drawers for them, asks the GL
 * surface to redraw, then advances the playhead and schedules the next message. The GL thread only
 * draws whatever drawers exist, and both threads share the drawers and entry lists under one lock.
 * Pause blocks the handler thread on a second lock until notifyPlay or a resume wakes it. In
 * preview-all mode, reaching a part's end moves to the next non-empty part; after the last part,
 * music stops and the preview restarts from the first part as a still frame.
 */
package com.cytelix.piaoquanvideoplus.videocreate.media

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.arthenica.mobileffmpeg.FFmpeg
import com.cytelix.core.gles.OpenGLUtils
import com.cytelix.core.gles.drawer.BitmapDrawer
import com.cytelix.core.gles.drawer.CreateGlobalInfo
import com.cytelix.core.gles.drawer.GifBitmapDrawer
import com.cytelix.core.gles.drawer.IDrawer
import com.cytelix.core.gles.drawer.TextDrawer
import com.cytelix.core.gles.drawer.VideoDrawer
import com.cytelix.core.player.AudioPlayer
import com.cytelix.core.utils.ExifInterfaceCompat
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.Rotation
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.util.TraceLog
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.RecordMergedVoice
import com.cytelix.piaoquanvideoplus.videocreate.bean.BgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.bean.MaterialMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.codec.player.VideoCodecPlayer
import com.cytelix.piaoquanvideoplus.videocreate.opengl.OpenGLTools
import com.cytelix.piaoquanvideoplus.videocreate.util.CreateUtil

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

import java.lang.Math.rint

import kotlinx.android.synthetic.main.layout_media_preview_player.view.*

import org.jetbrains.anko.runOnUiThread

/**
 * View that is its own GLSurfaceView renderer and the callback of its render handler, so
 * onDrawFrame runs on the GL thread while handleMessage runs on the requestRender thread; a tap on
 * the root view toggles pause.
 */
class MediaPreViewPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? =

null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), GLSurfaceView.Renderer, Handler.Callback {
    val TAG = "MediaPreViewPlayer"
    /**
     * Guards the drawers, the draw entity lists and mCurrentPart across the render handler thread,
     * the GL thread and callers that start or stop playback.
     */
    private val mDrawerLock = Any()
    /**
     * Drawer for the current image or video frame; onDrawFrame draws it before the text drawer, so
     * text lies over it.
     */
    var mFrameDrawer: IDrawer? = null
    /**
     * GIF drawer held apart from mFrameDrawer so releaseRender, releaseCodecRes and
     * setWidthHeightRatio can reach it.
     */
    var mGifBitmapDrawer: GifBitmapDrawer? = null
    private var mTextDrawer: TextDrawer? = null
    /**
     * Media entries of the current part, each starting where the previous one's real duration
     * ends; an entry has no end time and stays shown until the next one is created.
     */
    private val mFrameDrawEntities = mutableListOf<FrameDrawEntity>()
    /**
     * Subtitle entries with inclusive start and end timestamps on the same timeline as
     * mCurrentTimestamp.
     */
    private val mTextDrawEntities = mutableListOf<TextDrawEntity>()
    private var mStartTime = 0L
    private var mSurfaceCreated = false
    private var mSurfaceWidth = 0
    private var mSurfaceHeight = 0
    /**
     * Used both as the delay in ms between render passes and as the base step added to the
     * playhead each pass.
     */
    private val fps = Constants.AVMUXER_FPS
    var mCurrentPart: CreatePart? = null
    private var isPause = false

    /**
     * Written only inside setState on the UI thread but read from other threads, hence volatile.
     */
    @Volatile
    internal var mState = STATE_IDLE
    var mPreviewVideoCodecPlayer: VideoCodecPlayer? = null
        get() = field
        set(value) {
            field = value
        }

    var maxWidth = 0
        get() = field
        set(value) {
            field = value
        }
    var maxHeight = 0
        get() = field
        set(value) {
            field = value
        }

    /**
     * When true the part is shown as a still first frame: no voice or background music starts, and
     * onDrawFrame keeps scheduling redraws instead of the playhead advancing once drawers are
     * ready.
     */
    @Volatile
    var mPlayForFirstFrame = false
        get() = field
        set(value) {
            field = value
        }

    /**
     * Set by notifyPlay; a new start queues its own render message, so the pass it wakes has
     * nothing left to draw.
     */
    @Volatile
    var mIgnorePauseResumeRenderSignal = false // 唤醒后是否忽略本次渲染信号
        get() = field
        set(value) {
            field = value
        }

    var mIsPreviewAll = false
    var mPreViewAllCreateParts: List<CreatePart> = listOf()
    /**
     * Start and end of each part on the preview-all timeline, keyed by partId; filled by startAll.
     */
    private val mPerPartTimeLineTimeLine = hashMapOf<Int, PartTimeLine>()
    /**
     * Sum of the per-part durations, each rounded to the nearest second; shown as the total in
     * preview-all mode.
     */
    private var mAllPartTotalDuration: Long = 0
    /**
     * Length of the single part being previewed; playback ends when the playhead reaches it.
     */
    private var mPartTotalDuration: Long = 0
    /**
     * Playhead in ms; in preview-all mode it runs across the whole timeline rather than restarting
     * for each part.
     */
    private var mCurrentTimestamp: Long = 0L
    /**
     * Recreated by startPlay after release() has quit it.
     */
    private var mRequestRendererHandlerThread = HandlerThread("requestRender")
    private lateinit var mRequestRendererHandler: Handler
    /**
     * Ratio info passed to each new TextDrawer; replaced by setWidthHeightRatio.
     */
    private var mCreateGlobalInfo = CreateGlobalInfo()

    internal var mMediaPreViewPlayerListener: MediaPreViewPlayerListener? = null
    private var mMediaPreViewAllPlayerListener: MediaPreViewAllPlayerListener? = null
    private var mAudioPlayer: AudioPlayer? = null
    /**
     * Stopped and cleared whenever an image is drawn, a new part starts or playback stops; its run
     * status follows the pause flag in pauseHandle.
     */
    var mVideoCodecPlayer: VideoCodecPlayer? = null

    @Volatile
    private var mBgAudioPlayer: AudioPlayer? = null

    var mBgMusicBean: BgMusicBean? = null

    private var borderAnimator: ObjectAnimator? = null

    /**
     * Rendering happens only on requestRender calls, so frame pace is set by the handler loop, not
     * by the GL thread. The handler thread starts here so mRequestRendererHandler exists before
     * any start call.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_media_preview_player, this)
        preview_player_gl_surface.setEGLContextClientVersion(2)
        preview_player_gl_surface.setRenderer(this)
        preview_player_gl_surface.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        mRequestRendererHandlerThread.start()
        mRequestRendererHandler = Handler(mRequestRendererHandlerThread.looper, this)

        root_play_view.setOnClickListener {
            pauseHandle()
        }
    }

    /**
     * Toggles pause and syncs the play icon, the part voice and background music with it; does
     * nothing without a part or for an empty one. If the playhead is already at the end, pause is
     * forced off and the listener is told the play icon was clicked, so a tap on a finished
     * preview acts as a replay request.
     */
    fun pauseHandle() {
        if (mCurrentPart == null) {
            return
        }
        if (mCurrentPart != null && mCurrentPart!!.isEmpty()) {
            return
        }

        isPause = !isPause
        if (isCurPlayComplete()) {
            isPause = false
            mMediaPreViewPlayerListener?.onPlayIconClicked()
        }
        // Resuming wakes the render thread blocked in handleMessage; the ignore flag is not
        // touched here, so the woken pass goes on drawing.
        if (!isPause) {
            synchronized(mPauseLock) {
                LogUtils.d(TAG, "睡眠咯~起床咯")
                mPauseLock.notifyAll()
            }
        }
        mVideoCodecPlayer?.setRunStatus(isPause)
        if (isPause) {
            preview_player_play_icon.visibility = View.VISIBLE
            mAudioPlayer?.let {
                it.pause()
            }
            mBgAudioPlayer?.apply { this.pause() }
        } else {
            preview_player_play_icon.visibility = View.GONE
            mAudioPlayer?.let {
                it.play()
            }
            mBgAudioPlayer?.apply { this.play() }
        }
    }

    /**
     * Stops any previous background player and makes a new one. On messages 2 or 0 from
     * AudioPlayer, its handler applies the bean's volume and seeks by startTime divided by 1000 in
     * integer math, skipping the seek below 1000: startTime 2500 seeks to 2, while 800 does not
     * seek.
     */
    private fun initBgAudioPlayer() {
        mBgAudioPlayer?.stop()
        Log.e("mBgAudioPlayer", "init origin instance = $mBgAudioPlayer , startTime = ${mBgMusicBean?.startTime}")
        mBgAudioPlayer = AudioPlayer(context, object : Handler() {
            override fun handleMessage(msg: Message?) {
                if (msg?.what == 2 || msg?.what == 0) {
                    Log.e("mBgAudioPlayer", "${msg?.what}")
                    mBgMusicBean?.let {
                        if (it.startTime / 1000 > 0) {
                            mBgAudioPlayer?.seekTo(it.startTime.toInt() / 1000)
                        }
                        mBgAudioPlayer?.changeVolume(it.volume)
                    }
                }
            }
        })
        Log.e("mBgAudioPlayer", "init current instance = $mBgAudioPlayer")
    }

    /**
     * Monitor the render thread waits on while paused; pauseHandle, notifyPlay and, through it,
     * release wake it.
     */
    private val mPauseLock = Object()

    /**
     * Places the GL surface window on top; when on top it is also marked a media overlay.
     */
    fun setZOrderOnTop(onTop: Boolean) {
        preview_player_gl_surface.setZOrderOnTop(onTop)
        if (onTop)
            preview_player_gl_surface.setZOrderMediaOverlay(true)
    }

    fun setMediaPreViewPlayerListener(mediaPreViewPlayerListener: MediaPreViewPlayerListener) {
        mMediaPreViewPlayerListener = mediaPreViewPlayerListener
    }

    fun setMediaPreViewAllPlayerListener(mediaPreViewAllPlayerListener: MediaPreViewAllPlayerListener) {
        this.mMediaPreViewAllPlayerListener = mediaPreViewAllPlayerListener
    }

    /**
     * Drops pending render messages and releases drawers under the drawer lock, so no pass or draw
     * sees half-released drawers. It then optionally clears the surface, stops part audio, video
     * and background music, and returns to idle. The playhead resets to 0 and pause is cleared,
     * while mBgMusicBean is kept.
     */
    fun stop(clearGLSurface: Boolean = false) {
        mCurrentTimestamp = 0L
        synchronized(mDrawerLock) {
            mRequestRendererHandler.removeCallbacksAndMessages(null)
            releaseRender()
        }
        if (clearGLSurface) {
            clearGLSurface()
        }
        stopPartAudioPlayer()
        stopVideoPlayIfNecessary()
        setState(STATE_IDLE)
        stopBgPlayer()
        LogUtils.d(TAG, "背景音乐：" + mBgMusicBean)
        isPause = false
    }

    /**
     * In first-frame mode it redraws the given part's first frame. Otherwise it starts the part
     * only if it is the current one and the player is waiting for its voice or materials.
     */
    fun notifyStartIfNecessary(createPart: CreatePart) {
        if (mPlayForFirstFrame) {
            startForFirstFrame(createPart)
        } else {
            val partId = createPart.partId
            if ((mCurrentPart != null && partId == mCurrentPart!!.partId) && mState == STATE_WAITING) {
                start(createPart)
            }
        }
    }

    /**
     * Each part gets a span from the running total to that total plus its estimated duration, but
     * the total grows by the duration rounded to the nearest second, so spans can overlap or leave
     * gaps. Parts of 2400 and 3600 ms get [0, 2400] and [2000, 5600], and the total becomes 6000.
     * Playback then begins at the first non-empty part, with background music unless
     * playForFirstFrame is set.
     */
    fun startAll(parts: List<CreatePart>, playForFirstFrame: Boolean = false, bgMusicBean: BgMusicBean? = null) {
        mBgMusicBean = bgMusicBean
        mIsPreviewAll = true
        mPreViewAllCreateParts = parts
        mAllPartTotalDuration = 0L
        mCurrentTimestamp = 0L
        // Pending render messages from an earlier run are dropped before the timeline is rebuilt.
        mRequestRendererHandler.removeCallbacksAndMessages(null)
        mPerPartTimeLineTimeLine.clear()
        parts.mapIndexed { index, createPart ->
            val partDuration = CreateUtil.estimatePartDuration(createPart)
            val ceil = partDuration
            mPerPartTimeLineTimeLine.put(createPart.partId, PartTimeLine(mAllPartTotalDuration, mAllPartTotalDuration + ceil))
            mAllPartTotalDuration += (rint(ceil.toDouble() / 1000) * 1000).toLong()
        }
        Log.e(TAG, "mAllPartTotalDuration = $mAllPartTotalDuration \n mPerPartTimeLineTimeLine = $mPerPartTimeLineTimeLine")
        moveToFirstPart()
        if (playForFirstFrame)
            startForFirstFrame(mCurrentPart)
        else start(mCurrentPart, true)

        LogUtils.d(TAG, "背景音乐：" + mBgMusicBean)
    }

    /**
     * Shows the part as a still first frame with no audio.
     */
    fun startForFirstFrame(createPart: CreatePart?) {
        startPlay(createPart, true, false)
    }

    /**
     * Plays the part; background music starts only when isPlayBgm is set.
     */
    fun start(createPart: CreatePart?, isPlayBgm: Boolean = false, beginCallBack: (() -> Unit)? = null) {
        startPlay(createPart, false, isPlayBgm, beginCallBack)
    }

    /**
     * Resets playback to the given part and builds its text and frame entry lists, then queues the
     * first render message. This needs the part's files to exist, its content to be ready and its
     * length to be non-zero. Missing files or an empty part end in idle; a part still waiting for
     * voice or material paths ends in waiting. Both cases release drawers and clear the surface.
     * In first-frame mode it returns before any audio starts.
     */
    private fun startPlay(createPart: CreatePart?, playForFirstFrame: Boolean = false, isPlayBgm: Boolean = true, beginCallBack: (() -> Unit)? = null) {
        createPart ?: return
        mPlayForFirstFrame = playForFirstFrame
        // release() quits the handler thread, so a later start needs a new thread and handler.
        if (isReleased) {
            mRequestRendererHandlerThread = HandlerThread("requestRender")
            mRequestRendererHandlerThread.start()
            mRequestRendererHandler = Handler(mRequestRendererHandlerThread.looper, this)
            isReleased = false
        }
        Log.e(TAG, "start ... partId = ${createPart.partId} , playForFirstFrame = $playForFirstFrame")
        synchronized(mDrawerLock) {
            mCurrentPart = createPart
            if (mIsPreviewAll) {
                LogUtils.d(TAG, "onPartStartPlay")
                mMediaPreViewAllPlayerListener?.onPartStartPlay(createPart)
            }
            val mediaItems: CopyOnWriteArrayList<MediaItemEntity> = createPart.mediaItemEntities
            val textSentences = createPart.sentenceTexts
            // Stale render messages and the previous part's audio and video are stopped before the
            // new part takes over.
            mRequestRendererHandler.removeCallbacksAndMessages(null)
            stopPartAudioPlayer()
            // 停止上一个part的编码资源
            mVideoCodecPlayer?.stop()
            // A missing file posts PartFileCheckAction to the main thread and stops here in idle.
            val checkFileResult = checkPartFileExists(createPart)
            if (!checkFileResult) {
                //1.不存在或不完整就停止此次播放
                isPause = false
                setState(STATE_IDLE)
                releaseRender()
                clearGLSurface()
                return
            }
            if (createPart.isEmpty()) {
                setState(STATE_IDLE)
                releaseRender()
                clearGLSurface()
                return
            }
            isPause = false
            val isConvertedIdentifySucc = !createPart.originalText.isNullOrBlank() && createPart.subtitleSource == 0 && !createPart.sentenceVoiceCompleted
            val unfinishedMusicUrls = createPart.mediaItemEntities.any { it is MaterialMediaItem && it.path.isBlank() }
            // 识别文字的语音尚未合成完成，或有素材路径为空时，进入等待状态
            beginCallBack?.invoke()
            // beginCallBack above runs even when the part then goes into waiting. Waiting releases
            // drawers and clears the surface, and notifyStartIfNecessary resumes the part later if
            // it is still current.
            if (!isConvertedIdentifySucc && !unfinishedMusicUrls) {
                // In first-frame mode the state stays idle, so the play icon remains visible over
                // the still frame.
                setState(if (mPlayForFirstFrame) STATE_IDLE else STATE_PLAYING)
            } else {
                setState(STATE_WAITING)
                releaseRender()
                clearGLSurface()
                return
            }


            // Preview-all places the part at its span on the shared timeline; a single part starts
            // at 0 and ends at its calculated duration.
            if (mIsPreviewAll) {
                mCurrentTimestamp = mPerPartTimeLineTimeLine[createPart.partId]?.startTimestamp
                        ?: 0L
            } else {
                mCurrentTimestamp = 0
                mPartTotalDuration = CreateUtil.calculatePartDuration(createPart).toLong()
                // A zero-length part cannot play. If it has subtitle text but no media and no
                // sentences, the text-to-voice step is taken as failed and the listener is told.
                if (mPartTotalDuration == 0L) {
                    setState(STATE_IDLE)
                    if (createPart.mediaItemEntities.isEmpty() && createPart.subTitleText.isNotEmpty() && createPart.sentenceTexts.isEmpty()) {
                        setState(STATE_WAITING)
                        releaseRender()
                        clearGLSurface()
                        mMediaPreViewPlayerListener?.onPlayButText2VoiceFail(createPart, playForFirstFrame)
                    }
                    return
                }
            }

            mTextDrawEntities.clear()

            // Sentence subtitles are laid back to back from the playhead, each lasting its real
            // voice duration: at playhead 2000, sentences of 1500 and 800 ms give [2000, 3500] and
            // [3500, 4300].
            var currentTimestampForDrawText = mCurrentTimestamp
            // Without media the subtitle is centred; over media it sits at the bottom.
            val textGravity = if (mediaItems.isEmpty()) OpenGLUtils.TextGravity.CENTER else OpenGLUtils.TextGravity.BOTTOM

            if (createPart.subtitleSource == 0) {
                textSentences.forEach { sentenceText ->
                    val sentenceTextDuration = CreateUtil.getSentenceRealDuration(createPart, sentenceText)

                    mTextDrawEntities.add(TextDrawEntity(
                        currentTimestampForDrawText, currentTimestampForDrawText + sentenceTextDuration,
                        sentenceText.text, textGravity, sentenceText.voicePath))

                    currentTimestampForDrawText += sentenceTextDuration
                }
            } else if (createPart.subtitleSource == 1) {
                // Recorded-voice subtitles keep their own begin and end times, divided by 1000 and
                // offset by the playhead; blank texts are skipped.
                createPart.recordVoiceTranslateTexts.forEach {
                    if (!it.text.isNullOrBlank()) {
                        mTextDrawEntities.add(TextDrawEntity(mCurrentTimestamp + it.beginTime / 1000,
                            mCurrentTimestamp + it.endTime / 1000, it.text, textGravity))
                    }
                }
            }
            // No subtitles means no text drawer, which onDrawerReady relies on.
            if (mTextDrawEntities.isEmpty()) {
                mTextDrawer = null
            }
            // Media entries are chained the same way, each starting where the previous item's real
            // duration ends.
            var currentTimestampForDrawFrame = mCurrentTimestamp
            mFrameDrawEntities.clear()
            mediaItems.forEach { mediaItem ->
                val frameDuration = CreateUtil.getMediaRealDuration(createPart, mediaItem)
                mFrameDrawEntities.add(FrameDrawEntity(currentTimestampForDrawFrame, mediaItem))
                currentTimestampForDrawFrame += frameDuration
            }
            if (mediaItems.isEmpty()) {
                mFrameDrawer = null
            }
            mStartTime = System.currentTimeMillis()
            // Wakes a render thread still blocked in a paused pass from the previous part; the
            // ignore flag makes that pass return, leaving the message queued below to drive
            // playback.
            notifyPlay(true)
            mRequestRendererHandler.sendEmptyMessage(MSG_WHAT_RENDER)

            if (mPlayForFirstFrame)
                return
            // setState applies the state on the UI thread, so this check reads whatever value that
            // thread has set so far.
            if (isPlayBgm && mState != STATE_IDLE) {
                mBgMusicBean?.let {
                    startBgMusic(it)
                }
            }
            // voiceSource 2 plays one merged recording for the whole part; voiceSource 1 instead
            // plays each sentence's voice as its subtitle appears in doRender.
            if (createPart.voiceSource == 2 && createPart.recordMergedVoice != null) {
                mAudioPlayer = AudioPlayer(context, Handler()).apply {
                    (createPart.recordMergedVoice as RecordMergedVoice).let {
                        this.playUrl(it.path)
                    }
                }
            }

        }
    }

    /**
     * Posts PartFileCheckAction to the main thread and returns false when any media file is
     * missing; otherwise it returns true.
     */
    private fun checkPartFileExists(createPart: CreatePart): Boolean {
        val medias = createPart.mediaItemEntities
        if (medias.isRemove()) {
            ThreadUtils.runMainThread(PartFileCheckAction(this, createPart))
            return false
        }
        return true
    }

    /**
     * True when any item has a non-empty path whose file does not exist; items with empty paths,
     * and a null list, count as present.
     */
    private fun CopyOnWriteArrayList<MediaItemEntity>?.isRemove(): Boolean {
        return this?.any { it.path.isNotEmpty() && !File(it.path).exists() } ?: false
    }

    /**
     * Wakes the render thread if it is waiting in a paused pass. With true, the woken pass returns
     * without drawing; with false, it goes on rendering.
     */
    fun notifyPlay(ignorePauseResumeRenderSignal: Boolean = false) {
        synchronized(mPauseLock) {
            LogUtils.d(TAG, "睡眠咯~起床咯")
            mIgnorePauseResumeRenderSignal = ignorePauseResumeRenderSignal
            mPauseLock.notifyAll()
        }
    }

    /**
     * Clears to transparent black and asks for a redraw; onDrawFrame then clears again and draws
     * only the drawers left, which are none after releaseRender.
     */
    private fun clearGLSurface() {
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT or GLES20.GL_COLOR_BUFFER_BIT)
        preview_player_gl_surface.requestRender()
    }

    /**
     * One step of the playback loop on the handler thread. Under the drawer lock it switches the
     * text drawer to the subtitle covering the playhead and creates a drawer for the next due
     * media entry. It then requests a GL redraw and refreshes the progress text on the UI thread.
     * At the part's end a completion message is queued; otherwise the playhead advances and the
     * next pass is scheduled.
     */
    private fun doRender() {
        val renderStartTime = System.currentTimeMillis()
        synchronized(mDrawerLock) {
        val textDrawEntity = mTextDrawEntities.firstOrNull { mCurrentTimestamp >= it.startTimestamp && mCurrentTimestamp <= it.endTimestamp }
        if (textDrawEntity != null) {
            // The created flag makes each subtitle build its drawer, and start its sentence voice,
            // only once, though it covers many passes.
            if (!textDrawEntity.created) {
                textDrawEntity.created = true
                mTextDrawer?.release()
                TextDrawer(textDrawEntity.text, textDrawEntity.gravity, false).let {
                    LogUtils.d(TAG, "doRender onDrawFrame-------" + mSurfaceWidth + " " + mSurfaceHeight)
                    // Before the first onSurfaceChanged the surface size is 0, so sizing is
                    // deferred through DrawerSizeRunnable posted to the surface; onDrawFrame also
                    // sets it while the view size is still 0 and the surface exists.
                    if (mSurfaceWidth != 0 && mSurfaceHeight != 0) {
                        it.setWorldSize(mSurfaceWidth, mSurfaceHeight)
                    } else {
                        preview_player_gl_surface.post(DrawerSizeRunnable(it, this))
                    }
                    it.setCreateGlobalInfo(mCreateGlobalInfo, maxWidth, maxHeight)
                    it.setTextureID(OpenGLUtils.createTextureId())
                    mTextDrawer = it
                    // Sentence voice plays only for voiceSource 1 outside first-frame mode; the
                    // player is created once and then given each new sentence's voice path.
                    if (!mPlayForFirstFrame && mCurrentPart != null && mCurrentPart!!.voiceSource == 1 && !textDrawEntity.voicePath.isBlank()) {
                        if (mAudioPlayer == null) {
                            mAudioPlayer = AudioPlayer(context, Handler())
                        }
                        mAudioPlayer?.playUrl(textDrawEntity.voicePath)
                    }
                }
            }
        } else {
            // Between or after subtitles no text is drawn.
            mTextDrawer = null
        }

        // Picks the earliest entry whose start has passed and that has no drawer yet; if several
        // are due at once, one is created per pass, in list order.
        val frameDrawEntity = mFrameDrawEntities.firstOrNull { it.startTimestamp <= mCurrentTimestamp && !it.created }

        if (frameDrawEntity != null) {
            frameDrawEntity.created = true
            val mediaItemEntity1 = frameDrawEntity.media
            if (mediaItemEntity1.path.isNotBlank()) {
                if (mediaItemEntity1.isImage()) {
                    // Images are oriented by their EXIF tag; a previous image drawer is released
                    // here, and any playing video is stopped.
                    BitmapDrawer(BitmapFactory.decodeFile(mediaItemEntity1.path)).let {
                        it.setViewSize(mediaItemEntity1.width, mediaItemEntity1.height)
                        it.setTextureID(OpenGLUtils.createTextureId())
                        it.setScaleType(mediaItemEntity1.scaleType)
                        it.setWorldSize(mSurfaceWidth, mSurfaceHeight)
                        it.setRotation(Rotation.fromInt(ExifInterfaceCompat.getExifOrientation(mediaItemEntity1.path)))
                        (mFrameDrawer as? BitmapDrawer)?.release()
                        mFrameDrawer = it
                    }
                    stopVideoPlayIfNecessary()
                } else if (mediaItemEntity1.isGif()) {
                    // GIF drawers are stored in mGifBitmapDrawer, and GifDrawerListener receives
                    // the drawer's callbacks for this entry.
                    GifBitmapDrawer(mediaItemEntity1.path, mediaItemEntity1.fitType == 2).let {
                        it.setWorldSize(mSurfaceWidth, mSurfaceHeight)
                        it.setViewSize(mediaItemEntity1.width, mediaItemEntity1.height)
                        it.setScaleType(mediaItemEntity1.scaleType)
                        val textureId = OpenGLTools.createTextureIds(1)[0]
                        it.setTextureID(textureId)
                        it.setOnDrawerListener(GifDrawerListener(it, this, mediaItemEntity1, frameDrawEntity))
                        mGifBitmapDrawer = it
                    }
                } else if (mediaItemEntity1.isVideo()) {
                    drawIsVideo(mediaItemEntity1)
                }
            }
        }
        }
        preview_player_gl_surface.requestRender()
        context?.runOnUiThread {
            setCurrentProgressText()
        }
        val renderEndTime = System.currentTimeMillis()
        val duration = renderEndTime - renderStartTime
        // Completion is checked after the request to draw, so the last step is shown. Preview-all
        // then moves to the next part, and a single part falls back to its first frame.
        if (isCurPlayComplete()) {
            if (mIsPreviewAll) {
                mRequestRendererHandler.sendEmptyMessage(MSG_WHAT_PREVIEW_ALL_COMPLETE)
            } else {
                mRequestRendererHandler.sendEmptyMessage(MSG_WHAT_PREVIEW_COMPLETE)
            }
        } else {
            // The step includes this pass's own work time, since the next pass runs a further fps
            // ms later: a pass taking 5 ms moves the playhead by fps plus 5 ms.
            mCurrentTimestamp += fps + duration
            mRequestRendererHandler.sendEmptyMessageDelayed(MSG_WHAT_RENDER, fps.toLong())
        }
    }

    /**
     * Builds a VideoDrawer sized and rotated from the file's metadata and hands it to a new
     * VideoCodecPlayer that starts at the item's start time, with audio unless in first-frame
     * mode. The end time clips playback to the item's time in the part: start 1000, 3000 ms in the
     * part and a 5000 ms crop give end 4000. When the part time exceeds the crop, the item's own
     * end time applies, if set.
     */
    private fun drawIsVideo(mediaItemEntity1: MediaItemEntity) {
        VideoDrawer().apply {
            setWorldSize(mSurfaceWidth, mSurfaceHeight)
            setScaleType(mediaItemEntity1.scaleType)
            setTextureID(OpenGLTools.createTextureIds(1)[0])
            setRotation(Rotation.fromInt(ExifInterfaceCompat.getMediaMetadataOrientation(mediaItemEntity1.path)))
            ExifInterfaceCompat.getMediaMetadataWidthHeight(mediaItemEntity1.path).let {
                setViewSize(it[0], it[1])
            }
            // Any previous preview codec player is stopped and detached before the new one
            // replaces it.
            releasePlayerListener()
            mPreviewVideoCodecPlayer = VideoCodecPlayer(mediaItemEntity1.path,
                this, mediaItemEntity1.volume.toFloat(), !mPlayForFirstFrame)
            val videoDurationInPart = CreateUtil.getMediaRealDuration(mCurrentPart!!, mediaItemEntity1)
            val videoCropDuration = mediaItemEntity1.getMediaDuration()
            mPreviewVideoCodecPlayer!!.setStartTime(mediaItemEntity1.startTime)

            if (videoDurationInPart <= videoCropDuration) {
                mPreviewVideoCodecPlayer!!.setEndTime(mediaItemEntity1.startTime + videoDurationInPart)
            } else if (mediaItemEntity1.endTime > 0) {
                mPreviewVideoCodecPlayer!!.setEndTime(mediaItemEntity1.endTime)
            }
            Log.e(TAG, "fitType = ${mediaItemEntity1.fitType} videoCropDuration = $videoCropDuration , videoDurationInPart =$videoDurationInPart")

            // With fitType 2 and the part time longer than the crop by more than a second, the
            // player is set to auto play.
            if (mediaItemEntity1.fitType == 2 && videoDurationInPart - videoCropDuration > 1000) {
                mPreviewVideoCodecPlayer!!.setAutoPlay(true)
            }

            LogUtils.d(TAG, "releasePlayerListener " + this@MediaPreViewPlayer.toString() + " init")
            // Reset for each new player; releasePlayerListener cancels FFmpeg only when this flag
            // has been set.
            mExitFFmpeg = false
            mPreviewVideoCodecPlayer?.setPlayerListener(DrawIsVideoListener(this@MediaPreViewPlayer, this, mediaItemEntity1))
        }
    }

    internal var mExitFFmpeg = false
    /**
     * Stops and detaches the current preview codec player, first cancelling FFmpeg work when
     * mExitFFmpeg is set.
     */
    fun releasePlayerListener() {
        LogUtils.d("TAG", "修复视频 releasePlayerListener------------ " + this.toString() + " " + mPreviewVideoCodecPlayer)
        if (mExitFFmpeg) {
            FFmpeg.cancel()
        }
        mPreviewVideoCodecPlayer?.stop()
        mPreviewVideoCodecPlayer?.setPlayerListener(null)
        mPreviewVideoCodecPlayer = null
    }

    /**
     * Preview-all compares the playhead to the current part's span end; a part with no span counts
     * as ending at 0, so it completes at once. A single part ends at mPartTotalDuration.
     */
    private fun isCurPlayComplete(): Boolean {
        LogUtils.d(TAG, "mCurrentTimestamp=${mCurrentTimestamp} mPartTotalDuration:${mPartTotalDuration}")
        if (mIsPreviewAll) {
            if (mCurrentTimestamp >= mPerPartTimeLineTimeLine[mCurrentPart?.partId]?.endTimestamp ?: 0L) return true
        } else {
            if (mCurrentTimestamp >= mPartTotalDuration) return true
        }
        return false
    }

    internal fun stopVideoPlayIfNecessary() {
        mVideoCodecPlayer?.stop()
        mVideoCodecPlayer = null
    }

    //   预览成片也要显示时长
    private fun setCurrentProgressText() {
        // The total for one part is rounded to the nearest second and is at least one second: 2400
        // shows 2000, and 400 shows 1000. Preview-all shows the sum built in startAll.
        val duration = if (mIsPreviewAll) {
            mAllPartTotalDuration.toInt()
        } else {
            (rint(mPartTotalDuration.toDouble() / 1000) * 1000).toLong().toInt().coerceAtLeast(1000)
        }

        val partDuration = CreateUtil.stringForTime(duration)
        LogUtils.d(TAG, "setCurrentProgressText=" + mCurrentTimestamp)

        preview_player_progress_text.text = "${CreateUtil.stringForTime(mCurrentTimestamp.toInt())} /${partDuration}"
    }

    /**
     * Tells whether every drawer the part needs exists: a text drawer when it has subtitles, a
     * frame drawer when it has media. A part with neither is never ready.
     */
    private fun onDrawerReady(): Boolean {
        if (mCurrentPart == null)
            return false
        when {
            mFrameDrawEntities.isNotEmpty() && mTextDrawEntities.isNotEmpty() -> {
                return mTextDrawer != null && mFrameDrawer != null
            }
            mFrameDrawEntities.isEmpty() && mTextDrawEntities.isNotEmpty() -> {
                return mTextDrawer != null
            }
            mFrameDrawEntities.isNotEmpty() && mTextDrawEntities.isEmpty() -> {
                return mFrameDrawer != null
            }
        }
        return false
    }

    /**
     * On the GL thread this draws the frame, then the text over it. In first-frame mode, once the
     * needed drawers exist, codec and GIF players are released and the render loop is cancelled. A
     * redraw is scheduled fps ms later, and that draw schedules the next, so the still frame keeps
     * being redrawn.
     */
    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT or GLES20.GL_COLOR_BUFFER_BIT)
        synchronized(mDrawerLock) {
            mFrameDrawer?.draw()
            mTextDrawer?.let {
                if (it.mViewWidth == 0 || it.mViewHeight == 0) {
                    if (mSurfaceCreated) {
                        it.setWorldSize(mSurfaceWidth, mSurfaceHeight)
                    }
                }
            }
            mTextDrawer?.draw()
            val drawerReady = onDrawerReady()
            if (mPlayForFirstFrame && drawerReady) {
                releaseCodecRes()
                mRequestRendererHandler.removeMessages(MSG_WHAT_RENDER)
                mRequestRendererHandler.sendEmptyMessageDelayed(MSG_WHAT_FIRST_FRAME_RENDER, fps.toLong())
            }
        }
    }

    /**
     * Stores the surface size and resizes existing drawers; drawers made before this runs get size
     * 0.
     */
    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        Log.e(TAG, "onSurfaceChanged width = $width , height = $height")
        GLES20.glViewport(0, 0, width, height)
        mSurfaceWidth = width
        mSurfaceHeight = height
        mFrameDrawer?.setWorldSize(width, height)
        mTextDrawer?.setWorldSize(width, height)
    }

    /**
     * Enables alpha blending so text and transparent pixels are composed over the frame.
     */
    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        Log.e(TAG, "onSurfaceCreated")
        mSurfaceCreated = true
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
    }

    // 在主线程切换播放状态并更新控件显示
    internal fun setState(state: Int) {
        // mState is written only here, so after a call from another thread it keeps its old value
        // until the UI thread runs this block.
        context.runOnUiThread {
            mState = state
            when (mState) {
                STATE_IDLE -> {
                    preview_player_play_icon.visibility = View.VISIBLE
                    preview_player_progress_text.visibility = View.GONE
                    loading_container.visibility = View.GONE
                }
                STATE_WAITING -> {
                    preview_player_play_icon.visibility = View.GONE
                    preview_player_progress_text.visibility = View.GONE
                    loading_container.visibility = View.VISIBLE
                    loading_view.startLoading()
                }
                STATE_PLAYING -> {
                    preview_player_play_icon.visibility = View.GONE
                    preview_player_progress_text.visibility = View.VISIBLE
                    loading_container.visibility = View.GONE
                }
            }
        }

    }

    /**
     * The current part becomes the first non-empty part, or null when all are empty, in which case
     * startAll starts nothing.
     */
    private fun moveToFirstPart() {
        mCurrentPart = mPreViewAllCreateParts.firstOrNull {
            !it.isEmpty()
        }
        Log.e(TAG, "moveToFirstPart = ${mCurrentPart?.partId}")
    }

    /**
     * Moves to the next non-empty part after the current one, or to null at the end. A current
     * part not in the list gives index -1, so the search starts from the first part.
     */
    private fun moveToNextPart() {
        val currentPartIndex = mPreViewAllCreateParts.indexOf(mCurrentPart)
        mCurrentPart = null
        Log.e(TAG, "moveToNextPart currentPartIndex = $currentPartIndex")
        if (currentPartIndex < mPreViewAllCreateParts.lastIndex) {
            for (index in (currentPartIndex + 1) until mPreViewAllCreateParts.size) {
                mPreViewAllCreateParts[index].let {
                    if (!it.isEmpty()) {
                        Log.e(TAG, "moveToNextPart find next part = ${it.partId}")
                        mCurrentPart = it
                        return
                    }
                }
            }
        }
    }

    /**
     * Runs on the requestRender thread.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            MSG_WHAT_RENDER -> {
                // A paused render pass blocks this thread until it is woken; no other message is
                // handled meanwhile.
                if (isPause) {
                    synchronized(mPauseLock) {
                        mPauseLock.wait()
                        if (mIgnorePauseResumeRenderSignal) {
                            return true
                        }
                    }
                }
                // The flag is cleared for passes that were not ignored, so a stale true does not
                // skip a later resume.
                mIgnorePauseResumeRenderSignal = false
                doRender()
            }

            // A next part starts without isPlayBgm, so the running music continues. After the last
            // part, music stops and the whole preview restarts from the first part as a still
            // frame, both on the UI thread.
            MSG_WHAT_PREVIEW_ALL_COMPLETE -> {
                moveToNextPart()
                Log.e(TAG, "moveToNextPart = ${mCurrentPart?.partId}")
                mCurrentPart?.let {
                    start(mCurrentPart)
                } ?: run {
                    post {
                        stopBgPlayer()
                        startAll(mPreViewAllCreateParts, true, mBgMusicBean)
                    }
                }
            }

            // A finished single part goes back to showing its first frame.
            MSG_WHAT_PREVIEW_COMPLETE -> {
                post {
                    startForFirstFrame(mCurrentPart)
                }
            }

            // Drives the still-frame redraw loop started in onDrawFrame.
            MSG_WHAT_FIRST_FRAME_RENDER -> {
                preview_player_gl_surface.requestRender()
            }
        }

        return true
    }

    /**
     * Releases every drawer and the preview codec player, and stops the video player; every caller
     * in this class holds mDrawerLock around it.
     */
    private fun releaseRender() {
        Log.e("onReady", "releaseRender , mFrameDrawer = $mFrameDrawer")
        mGifBitmapDrawer?.release()
        mGifBitmapDrawer = null
        mFrameDrawer?.release()
        mFrameDrawer = null
        mTextDrawer?.release()
        mTextDrawer = null
        releasePlayerListener()
        stopVideoPlayIfNecessary()
    }

    private var isReleased = false
    /**
     * The render thread is woken with the ignore flag so a paused pass can return and quitSafely
     * can end the thread; listeners are dropped. A later start recreates the thread.
     */
    fun release() {
        isReleased = true
        stopVideoPlayIfNecessary()
        stopPartAudioPlayer()
        synchronized(mDrawerLock) {
            mRequestRendererHandler.removeCallbacksAndMessages(null)
            notifyPlay(true)
            mRequestRendererHandlerThread.quitSafely()
            releaseRender()
        }
        stopBgPlayer()
        mMediaPreViewPlayerListener = null
        mMediaPreViewAllPlayerListener = null
    }

    /**
     * Frees video and GIF decoding once the still frame is drawn, keeping the frame and text
     * drawers.
     */
    private fun releaseCodecRes() {
        stopVideoPlayIfNecessary()
        (mFrameDrawer as? GifBitmapDrawer)?.releaseGifPlayer()
        mGifBitmapDrawer?.release()
        mGifBitmapDrawer = null
    }

    private fun stopPartAudioPlayer() {
        mAudioPlayer?.stop()
        mAudioPlayer = null
    }


    /**
     * Only a non-empty path creates a player, which loops the track; the seek and volume follow in
     * initBgAudioPlayer's handler.
     */
    private fun startBgMusic(bgMusicBean: BgMusicBean) {
        if (bgMusicBean.path.isNotEmpty()) {
            initBgAudioPlayer()
            mBgAudioPlayer?.loopPlayUrl(bgMusicBean.path)
        }
        TraceLog.d(TAG, "背景音乐播放 ： 开始播放 :$bgMusicBean")
    }

    private fun stopBgPlayer() {
        val ret = mBgAudioPlayer?.stop()
        TraceLog.e("bgPlayer", "背景音乐播放 停止播放 $mBgAudioPlayer ret = $ret")
        mBgAudioPlayer = null
    }

    /**
     * Restarts preview-all from the first part with music, reusing the parts and music of the last
     * startAll.
     */
    fun onRestart() {
        startAll(mPreViewAllCreateParts, playForFirstFrame = false, bgMusicBean = mBgMusicBean)
    }

    fun isStop(): Boolean {
        return mState == STATE_IDLE
    }

    /**
     * Pausing the host stops playback fully rather than pausing it.
     */
    fun onPause() {
        stop()
    }

    /**
     * Resizes the surface and this view to the size CreateUtil.calculateWidthAndHeight gives for
     * maxWidth, maxHeight and the ratio, so both must be set first. The size is stored at once so
     * existing drawers, and those made before the next onSurfaceChanged, use it.
     */
    fun setWidthHeightRatio(createGlobalInfo: CreateGlobalInfo) {
        mCreateGlobalInfo = createGlobalInfo
        val whArray = CreateUtil.calculateWidthAndHeight(maxWidth, maxHeight, createGlobalInfo.widthHeightRatio)
        Log.e(TAG, "maxWidth = $maxWidth , maxHeight = $maxHeight , width = $${whArray[0]} , height = ${whArray[1]} , ratio = ${mCreateGlobalInfo.widthHeightRatio}")
        preview_player_gl_surface.layoutParams = preview_player_gl_surface.layoutParams.apply {
            width = whArray[0]
            height = whArray[1]
        }
        layoutParams = layoutParams.apply {
            width = whArray[0]
            height = whArray[1]
        }

        mSurfaceWidth = whArray[0]
        mSurfaceHeight = whArray[1]
        mFrameDrawer?.setWorldSize(mSurfaceWidth, mSurfaceHeight)
        mGifBitmapDrawer?.setWorldSize(mSurfaceWidth, mSurfaceHeight)
        mTextDrawer?.setWorldSize(mSurfaceWidth, mSurfaceHeight)
        mTextDrawer?.setCreateGlobalInfo(createGlobalInfo, maxWidth, maxHeight)
    }

    fun setPlayerSizeBorderLineVisibility(visibility: Int) {
        preview_player_border_view.visibility = visibility
    }

    /**
     * Cancelling a running animation fires its end listener, which hides the border, so visibility
     * is set back afterwards.
     */
    fun showPlayerSizeBorderGuideAnimation() {
        borderAnimator?.cancel()
        preview_player_border_view.visibility = View.VISIBLE
        doAnimation(preview_player_border_view)
    }

    fun isPause(): Boolean {
        return isPause
    }

    interface MediaPreViewPlayerListener {
        fun onPlayIconClicked()

        fun onPlayButText2VoiceFail(createPart: CreatePart, playForFirstFrame: Boolean)
    }

    interface MediaPreViewAllPlayerListener {
        fun onPartStartPlay(createPart: CreatePart)
    }

    /**
     * A media entry on the timeline; created marks that its drawer has been made.
     */
    class FrameDrawEntity(
        val startTimestamp: Long,
        val media: MediaItemEntity,
        var created: Boolean = false
    )

    /**
     * Subtitle entry; voicePath stays empty for recorded-voice subtitles.
     */
    private class TextDrawEntity(val startTimestamp: Long, val endTimestamp: Long,
                                 val text: String, val gravity: OpenGLUtils.TextGravity,
                                 val voicePath: String = "", var created: Boolean = false)

    /**
     * Span of one part on the preview-all timeline.
     */
    class PartTimeLine(val startTimestamp: Long, val endTimestamp: Long) {
        override fun toString(): String {
            return "PartTimeLine(startTimestamp=$startTimestamp, endTimestamp=$endTimestamp)"
        }
    }

    /**
     * Fades the view from opaque to clear over 1000 ms, three times in all since repeatCount is 2,
     * then hides the border.
     */
    private fun doAnimation(viewGroup: View?) {
        val anima = ObjectAnimator.ofFloat(viewGroup, "alpha", 1f, 0.5f, 0f)
        anima.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                preview_player_border_view.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        anima.duration = 1000
        anima.repeatCount = 2
        anima.repeatMode = ValueAnimator.RESTART
        anima.start()
        borderAnimator = anima
    }

    /**
     * Message codes for mRequestRendererHandler and player states held in mState.
     */
    companion object {
        const val MSG_WHAT_RENDER = 1
        const val MSG_WHAT_PREVIEW_COMPLETE = 2
        const val MSG_WHAT_PREVIEW_ALL_COMPLETE = 3
        const val MSG_WHAT_FIRST_FRAME_RENDER = 4

        private const val STATE_IDLE = 0 // 空闲
        private const val STATE_WAITING = 1 // 等待加载媒体资源中
        private const val STATE_PLAYING = 2 // 播放中
    }
}
