/*
 * Shows an album video in a custom layout on top of the GSY standard player: it keeps the bottom
 * progress bar on screen, shows loading after a delay, and lets a seek dragged before playback
 * land once the video is prepared. A drag updates the time labels in onProgressChanged, using the
 * player duration or, before preparation, the duration given through setVideoDuration. On release,
 * onStopTrackingTouch seeks at once if a video is playing; otherwise it starts playback and stores
 * the target in startAndSeekPosition. onPrepared then pauses and seeks to that target, and
 * setProgressAndTime leaves the bar alone while a target is pending. A drag before playback needs
 * setVideoDuration called first, or the target works out to 0 and no seek happens.
 */
package com.cytelix.piaoquanvideoplus.player

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget.SquareRelativeLayout
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class AlbumVideoPlayer : StandardGSYVideoPlayer {

    val TAG = "AlbumVideoPlayer"
    /**
     * Target in milliseconds for a seek dragged before playback. onPrepared uses it and sets it
     * back to 0, and while it is above 0 playback progress does not move the bar.
     */
    private var startAndSeekPosition: Long = 0

    /**
     * Duration in milliseconds used when the player still reports 0. setVideoDuration fills it
     * with the value cut to Int, and onPrepared replaces it with the real duration.
     */
    private var  videoDuration:Int = 0

    // Delays showing the loading indicator so short loads don't flash it
    private val mDelayLoadingHandler = Handler()

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, fullFlag: Boolean?) : super(context, fullFlag)

    override fun getLayoutId(): Int {
        return R.layout.layout_album_video
    }

    override fun init(context: Context?) {
        super.init(context)
        // A tap on the cover works the same as a tap on the start button.
        findViewById<ImageView>(R.id.cover_image).setOnClickListener {
            mStartButton.performClick()
        }
    }

    override fun setViewShowState(view: View?, visibility: Int) {
        super.setViewShowState(view, visibility)
        // The base class hides widgets by calling this method, so the bottom container is set
        // visible again whatever visibility was asked for.
        if (view == mBottomContainer) {
            mBottomContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Left empty so the base class cannot hide the controls all at once.
     */
    override fun hideAllWidget() {

    }

    /**
     * Left empty, so a double tap has no effect.
     */
    override fun touchDoubleUp() {

    }

    fun getPlayerContainer(): ViewGroup {
        return findViewById<SquareRelativeLayout>(R.id.player_container)
    }

    /**
     * Both the seek bar and the custom background get the given height, and the background is made
     * visible. The margin becomes the top margin of the bottom layout, changed on its current
     * LayoutParams.
     */
    fun setSeekBarHeightAndMargin(height: Int, margin: Int) {
        val layoutParams = findViewById<SeekBar>(R.id.progress).layoutParams
        layoutParams.height = height
        findViewById<SeekBar>(R.id.progress).layoutParams = layoutParams

        findViewById<LinearLayout>(R.id.progress_custom_background).layoutParams.height = height
        findViewById<LinearLayout>(R.id.progress_custom_background).layoutParams = layoutParams
        findViewById<LinearLayout>(R.id.progress_custom_background).visibility = View.VISIBLE

        var layoutParams1 = findViewById<RelativeLayout>(R.id.layout_bottom).layoutParams as ViewGroup.MarginLayoutParams
        layoutParams1.topMargin = margin

        postInvalidate()
    }

    /**
     * Only two icons are used: a retry icon in the error state and the play icon in every other
     * state. While playing, resolveUIState hides the button.
     */
    override fun updateStartImage() {
        if (mStartButton is ImageView) {
            val imageView = mStartButton as ImageView
            if (mCurrentState == CURRENT_STATE_ERROR) {
                imageView.setImageResource(R.mipmap.video_error_retry)
            } else {
                imageView.setImageResource(R.mipmap.icon_video_play_big)
            }
        }
    }

    override fun startPlayLogic() {
        super.startPlayLogic()
    }

    override fun onError(what: Int, extra: Int) {
        super.onError(what, extra)
        if (!TextUtils.isEmpty(mUrl)) {
            // Any URL that contains "http" anywhere counts as network and gets no message; the
            // "https" test always agrees with the "http" one.
            if (!mUrl.contains("http") && !mUrl.contains("https")) {
                val path = mUrl.replace("file:/", "")
                if (!VideoUploadManager.isFileExist(path)) {
                    ToastUtil.showToast("视频已经丢失，无法播放")
                } else {
                    ToastUtil.showToast("视频无法播放")
                }
            }
        }
    }

    fun setCover(uri: Uri) {
        Glide.with(context).load(uri).asBitmap().priority(Priority.HIGH).fitCenter().dontAnimate().into(findViewById<ImageView>(R.id.cover_image))
    }

    /**
     * The current cover drawable is used as the placeholder, so the old cover stays in view until
     * the new file has loaded.
     */
    fun setCover(filePath: String) {
        var path = Glide.with(context).load(filePath).asBitmap().dontAnimate()
        path.placeholder(findViewById<ImageView>(R.id.cover_image).drawable).priority(Priority.HIGH).fitCenter().dontAnimate().into(findViewById<ImageView>(R.id.cover_image))
    }

    fun setVideoDuration(videoDuration:Long){
        this.videoDuration = videoDuration.toInt()
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            findViewById<LinearLayout>(R.id.progress_text_container).visibility = View.VISIBLE
            // Before preparation the player reports 0, so the fallback duration is used. For
            // example, 200000 ms at progress 25 shows 50000 ms as the current time.
            var videoDuration =  if (this.duration == 0) {
                this.videoDuration
            }else{
                this.duration
            }
            findViewById<TextView>(R.id.progress_text_current).text = CommonUtil.stringForTime(videoDuration * progress / 100)
            findViewById<TextView>(R.id.progress_text_total).text = CommonUtil.stringForTime(videoDuration)
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        super.onStopTrackingTouch(seekBar)
        findViewById<LinearLayout>(R.id.progress_text_container).visibility = View.GONE
        Log.e(TAG, "onStopTrackingTouch seekBar = ${seekBar.progress}")
        // With no manager or no playback yet, playback starts and the target is kept for
        // onPrepared. At progress 50 with a 60000 ms fallback duration, the target is 30000.
        if (gsyVideoManager == null || !isInPlayingState) {
            this.startPlayLogic()
            startAndSeekPosition = (seekBar.progress * this.videoDuration / 100).toLong()
        }else{
            try {
                // Integer math on milliseconds. If the product overflows or seekTo throws, a
                // warning is logged and no seek happens.
                val time = seekBar.progress * this.getDuration() / 100
                gsyVideoManager.seekTo(time.toLong())
            } catch (e: Exception) {
                Debuger.printfWarning(e.toString())
            }
        }
        // Clearing the drag flag lets setProgressAndTime move the bar again.
        mHadSeekTouch = false
    }

    override fun onPrepared() {
        super.onPrepared()
        // The real duration replaces the fallback, so later drags that start before playback use
        // the right length.
        videoDuration=  duration
        Log.e(TAG, "onPrepared  startAndSeekPosition = $startAndSeekPosition")
        if(startAndSeekPosition > 0){
            // Pausing before the seek leaves the video stopped at the target. Setting the target
            // back to 0 stops later preparations from seeking again and lets the bar follow
            // playback once more.
            this.onVideoPause()
            this.seekTo(startAndSeekPosition)
            startAndSeekPosition = 0
        }
    }

    override fun resolveUIState(state: Int) {
        when (state) {
            CURRENT_STATE_NORMAL -> {
                setViewShowState(mThumbImageViewLayout, View.VISIBLE)
                setViewShowState(mStartButton, View.VISIBLE)
                hideLoading()
                mProgressBar.progress = 0
            }
            CURRENT_STATE_PREPAREING -> {
                // The loading image shows only if preparation takes longer than 1000 ms. During
                // buffering the delay is 500 ms.
                showLoading(1000)
                setViewShowState(mThumbImageViewLayout, View.VISIBLE)
                updateStartImage()
            }
            CURRENT_STATE_PLAYING_BUFFERING_START -> {
                showLoading(500)
                updateStartImage()
            }
            CURRENT_STATE_PLAYING -> {
                setViewShowState(mThumbImageViewLayout, View.INVISIBLE)
                setViewShowState(mStartButton, View.GONE)
                updateStartImage()
                hideLoading()
            }
            CURRENT_STATE_PAUSE -> {
                setViewShowState(mThumbImageViewLayout, View.INVISIBLE)
                setViewShowState(mStartButton, View.VISIBLE)
                hideLoading()
                updateStartImage()
            }
            CURRENT_STATE_AUTO_COMPLETE -> {
                setViewShowState(mThumbImageViewLayout, View.VISIBLE)
                setViewShowState(mStartButton, View.VISIBLE)
                hideLoading()
                updateStartImage()
                mProgressBar.progress = 0
            }
            CURRENT_STATE_ERROR -> {
                setViewShowState(mStartButton, View.VISIBLE)
                hideLoading()
                updateStartImage()
            }
        }
    }

    private fun showLoading(delayMills:Long){
        // Removing pending callbacks first means at most one show is queued at a time.
        mDelayLoadingHandler.removeCallbacksAndMessages(null)
        mDelayLoadingHandler.postDelayed({
            setViewShowState(findViewById<ImageView>(R.id.loading_image), View.VISIBLE)
        },delayMills)
    }

    private fun hideLoading(){
        // Cancelling the queued show means a load that ends before its delay never shows the
        // indicator.
        mDelayLoadingHandler.removeCallbacksAndMessages(null)
        setViewShowState(findViewById<ImageView>(R.id.loading_image), View.INVISIBLE)
    }

    fun tryResume() {
        // Clearing this flag keeps the base player from pausing again once preparation ends.
        mPauseBeforePrepared = false
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            try {
                // From a pause with a live manager, playback restarts without preparing again. It
                // asks for transient audio focus unless the player is set to release when focus is
                // lost. Any other state goes through startPlayLogic from the start.
                if (mCurrentPosition >= 0 && gsyVideoManager != null) {
                    gsyVideoManager.start()
                    setStateAndUi(CURRENT_STATE_PLAYING)
                    if (mAudioManager != null && !mReleaseWhenLossAudio) {
                        mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    }
                    mCurrentPosition = 0
                } else {
                    this.startPlayLogic()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            this.startPlayLogic()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The show type is a global GSY setting, so each attach resets it to the default for this
        // player.
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    override fun onClickUiToggle() {
        // A tap on the video switches between play and pause instead of showing the controls.
        clickStartIcon()
    }

    override fun onAutoCompletion() {
        super.onAutoCompletion()
    }

    override fun setProgressAndTime(progress: Int, secProgress: Int, currentTime: Int, totalTime: Int, forceChange: Boolean) {
        // The listener hears about progress only while the state is playing.
        if (mGSYVideoProgressListener != null && mCurrentState == CURRENT_STATE_PLAYING) {
            mGSYVideoProgressListener.onProgress(progress, secProgress, currentTime, totalTime)
        }

        // The bar is not moved during a drag or while a seek is pending. A progress of 0 is
        // ignored unless forceChange is set, so the bar does not jump back to the start.
        if (!mHadSeekTouch && startAndSeekPosition <=0 && !mTouchingProgressBar && (progress != 0 || forceChange)) {
            mProgressBar.progress = progress
        }
    }

    override fun onBufferingUpdate(percent: Int) {
        // Posted to the UI thread. Updates are ignored in the normal and preparing states.
        post {
            if (mCurrentState != CURRENT_STATE_NORMAL
                    && mCurrentState != CURRENT_STATE_PREPAREING) {

                if (percent != 0) {
                    setTextAndProgress(percent)
                    mBufferPoint = percent
                    Debuger.printfLog("Net speed: " + netSpeedText + " percent " + percent)
                }

                if (mProgressBar == null) return@post

                // When looping after playback has started, a buffer report of 0 means the video
                // restarted, so the bar goes back to 0.
                if (mLooping && mHadPlay && percent == 0) {
                    mProgressBar.progress = 0
                }
            }
        }

    }
}
