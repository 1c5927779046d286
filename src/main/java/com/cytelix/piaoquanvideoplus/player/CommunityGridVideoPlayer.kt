/*
 * Plays a muted, looping video tile in a community grid: each tile binds a VideoBean through
 * setPlayer and later starts through try2AutoPlay. Playback goes through a CustomManager looked up
 * by the player's tag, so players with different tags use separate managers. Progress, completion,
 * auto-play and error callbacks report actions for the bound bean. Flags stored on the bean stop
 * the one-time reports and the single path retry from repeating. Taps open the detail screen, and
 * the cover image stays shown until a video surface is updated.
 */
package com.cytelix.piaoquanvideoplus.player

import android.content.Context
import android.media.AudioManager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.cytelix.module.common.NetworkUtil
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.videoActionReport
import com.cytelix.piaoquanvideoplus.common.videoReplayPlayReport
import com.cytelix.piaoquanvideoplus.community.activity.CommunityVideoDetailActivity
import com.cytelix.piaoquanvideoplus.player.manager.CustomManager
import com.cytelix.piaoquanvideoplus.player.render.FullGSYRenderView
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge

class CommunityGridVideoPlayer : StandardGSYVideoPlayer {


    /**
     * The tags name the grid's two player slots, and the companion helpers act on whichever
     * manager is stored under a given tag.
     */
    companion object {

        /**
         * left player
         */
        const val PLAYER_LEFT = "player_left"

        /**
         * right player
         */
        const val PLAYER_RIGHT = "player_right"

        /**
         * returns the play position of the playing video with this tag, or -1 if none is playing
         */
        fun getCurrentPlayingPosition(playTag: String): Int {
            // A missing manager and one that is not playing both give -1, so callers can test for
            // a negative result.
            val customManager = CustomManager.instance()[playTag]
            if (customManager?.isPlaying == true) {
                return customManager.playPosition
            }
            return -1
        }

        fun releaseVideo(playTag: String) {
            val customManager = CustomManager.instance()[playTag]
            // The listener is told of completion before the media player is released, and both
            // calls are skipped when no manager exists for the tag.
            customManager?.listener()?.onCompletion()
            customManager?.releaseMediaPlayer()
        }
    }

    constructor(context: Context?, fullFlag: Boolean?) : super(context, fullFlag)


    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun init(context: Context?) {
        super.init(context)

        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_FULL)
        // The default focus handling is replaced with a listener that does nothing, so audio focus
        // changes are ignored here.
        onAudioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { }
    }

    fun setPlayer(videoBean: VideoBean, playerWidth: Int, playerHeight: Int, playerTag: String, position: Int) {
        mVideoBean = videoBean
        mThumbImageViewLayout.visibility = VISIBLE

        // Lazy setup defers preparing the source until play starts. Auto full with size is on only
        // for videos taller than wide, so 720 by 1280 gives true.
        GSYVideoOptionBuilder()
            .setIsTouchWiget(false)
            .setIsTouchWigetFull(false)
            .setUrl(videoBean.videoPath)
            .setSetUpLazy(true)
            .setRotateViewAuto(false)
            .setPlayPosition(position)
            .setPlayTag(playerTag)
            .setLockLand(false)
            .setShowFullAnimation(false)
            .setLooping(true)
            .setAutoFullWithSize(videoBean.realHeight > videoBean.realWidth)
            .setShowPauseCover(true)
            .setCacheWithPlay(true)
            .setNeedLockFull(false)
            .setThumbPlay(true)
            .setDismissControlTime(3000)
            .setReleaseWhenLossAudio(false)
            .setVideoAllCallBack(object : GSYSampleCallBack() {
                override fun onPrepared(url: String?, vararg objects: Any?) {
                    super.onPrepared(url, *objects)
                    videoActionReport(videoBean, "videoPlaySuccess")
                }

                override fun onAutoComplete(url: String?, vararg objects: Any?) {
                    super.onAutoComplete(url, *objects)
                    // Passes 0 as the saved play position for this video id once it plays to the
                    // end.
                    CommunityVideoPlayer.updateVideoPlayPosition(videoBean.id, 0)
                    videoActionReport(videoBean, "videoPlayEnd")
                }
            }).setGSYVideoProgressListener(object : GSYVideoProgressListener {
                override fun onProgress(progress: Int, secProgress: Int, currentPosition: Int, duration: Int) {
                    val currentSecond = currentPosition / 1000
                    if (currentSecond >= 10 && !videoBean.hasReportSemiRealPlay) {
                        videoBean.hasReportSemiRealPlay = true
                        videoActionReport(videoBean, "videoSemiRealPlay")
                    }

                    // Real play counts after more than 20 s or past 30% of the duration; for
                    // example, 9000 ms of 25000 ms gives 0.36 and reports at 9 s.
                    if ((currentSecond > 20 || currentPosition > 0 && currentPosition.toFloat() / duration > 0.3)
                        && !videoBean.hasReportRealPlay) {
                        videoBean.hasReportRealPlay = true
                        videoReplayPlayReport(videoBean)
                    }
                }
            }).build(this)

        // The cover is loaded at the player's own size, and a null coverImg passes a null path to
        // Glide.
        Glide.with(context).load(videoBean.coverImg?.coverImgPath)
            .override(playerWidth, playerHeight).into(findViewById<ImageView>(R.id.cover_image))
        findViewById<ImageView>(R.id.cover_image).visibility = VISIBLE
    }

    fun try2AutoPlay() {
        // Skips when already in a playing state, so repeated calls neither restart playback nor
        // report auto play twice.
        if (!isInPlayingState) {
            mVideoBean?.let { videoActionReport(it, "videoAutoPlay") }
            startPlayLogic()
        }
    }

    /**
     * touch events are not handled by this player
     */
    override fun onTouch(v: View?, event: MotionEvent?) = false

    override fun getLayoutId() = R.layout.layout_community_grid_video_player

    override fun getTextureParams() = ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * Every click opens the detail screen for the bound bean, whatever view was clicked; before
     * setPlayer nothing happens.
     */
    override fun onClick(v: View?) {
        mVideoBean?.let { CommunityVideoDetailActivity.launchActivity(context, it) }
    }

    override fun setViewShowState(view: View?, visibility: Int) {
        // Hiding the thumb layout through this path is refused, so it stays up until
        // onSurfaceUpdated hides it directly once the surface updates.
        if (view == mThumbImageViewLayout && visibility != View.VISIBLE) {
            return
        }
        view?.let { it.visibility = visibility }
    }

    override fun onSurfaceUpdated(surface: Surface?) {
        super.onSurfaceUpdated(surface)
        if (mThumbImageViewLayout != null) {
            if (mThumbImageViewLayout.visibility == View.VISIBLE) {
                mThumbImageViewLayout.visibility = View.INVISIBLE
            }
        }
    }

    override fun resolveUIState(state: Int) {
        super.resolveUIState(state)
    }

    /**
     * Each call looks up the manager for the current tag and sets it to muted before handing it to
     * the base player.
     */
    override fun getGSYVideoManager(): GSYVideoViewBridge {
        val customManager = CustomManager.getCustomManager(mPlayTag)
        customManager.initContext(context.applicationContext)
        customManager.setNeedMute(true)
        return customManager
    }

    override fun releaseVideos() {
        CustomManager.releaseAllVideos(mPlayTag)
    }

    override fun addTextureView() {
        mTextureView = FullGSYRenderView()
        mTextureView.addView(context, mTextureViewContainer, mRotate, this, this, mEffectFilter, mMatrixGL, mRenderer, mMode)
    }

    override fun onError(what: Int, extra: Int) {
        super.onError(what, extra)

        if (mVideoBean != null) {
            videoActionReport(mVideoBean!!, "videoPlayException")
            videoActionReport(mVideoBean!!, "videoPlayError")
        }

        // For -10000 the reaction depends on transcoding and connectivity, 38 is ignored, and any
        // other code retries with a fresh path.
        when (what) {
            -10000 -> {
                if (isTranscoding()) {
                    ToastUtil.showToast("视频正在转码中！")
                } else if (NetworkUtil.isConnected(mContext)) {
                    retryVideoPlayPath()
                } else {
                    ToastUtil.showToast("请检查网络连接！")
                }
            }
            38 -> {
                // ignored
            }
            else -> {
                retryVideoPlayPath()
            }
        }
    }

    /**
     * Set by setPlayer and null until then, so clicks, reports and retries do nothing before a
     * bean is bound.
     */
    private var mVideoBean: VideoBean? = null

    private fun isTranscoding(): Boolean {
        if (mVideoBean != null) {
            // Only status values 2 and 4 count as transcoding, and no bound bean gives false.
            return (mVideoBean?.transcodeStatus == 2 || mVideoBean?.transcodeStatus == 4)
        }
        return false
    }

    private fun retryVideoPlayPath() {
        if (mVideoBean != null) {
            val videoBean = mVideoBean!!
            // The flag on the bean limits the path refresh to one attempt per bean, even across
            // repeated errors.
            if (!videoBean.hasRetryPlayPath) {
                videoBean.hasRetryPlayPath = true
                val rxManager = RxManager()
                val service = RequestService.getInstance()
                rxManager.add(service.getVideoDetail(videoBean.id)
                    .subscribe(object : BaseResponseSubscriber<VideoBean>() {
                        override fun responseOnNext(data: VideoBean) {
                            // The identity check drops a response that arrives after the player
                            // was rebound to a different bean.
                            if (mVideoBean !== videoBean) return
                            // Both the player's source URL and the bean are updated before the
                            // player tries to start again.
                            mOriginUrl = data.videoPath
                            mVideoBean!!.videoPath = data.videoPath

                            try2AutoPlay()
                        }
                    }))

            }
        }
    }
}
