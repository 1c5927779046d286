package com.cytelix.piaoquanvideoplus.player

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.view.MotionEvent
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * The player of a community list item: loops the video, resumes where this video was left (in any
 * item showing it), and hands a tap outside full screen to its listener.
 */
class CommunityVideoPlayer : StandardGSYVideoPlayer {

    interface OnCommunityPlayerListener {
        /** A tap toggled the controls outside full screen; true when the listener took it. */
        fun onClickUIToggleNotFullScreen(): Boolean
    }

    companion object {
        private val sPlayPositions = HashMap<Int, Int>()

        /** Where the video [videoId] was left; 0 plays it from the start. */
        @JvmStatic
        @Synchronized
        fun updateVideoPlayPosition(videoId: Int, position: Int) {
            sPlayPositions[videoId] = position
        }

        @JvmStatic
        @Synchronized
        fun getVideoPlayPosition(videoId: Int): Int = sPlayPositions[videoId] ?: 0
    }

    constructor(context: Context?, fullFlag: Boolean?) : super(context, fullFlag)

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /** A list item (taps toggle the controls there too), not a detail page. */
    var mIsListPlayer = false

    val mChangePosition: Boolean get() = super.mChangePosition
    val mChangeVolume: Boolean get() = super.mChangeVolume
    val mBrightness: Boolean get() = super.mBrightness
    val mIfCurrentIsFullscreen: Boolean get() = super.mIfCurrentIsFullscreen

    private var mVideoBean: VideoBean? = null
    private var mEnablePlay = true
    private var mPlayerListener: OnCommunityPlayerListener? = null

    fun setData(
        videoBean: VideoBean, position: Int, enablePlay: Boolean, isListPlayer: Boolean,
        listener: OnCommunityPlayerListener?
    ) {
        mVideoBean = videoBean
        mEnablePlay = enablePlay
        mIsListPlayer = isListPlayer
        mPlayerListener = listener
        GSYVideoOptionBuilder()
            .setUrl(videoBean.videoPath)
            .setCacheWithPlay(true)
            .setPlayTag(javaClass.simpleName)
            .setPlayPosition(position)
            .setLooping(true)
            .setIsTouchWiget(false)
            .setRotateViewAuto(false)
            .setShowFullAnimation(false)
            .setNeedLockFull(false)
            .setGSYVideoProgressListener(VideoProgressListener(videoBean))
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onAutoComplete(url: String?, vararg objects: Any?) {
                    super.onAutoComplete(url, *objects)
                    updateVideoPlayPosition(videoBean.id, 0)
                }
            })
            .build(this)
    }

    fun loadCoverImage(width: Int, height: Int, url: String?) {
        val cover = (thumbImageView as? ImageView) ?: ImageView(context).also {
            it.scaleType = ImageView.ScaleType.CENTER_CROP
            thumbImageView = it
        }
        Glide.with(context.applicationContext).load(url).override(width, height).into(cover)
    }

    /** Rounds the player's corners by radius px; 0 leaves it square. */
    fun setBackgroundRadius(radius: Int) {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
            }
        }
        clipToOutline = radius > 0
    }

    /** The cover behind the video while it loads, filling the player. */
    fun setBlurBackgroundImage(url: String?) {
        loadCoverImage(width.coerceAtLeast(1), height.coerceAtLeast(1), url)
    }

    /** As CommonPlayer: landscape enters full screen, portrait leaves it and re-enables the orientation helper. */
    fun onConfigurationChanged(activity: Activity, newConfig: Configuration, expandOrientationUtils: ExpandOrientationUtils?,
                               showStatus: Boolean, showActionBar: Boolean) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isIfCurrentIsFullscreen) startWindowFullscreen(activity, showStatus, showActionBar)
        } else {
            if (isIfCurrentIsFullscreen) backFromFull(activity)
            expandOrientationUtils?.isEnable = true
        }
    }

    /** Starts from where this video was left, when the item may play. */
    fun startPlay() {
        val videoBean = mVideoBean ?: return
        if (mEnablePlay && !isInPlayingState) {
            setSeekOnStart(getVideoPlayPosition(videoBean.id).toLong())
            startPlayLogic()
        }
    }

    fun resumePlay() {
        if (currentState == CURRENT_STATE_PAUSE) {
            onVideoResume(false)
        } else {
            startPlay()
        }
    }

    override fun onVideoPause() {
        mVideoBean?.let { updateVideoPlayPosition(it.id, currentPositionWhenPlaying) }
        super.onVideoPause()
    }

    public override fun onClickUiToggle() {
        if (!mIfCurrentIsFullscreen && mPlayerListener?.onClickUIToggleNotFullScreen() == true) {
            return
        }
        super.onClickUiToggle()
    }

    fun onTouchDoubleUp(e: MotionEvent) {
        touchDoubleUp()
    }
}
