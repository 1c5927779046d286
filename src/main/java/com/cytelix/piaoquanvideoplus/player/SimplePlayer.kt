/*
 * A list-item video player built on StandardGSYVideoPlayer. setVideo fills in the title, nickname,
 * play count, duration and cover from a VideoBean, sizes the video area from the screen width, and
 * registers the root view's click listener, so it should run before taps are expected. Playback is
 * kept muted: startPlayLogic, onBufferingUpdate and resumePlay each re-apply mute. Pause and
 * completion report the current position to the optional SimplePlayerListener, and taps on the
 * root, surface or thumb call onVideoTaped. resolveUIState switches the loading, progress, thumb
 * and arrow views per state, but setViewShowState never hides the thumb layout; only
 * onSurfaceUpdated hides it.
 */
package com.cytelix.piaoquanvideoplus.player

import android.content.Context
import android.media.AudioManager
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import android.view.View
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.Utils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import kotlinx.android.synthetic.main.layout_simple_video.view.*

const val MIN_HEIGHT_RATIO: Float = 0.56f
/**
 * The video height is kept between 0.56 and 1 times the available width.
 */
const val MAX_HEIGHT_RATIO: Float = 1f

class SimplePlayer : StandardGSYVideoPlayer {

    private val TAG = "SimplePlayer"

    interface SimplePlayerListener {
        fun onPlayerRelease(currentPlayingPosition: Int)
        fun onVideoTaped()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, fullFlag: Boolean?) : super(context, fullFlag)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    /**
     * This is null until setSimplePlayerListener is called, and every callback is skipped while it
     * is unset.
     */
    private var mSimplePlayerListener: SimplePlayerListener? = null

    override fun getLayoutId(): Int = R.layout.layout_simple_video

    override fun init(context: Context) {
        super.init(context)
    }

    /**
     * 绑定视频信息并按宽度计算播放区域高度，返回该高度
     */
    fun setVideo(videoBean: VideoBean):Int {
        simple_video_title_text.text = videoBean.title
        item_video_grid_nick_text.text = videoBean.user?.nickName
        item_video_play_count_text.text = Utils.formatCountFor(videoBean.playCount, "万")
        val screenWidth = App.get().screenWidth
        // The available width is the screen width minus an 18dp margin, converted to pixels.
        val realWidth = screenWidth - CommonUtil.dip2px(mContext, 18f)
        // Integer math scales the source aspect ratio to the width. For example, with realWidth
        // 1000, a 1920x1080 video gives 562 and is kept, a 1080x1920 video gives 1777 and is
        // clamped to 1000, and a 1000x400 video gives 400 and is raised to 560.
        var realHeight = (realWidth * videoBean.realHeight) / videoBean.realWidth
        if (realHeight > realWidth * MAX_HEIGHT_RATIO) {
            realHeight = (realWidth * MAX_HEIGHT_RATIO).toInt()
        } else if (realHeight < realWidth * MIN_HEIGHT_RATIO) {
            realHeight = (realWidth * MIN_HEIGHT_RATIO).toInt()
        }
        // totalTime is multiplied by 1000 before formatting, so stringForTime receives
        // milliseconds.
        video_playing_duration_text.text = CommonUtil.stringForTime(videoBean.totalTime * 1000)
        val layoutParams = video_layout.layoutParams
        layoutParams.height = realHeight
        video_layout.layoutParams = layoutParams
        ImageLoader.getInstance().displayImage(videoBean.coverImg?.coverImgPath, cover_image)

        //初始状态不同于 Player 的 init 默认状态
        mThumbImageViewLayout.visibility = View.VISIBLE
        mBottomProgressBar.progress = 0

        // Clicks on the root view go to onClick, which forwards them to onVideoTaped.
        root_view.setOnClickListener(this)
        return realHeight
    }

    fun setSimplePlayerListener(simplePlayerListener: SimplePlayerListener) {
        mSimplePlayerListener = simplePlayerListener
    }

    /**
     * The base handling runs first, then the listener is told about taps on any of the three
     * tappable views.
     */
    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == com.bytesflow.musicvideoplus.duoshan.R.id.root_view
            || v.id == com.bytesflow.musicvideoplus.duoshan.R.id.surface_container || v.id == R.id.thumb) {
            mSimplePlayerListener?.onVideoTaped()
        }
    }

    /**
     * This is left empty so the base double-tap handling does not run.
     */
    override fun touchDoubleUp() {
    }

    override fun startPlayLogic() {
        Log.e(TAG, "startPlayLogic")
        // Mute is set on the shared manager before the base starts preparing.
        GSYVideoManager.instance().setNeedMute(true)
        super.startPlayLogic()
    }

    override fun onCompletion() {
        // The position is read before super.onCompletion runs, so the listener gets the value from
        // before the base completion handling.
        mSimplePlayerListener?.onPlayerRelease(currentPositionWhenPlaying)
        super.onCompletion()
    }

    override fun onBufferingUpdate(percent: Int) {
        // Mute is re-applied on every buffering update.
        GSYVideoManager.instance().setNeedMute(true)
        super.onBufferingUpdate(percent)
    }

    /**
     * 在播放暂停时，更新调用时的current-index
     */
    override fun onVideoPause() {
        super.onVideoPause()
        mSimplePlayerListener?.onPlayerRelease(currentPositionWhenPlaying)
    }

    /**
     * The base implementation is not called, and states not listed here leave the views unchanged.
     * Requests to hide mThumbImageViewLayout are dropped by setViewShowState, so the cover stays
     * visible until the first frame.
     */
    override fun resolveUIState(state: Int) {
        when (state) {
            CURRENT_STATE_NORMAL -> {
                setViewShowState(mBottomProgressBar, View.INVISIBLE)
                setViewShowState(loading_image, View.INVISIBLE)
                setViewShowState(mThumbImageViewLayout, View.VISIBLE)
                setViewShowState(icon_arrow_image, View.INVISIBLE)
                mBottomProgressBar.progress = 0
            }
            CURRENT_STATE_PREPAREING -> {
                setViewShowState(mBottomProgressBar, View.INVISIBLE)
                setViewShowState(loading_image, View.VISIBLE)
                setViewShowState(mThumbImageViewLayout, View.VISIBLE)
                setViewShowState(icon_arrow_image, View.INVISIBLE)
                mBottomProgressBar.progress = 0
            }
            CURRENT_STATE_PLAYING -> {
                setViewShowState(mBottomProgressBar, View.VISIBLE)
                setViewShowState(loading_image, View.INVISIBLE)
                setViewShowState(mThumbImageViewLayout, View.INVISIBLE)
                setViewShowState(icon_arrow_image, View.VISIBLE)
            }
            CURRENT_STATE_PAUSE -> {
                setViewShowState(mBottomProgressBar, View.VISIBLE)
                setViewShowState(loading_image, View.INVISIBLE)
                setViewShowState(mThumbImageViewLayout, View.INVISIBLE)
                setViewShowState(icon_arrow_image, View.VISIBLE)
            }
            CURRENT_STATE_ERROR -> {
                setViewShowState(mBottomProgressBar, View.INVISIBLE)
                setViewShowState(loading_image, View.INVISIBLE)
                setViewShowState(mThumbImageViewLayout, View.INVISIBLE)
                setViewShowState(icon_arrow_image, View.INVISIBLE)
            }
            else -> {
            }
        }
    }

    override fun onSurfaceUpdated(surface: Surface?) {
        super.onSurfaceUpdated(surface)
        //第一帧渲染的时候尝试更新一下
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.visibility == View.VISIBLE) {
            mThumbImageViewLayout.visibility = View.INVISIBLE
        }
    }

    override fun setViewShowState(view: View?, visibility: Int) {
        // Only hide requests for the thumb layout are ignored. onSurfaceUpdated assigns its
        // visibility directly to bypass this check.
        if (view === mThumbImageViewLayout && visibility != View.VISIBLE) {
            return
        }
        super.setViewShowState(view, visibility)
    }

    /**
     * Preparing and buffering also count as playing.
     */
    fun isPlaying(): Boolean {
        return (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PREPAREING
                || mCurrentState == CURRENT_STATE_PLAYING_BUFFERING_START)
    }

    /**
     * This returns false only on the pause path, when the position is negative, there is no
     * manager, or starting throws. An auto-completed player does nothing and returns true, and any
     * other state calls replay.
     */
    fun resumePlay(replay: () -> Unit): Boolean {
        mPauseBeforePrepared = false
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            try {
                if (mCurrentPosition < 0 || getGSYVideoManager() == null) {
                    return false
                }
                GSYVideoManager.instance().setNeedMute(true)
                getGSYVideoManager().start()
                setStateAndUi(CURRENT_STATE_PLAYING)
                // Transient audio focus is requested only when the player is not set to release on
                // audio focus loss.
                if (mAudioManager != null && !mReleaseWhenLossAudio) {
                    mAudioManager.requestAudioFocus(
                        onAudioFocusChangeListener,
                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
                    )
                }
                // The stored position is cleared once playback has resumed.
                mCurrentPosition = 0
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        } else if (mCurrentState != CURRENT_STATE_AUTO_COMPLETE) {
            replay()
        }
        return true
    }

    /**
     * This re-attaches the texture view, makes this player the manager's listener, and schedules
     * mCheckoutTask after 100 ms in addition to an immediate state check.
     */
    fun setSurfaceToPlay() {
        addTextureView()
        gsyVideoManager.setListener(this)
        postDelayed(mCheckoutTask,100)
        checkoutState()
    }
}
