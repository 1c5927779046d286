/*
 * An abstract video player base built on the GSY standard player, which subclasses extend by
 * supplying a content view or layout that is placed over the video. A VideoBean given through
 * setVideoBean drives startPlayer: it sizes the video, sets up the URL with caching when allowed,
 * starts playback and reports events. A Handler shows or hides the loading indicator on a timer
 * after start. The pause/resume pair stores the position in the bean and seeks back to it. On
 * error, the player may fetch the video detail once to get a fresh path and restart; release bumps
 * a generation counter so late responses are ignored.
 */
package com.cytelix.piaoquanvideoplus.player

import android.Manifest
import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.common.NetworkUtil
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.playerErrorReport
import com.cytelix.piaoquanvideoplus.common.playerEventReport
import com.cytelix.piaoquanvideoplus.common.videoPlayReport
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.loginfo.LogRecordService
import com.cytelix.piaoquanvideoplus.videoproxy.videoProxyInstance
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import java.io.File

@Suppress("DEPRECATION")
abstract class BasePlayer : StandardGSYVideoPlayer {

    constructor(context: Context?, fullFlag: Boolean?) : super(context, fullFlag)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    /**
     * Holds the current video; nearly every method reads it, and methods that find it null return
     * early or fall back to empty strings.
     */
    protected var mVideoBean: VideoBean? = null


    /**
     * Created by initHandler when playback starts on a connected network, and set back to null by
     * releaseHandlerMessages, so it exists only between a start and the next pause or release.
     */
    private var mHandler: Handler? = null
    private var mVideoWidth = 0
    private var mVideoHeight = 0

    fun setPlayCompleteCallback(onComplete: () -> Unit) {

        this.playerComplete = onComplete

    }

    /**
     * Invoked from onAutoComplete in the callback that setPlayerView installs; release sets it to
     * null so a released player no longer calls back.
     */
    var playerComplete: (() -> Unit)? = null
    var TAG = this.javaClass.simpleName

    /**
     * Before building a new Handler, clears any check or timeout still queued on the old one, so
     * two checks from back-to-back starts never run against the same loading bar.
     */
    private fun initHandler() {
        if (mHandler != null) {
            releaseHandlerMessages()
        }
        createHandler()
    }

    // Shows or hides the loading indicator depending on playback progress; falls back to hiding it after a timeout
    private fun createHandler() {
        // Handler() with no looper argument binds to the looper of the thread calling
        // createHandler.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                if (mVideoBean == null) {
                    return
                }
                if (msg?.what == VIDEO_PLAYER_TIME_OUT) {
                    LogUtils.d(
                        TAG,
                        "handleMessage:VIDEO_PLAYER_TIME_OUT = $currentPositionWhenPlaying path=${mVideoBean?.videoPath}"
                    )
                    setViewShowState(mLoadingProgressBar, GONE)
                } else if (msg?.what == VIDEO_PLAYER_DELAYED_CHECK) {
                    LogUtils.d(
                        TAG,
                        "handleMessage:VIDEO_PLAYER_DELAYED_CHECK = $currentPositionWhenPlaying path=${mVideoBean?.videoPath} status=${mCurrentState}"
                    )
                    // If playback has advanced, the indicator is hidden at once; otherwise it is
                    // shown (unless the player is back in NORMAL) and a timeout is queued. With
                    // the delays below, a stalled start shows the indicator from 1.5 s after
                    // startPlayer until 6.5 s, when the timeout hides it.
                    if (currentPositionWhenPlaying > 0) {
                        setViewShowState(mLoadingProgressBar, GONE)
                    } else {
                        setViewShowState(
                            mLoadingProgressBar,
                            if (mCurrentState != CURRENT_STATE_NORMAL) VISIBLE else GONE
                        )
                        sendEmptyMessageDelayed(
                            VIDEO_PLAYER_TIME_OUT,
                            VIDEO_PLAYER_TIMEOUT
                        )
                    }
                }
            }
        }
    }

    override fun init(context: Context?) {
        super.init(context)
        // Starts with the loading indicator hidden; only the delayed check in the Handler makes it
        // visible.
        setViewShowState(mLoadingProgressBar, GONE)
    }

    /**
     * Must be called before startPlayer; the width and height copied here are not read again by
     * this class, which takes sizes from the bean itself.
     */
    fun setVideoBean(bean: VideoBean) {
        mVideoBean = bean
        mVideoWidth = bean.realWidth
        mVideoHeight = bean.realHeight
    }

    override fun initInflate(context: Context?) {
        super.initInflate(context)
        // A view from getContentView takes priority; a layout id of 0 means the subclass supplies
        // no content. The inflated view has no parent during inflation, so its root layout
        // parameters are dropped and FrameLayout defaults apply when it is added.
        if (getContentView() != null) {
            findViewById<FrameLayout>(R.id.video_float_content).addView(getContentView())
        } else if (getContentLayoutId() != 0) {
            val view: View = LayoutInflater.from(context).inflate(getContentLayoutId(), null, false)
            findViewById<FrameLayout>(R.id.video_float_content).addView(view)
        }
    }

    abstract fun getContentLayoutId(): Int
    abstract fun getContentView(): View?

    override fun getLayoutId(): Int = R.layout.video_layout_cover


    /**
     * Configures the player through GSYVideoOptionBuilder, with touch gestures off,
     * cache-while-playing on, and no looping, and installs the callback that fires playerComplete
     * on auto completion. build(this) applies the options to this player.
     */
    open fun setPlayerView(
        url: String?,
        tag: String?,
        pos: Int,
        width: Int,
        height: Int
    ): Unit {
        setVideoSize(width, height)
        GSYVideoOptionBuilder()
            .setIsTouchWiget(false)
            .setUrl(url)
            .setCacheWithPlay(true)
            .setRotateViewAuto(true)
            .setLockLand(false)
            .setPlayTag(tag)
            .setLooping(false)
            .setShowFullAnimation(false)
            .setNeedLockFull(false)
            .setPlayPosition(pos)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onPrepared(url: String, vararg objects: Any?) {
                    super.onPrepared(url, *objects)
                    LogUtils.d(TAG, "onPrepared=$url")
                }

                override fun onPlayError(url: String?, vararg objects: Any?) {
                    LogUtils.d(TAG, "onPlayError=$url objects=$objects")
                }

                override fun onAutoComplete(url: String?, vararg objects: Any?) {
                    super.onAutoComplete(url, *objects)
                    LogUtils.d(TAG, "onAutoComplete=$url objects=$objects")
                    playerComplete?.invoke()
                }
            }).build(this)
    }

    override fun onCompletion() {
        super.onCompletion()

    }

    fun loadCoverImage() {
        val coverImgPath: String = mVideoBean?.coverImg?.coverImgPath ?: ""
        loadCoverImage(coverImgPath, getWidth(), getHeight())
    }

    /**
     * Null or empty URLs are skipped. Glide is tied to the application's current activity rather
     * than to this view, and the image is resized to w by h before being cached on disk.
     */
    fun loadCoverImage(url: String?, w: Int, h: Int) {
        LogUtils.d(TAG, "loadCoverImage=$url")
        if (TextUtils.isEmpty(url)) {
            return
        }

        val app = App.get()
        Glide.with(app.getCurrentActivity())
            .load(url)
            .override(w, h)
            .diskCacheStrategy(DiskCacheStrategy.RESULT)
            .into(findViewById<ImageView>(R.id.thumbImage))
    }


    /**
     * Sizing is posted to the view's message queue instead of being run inline; every call to
     * setVideoSize goes through here.
     */
    open fun configVideoSize(videoWidth: Int, videoHeight: Int) {
        post(ConfigVideoSizeRunnable(this, videoWidth, videoHeight))
    }

    internal fun loadCoverImage(vWidth: Int, vHeight: Int) {
        loadCoverImage(mVideoBean?.coverImg?.coverImgPath, vWidth, vHeight)
    }

    open fun setVideoSize(videoWidth: Int, videoHeight: Int) {
        configVideoSize(videoWidth, videoHeight)
    }

    override fun onSurfaceUpdated(surface: Surface?) {
        super.onSurfaceUpdated(surface)
        // Once frames reach the surface, the cover is hidden by setting visibility directly. This
        // is needed because the setViewShowState override ignores requests to hide
        // mThumbImageViewLayout.
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.visibility == View.VISIBLE) {
            mThumbImageViewLayout.visibility = View.INVISIBLE
            LogUtils.d(TAG, "mThumbImageViewLayout---------" + mVideoBean?.videoPath)
        }
        setViewShowState(mBottomProgressBar, VISIBLE)
        setViewShowState(mBottomContainer, GONE)
        setViewShowState(mLoadingProgressBar, GONE)
    }

    /**
     * Does not call super and sets every control itself. The INVISIBLE request for the thumbnail
     * is dropped by the override below, so the cover stays up while preparing.
     */
    override fun changeUiToPreparingShow() {
        Debuger.printfLog("changeUiToPreparingShow")
        setViewShowState(mTopContainer, INVISIBLE)
        setViewShowState(mBottomContainer, VISIBLE)
        setViewShowState(mStartButton, INVISIBLE)
        setViewShowState(mLoadingProgressBar, GONE)
        setViewShowState(mThumbImageViewLayout, INVISIBLE)
        setViewShowState(mBottomProgressBar, INVISIBLE)
        setViewShowState(mLockScreen, GONE)
    }

    override fun changeUiToPlayingShow() {
        super.changeUiToPlayingShow()
        setViewShowState(mBottomProgressBar, VISIBLE)
    }

    override fun changeUiToPauseShow() {
        super.changeUiToPauseShow()
        setViewShowState(mBottomProgressBar, VISIBLE)
    }

    /**
     * Buffering during playback keeps the loading indicator hidden; the Handler's delayed check
     * alone decides whether it is shown.
     */
    override fun changeUiToPlayingBufferingShow() {
        Debuger.printfLog("changeUiToPlayingBufferingShow")
        setViewShowState(mTopContainer, VISIBLE)
        setViewShowState(mBottomContainer, VISIBLE)
        setViewShowState(mStartButton, INVISIBLE)
        setViewShowState(mLoadingProgressBar, GONE)
        setViewShowState(mThumbImageViewLayout, INVISIBLE)
        setViewShowState(mBottomProgressBar, VISIBLE)
        setViewShowState(mLockScreen, GONE)
    }

    override fun setViewShowState(view: View?, visibility: Int) {
        if (view === mLoadingProgressBar && visibility == VISIBLE) {
            LogUtils.d(TAG, "handleMessage mLoadingProgressBar VISIBLE")
        }
        // Any request to hide the thumbnail layout is only logged and never applied. The cover is
        // hidden only by the direct visibility assignments in onSurfaceUpdated and
        // onSurfaceAvailable.
        if (view === mThumbImageViewLayout && visibility != VISIBLE) {
            LogUtils.d(TAG, "mThumbImageViewLayout---------" + mVideoBean?.videoPath)
        } else {
            super.setViewShowState(view, visibility)
        }
    }

    override fun onSurfaceAvailable(surface: Surface?) {
        super.onSurfaceAvailable(surface)
        // Render type 0 is skipped here, so for that type the cover is hidden later, in
        // onSurfaceUpdated.
        if (GSYVideoType.getRenderType() != 0
            && mThumbImageViewLayout != null && mThumbImageViewLayout.visibility == View.VISIBLE
        ) {
            mThumbImageViewLayout.visibility = View.INVISIBLE
            LogUtils.d(TAG, "mThumbImageViewLayout---------" + mVideoBean?.videoPath)
        }
    }

    fun getCurPageSource(): String? {
        // Returns an empty string when there is no bean, but can return null when the bean's own
        // field is null; callers add ?: "".
        return if (mVideoBean != null) mVideoBean?.belongPageSource else ""
    }

    fun getCurVideoPath(): String? {
        return if (mVideoBean != null) mVideoBean?.videoPath else ""
    }

    fun isTranscoding(): Boolean {
        if (mVideoBean == null) return false
        // Only transcodeStatus values 2 and 4 count as transcoding; onError uses this to choose a
        // toast over a retry.
        if (mVideoBean!!.transcodeStatus == 2 || mVideoBean!!.transcodeStatus == 4) return true
        return false
    }

    /**
     * Hides the indicator, removes both queued message types, and drops the Handler. Any later
     * check waits until startPlayer builds a new one.
     */
    open fun releaseHandlerMessages() {
        setViewShowState(mLoadingProgressBar, GONE)
        LogUtils.d(
            TAG,
            "handleMessage:releaseHandlerMessages = $currentPositionWhenPlaying path=${mVideoBean?.videoPath} ${mThumbImageViewLayout.childCount} ${mThumbImageViewLayout.visibility == VISIBLE}"
        )
        mHandler?.removeMessages(VIDEO_PLAYER_TIME_OUT)
        mHandler?.removeMessages(VIDEO_PLAYER_DELAYED_CHECK)
        mHandler = null
    }

    val VIDEO_PLAYER_TIME_OUT = 1
    val VIDEO_PLAYER_DELAYED_CHECK = 2
    /**
     * DELAYED_CHECK_TIMER is how long after startPlayer the first progress check runs, and
     * VIDEO_PLAYER_TIMEOUT is how long after a failed check the indicator is forced off, both in
     * milliseconds.
     */
    val DELAYED_CHECK_TIMER = 1500L
    val VIDEO_PLAYER_TIMEOUT = 5000L
    /**
     * When false, or when storage permissions are missing, startPlayer skips setUp and plays
     * whatever source was configured before.
     */
    var isOpenVideoCache: Boolean = true
    override fun onError(what: Int, extra: Int) {
        super.onError(what, extra)
        Log.e("onError", "what = $what, error = $extra")
        if (mVideoBean != null) {
            // The report is posted 100 ms later and reads hasRetryPlayPath at that moment.
            postDelayed({
                playerErrorReport(
                    getCurPageSource() ?: "",
                    what,
                    extra,
                    getCurVideoPath() ?: "",
                    mVideoBean!!.id,
                    mVideoBean?.hasRetryPlayPath ?: false,
                    LogRecordService.getPlayerErrorLog()
                )
            }, 100)
        }
        // Code 38 takes no action. Code -10000 is split by transcoding state and network state,
        // and every other code goes straight to a retry.
        if (what != 38) {
            if (what == -10000) {
                if (isTranscoding()) {
                    ToastUtil.showXMToast("视频正在转码中！")
                } else if (NetworkUtil.isConnected(mContext)) {
                    retryVideoPlayPath()
                } else {
                    ToastUtil.showXMToast("请检查网络连接！")
                }
            } else {
                retryVideoPlayPath()
            }
        }
    }

    /**
     * Retries at most once per bean, because hasRetryPlayPath is set before the request is sent.
     * The response is applied only if no release happened and the same bean is still loaded. It
     * then replaces both mOriginUrl and the bean's path and calls startPlayer again.
     */
    fun retryVideoPlayPath() {
        if (mVideoBean == null) return
        if (!mVideoBean!!.hasRetryPlayPath) {
            mVideoBean!!.hasRetryPlayPath = true
            val retryBean = mVideoBean
            val generation = retryGeneration
            val rxManager = RxManager()
            rxManager.add(
                RequestService.getInstance().getVideoDetail(mVideoBean!!.id)
                    .subscribe(object : BaseResponseSubscriber<VideoBean>() {
                        override fun responseOnNext(videoBean: VideoBean?) {
                            if (generation != retryGeneration || retryBean !== mVideoBean) return
                            mOriginUrl = videoBean?.videoPath
                            mVideoBean!!.videoPath = videoBean?.videoPath
                            startPlayer()
                        }
                    })
            )
        }
    }

    /**
     * Incremented by release; retryVideoPlayPath captures it when a request starts so a response
     * arriving after release is discarded.
     */
    private var retryGeneration = 0

    /**
     * Chooses whether setUp caches into the app's own video cache directory or into the player's
     * default cache location.
     */
    var isCustomVideoCache = false

    fun getVideoCacheSize(): String? {
        // Reports the size of the directory used when isCustomVideoCache is true.
        return com.blankj.utilcode.util.FileUtils.getSize(File(FileUtils.getCreateVideoCacheOutputDir()))
    }

    override fun resolveUIState(state: Int) {
        super.resolveUIState(state)
        Log.e("nieqi", "resolveUIState : $state , mIfCurrentIsFullscreen : $mIfCurrentIsFullscreen")
        // An error state sends a videoPlayError event, and each time this method receives PLAYING
        // it sends videoPlaySeekSuccess, to pair with the videoPlaySeekStart sent by startPlayer.
        when (state) {
            CURRENT_STATE_ERROR -> {
                LogUtils.d(TAG, "play_log_repeat=CURRENT_STATE_ERROR")
                playerEventReport(getCurPageSource() ?: "", "videoPlayError", 3)
            }
            CURRENT_STATE_AUTO_COMPLETE -> {
                if (!mIfCurrentIsFullscreen) {
                }
            }
            CURRENT_STATE_PLAYING -> {
                LogUtils.d(TAG, "play_log_repeat=VIDEO_PLAY_SEEK_SUCCESS")
                playerEventReport(getCurPageSource() ?: "", "videoPlaySeekSuccess", 3)
            }
        }
    }

    fun startPlayer() {
        // The loading check is scheduled only when connected; offline starts never show the
        // Handler-driven indicator.
        if (NetworkUtil.isConnected(context)) {
            initHandler()
            mHandler?.sendEmptyMessageDelayed(
                VIDEO_PLAYER_DELAYED_CHECK,
                DELAYED_CHECK_TIMER
            )
        }

        LogUtils.d(
            TAG,
            "handleMessage:startPlayer = $currentPositionWhenPlaying path=${mVideoBean?.videoPath}"
        )
        LogUtils.d(
            TAG,
            "startPlayer----status=" + mCurrentState + " currentPositionWhenPlaying=" + currentPositionWhenPlaying
        )
        GSYVideoType.setShowType(-4)

        // Without a bean, the screen size is used as the video size.
        val videoWidth = mVideoBean?.realWidth ?: ScreenUtils.getScreenWidth()
        val videoHeight = mVideoBean?.realHeight ?: ScreenUtils.getScreenHeight()
        setVideoSize(videoWidth, videoHeight)
        if (isOpenVideoCache && PermissionUtils.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) &&
            PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            if (isCustomVideoCache) {
                setUp(
                    mVideoBean?.videoPath,
                    true,
                    File(FileUtils.getCreateVideoCacheOutputDir()),
                    mVideoBean?.title
                )
            } else {
                setUp(mVideoBean?.videoPath, true, mVideoBean?.title)
            }
        }
        // Requires setVideoBean to have been called first. This line fails when there is no bean.
        videoPlayReport(mVideoBean!!, 23L, "autoStart")

        // Any seek set by resume through setSeekOnStart has already been handed to the player, so
        // the saved position is cleared right after the start.
        startPlayLogic()
        mVideoBean?.playingPosition = 0
        try {
            // With the proxy enabled and a URL present, asks the proxy for its URL and reports
            // videoStartServiceFail when that URL does not point at the loopback host. Exceptions
            // here are printed and do not stop playback.
            if (App.enablePlayerProxy && !TextUtils.isEmpty(mUrl)) {
                val proxyUrl = videoProxyInstance.getProxyUrl(mUrl)
                Log.e(
                    "startPrepare",
                    "url.contains(HttpProxyCacheServer.PROXY_HOST)  = " + proxyUrl.contains(
                        "127.0.0.1"
                    )
                )
                if(!proxyUrl.contains("127.0.0.1")){
                    playerEventReport(getCurPageSource() ?: "","videoStartServiceFail",0)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LogUtils.d(TAG, "play_log_repeat=VIDEO_PLAY_SEEK_START")
        playerEventReport(getCurPageSource() ?: "", "videoPlaySeekStart", 3)
    }

    override fun setSeekOnStart(seekOnStart: Long) {
        super.setSeekOnStart(seekOnStart)
    }

    /**
     * Stops the loading checks before pausing, then stores the current position in the bean so
     * resume can seek back to it.
     */
    fun pause() {
        releaseHandlerMessages()
        LogUtils.d(
            TAG,
            "pause----status=" + mCurrentState + " currentPositionWhenPlaying=" + currentPositionWhenPlaying + " historyPos=" + mVideoBean?.playingPosition
        )
        onVideoPause()
        mVideoBean?.playingPosition = currentPositionWhenPlaying
    }

    fun resume() {
        LogUtils.d(
            TAG,
            "resume----status=" + mCurrentState + " currentPositionWhenPlaying=" + currentPositionWhenPlaying + " historyPos=" + mVideoBean?.playingPosition
        )
        // Seeks to the saved position only when the player has reset to NORMAL, the position is
        // above 0, and it has not auto-completed. For example, pausing at 12000 ms stores 12000,
        // and a later resume from NORMAL seeks there before startPlayer. A PAUSE state resumes in
        // place, and any other state restarts from the beginning.
        if (mCurrentState !== CURRENT_STATE_AUTO_COMPLETE
            && (mVideoBean?.playingPosition ?: 0) > 0 && mCurrentState == CURRENT_STATE_NORMAL
        ) {
            setSeekOnStart(mVideoBean?.playingPosition?.toLong() ?: 0)
            startPlayer()
            return
        }

        if (mCurrentState == CURRENT_STATE_PAUSE) {
            onVideoResume()
        } else {
            startPlayer()
        }
    }

    /**
     * After the superclass release, clears the completion callback, invalidates any pending retry
     * response by bumping retryGeneration, and stops the loading-indicator messages.
     */
    override fun release() {
        super.release()
        playerComplete = null
        retryGeneration++
        releaseHandlerMessages()
        LogUtils.d(
            TAG,
            "release----status=" + mCurrentState + " " + (mThumbImageViewLayout.visibility == View.VISIBLE) + "  " + (mThumbImageView?.visibility == View.VISIBLE)
        )
    }

    /**
     * Read-only access to the bean set by setVideoBean, or null before one is set.
     */
    val playData: VideoBean?
        get() = mVideoBean

}
