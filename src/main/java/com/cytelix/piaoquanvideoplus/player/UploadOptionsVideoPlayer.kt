/*
 * Video player view built on the GSY standard player for an upload-options screen, with its own
 * layout, a tappable cover image and a text readout of current and total time. Playback state
 * changes arrive in resolveUIState, which sets the thumbnail, start button and a delayed loading
 * image. showLoading and hideLoading share one Handler, so a later state cancels an indicator that
 * is still pending. Time text uses the player's duration when nonzero, else videoDuration, which
 * setVideoDuration or onPrepared fills. When a non-http URL fails, onError shows a toast that
 * depends on whether the file still exists.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.utils.Debuger
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView

class UploadOptionsVideoPlayer : StandardGSYVideoPlayer {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, fullFlag: Boolean?) : super(context, fullFlag)

    val TAG: String = "AlbumVideoPlayer"
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that constructs the
     * view; showLoading and hideLoading clear all of its callbacks.
     */
    private val mDelayLoadingHandler: Handler = Handler()
    /**
     * Fallback duration in milliseconds, used wherever the player reports a duration of 0.
     */
    private var videoDuration: Int = 0
    /**
     * Target position for a seek after preparation; onPrepared resets it to 0 after using it.
     */
    private var startAndSeekPosition: Long = 0L

    /**
     * Empty override, so a request to hide all widgets changes nothing here.
     */
    override fun hideAllWidget() {
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_upload_options_video
    }

    override fun touchDoubleUp() {
    }

    override fun init(context: Context) {
        super.init(context)

        // Tapping the cover forwards to the start button, so both go through the same start/pause
        // path.
        val img = findViewById<ImageView>(R.id.cover_image) as ImageView
        img.setOnClickListener {
            mStartButton.performClick()
        }
    }

    override fun setViewShowState(view: View?, visibility: Int) {
        super.setViewShowState(view, visibility)
    }

    override fun updateStartImage() {
        // Only an ImageView start button is updated: the error state gets the retry icon and every
        // other state the big play icon.
        if (mStartButton is ImageView) {
            val imageView = mStartButton as ImageView
            if (mCurrentState == GSYVideoView.CURRENT_STATE_ERROR) {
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

        // Only URLs without "http" get a toast; the "file:/" text is removed before the existence
        // check, and the toast says the video is lost or just cannot be played.
        if (!TextUtils.isEmpty(mUrl) && !mUrl.contains("http") && !mUrl.contains("https")) {
            val fileExist = VideoUploadManager.isFileExist(mUrl.replace("file:/", ""))
            if (!fileExist) {
                ToastUtil.showToast("视频已经丢失，无法播放")
            } else {
                ToastUtil.showToast("视频无法播放")
            }
        }
    }

    fun setCover(uri: Uri) {
        Glide.with(context).load(uri)
                .asBitmap() //强制Glide返回一个Bitmap对象
                .priority(Priority.HIGH).fitCenter().dontAnimate().into(findViewById<ImageView>(R.id.cover_image) as ImageView)
    }

    /**
     * The cover's current drawable is the placeholder, so the old cover stays visible until the
     * new file loads.
     */
    fun setCover(filePath: String) {
        Glide.with(context).load(filePath)
                .asBitmap() //强制Glide返回一个Bitmap对象
                .dontAnimate()
                .placeholder((findViewById<ImageView>(R.id.cover_image) as ImageView).drawable)
                .priority(Priority.HIGH).fitCenter().dontAnimate().into(findViewById<ImageView>(R.id.cover_image) as ImageView)
    }


    /**
     * Here progress is a 0–100 percentage of duration: progress 25 with duration 60000 gives 15000
     * ms for the current-time text.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        (findViewById<LinearLayout>(R.id.progress_text_container) as LinearLayout).visibility = View.VISIBLE
        // Local value shadows the player's duration and falls back to videoDuration when that is
        // 0.
        val duration = if (duration == 0) videoDuration else duration
        (findViewById<TextView>(R.id.progress_text_current) as TextView).text = CommonUtil.stringForTime(progress * duration / 100)
        (findViewById<TextView>(R.id.progress_text_total) as TextView).text = CommonUtil.stringForTime(duration)
        LogUtils.d(TAG, "onProgressChanged=$progress - $duration")
    }

    fun setVideoDuration(videoDuration: Long) {
        // The Long is narrowed with toInt, then resetProgressText shows 0 and the new total.
        this.videoDuration = videoDuration.toInt()
        resetProgressText()
    }

    override fun onPrepared() {
        super.onPrepared()
        // Once prepared, the player's real duration replaces the fallback.
        videoDuration = duration
        Log.e(TAG, "onPrepared  startAndSeekPosition = $startAndSeekPosition")

        // A positive start position pauses the player and seeks there; clearing it makes the seek
        // apply to one preparation only.
        if (startAndSeekPosition > 0) {
            onVideoPause()
            seekTo(startAndSeekPosition)
            startAndSeekPosition = 0
        }
    }

    /** 重写ui变换，控制状态控制 */
    override fun resolveUIState(state: Int) {
        // States not listed here leave the views unchanged.
        when (state) {
            GSYVideoView.CURRENT_STATE_NORMAL //初始状态
            -> {
                setViewShowState(mThumbImageViewLayout, View.VISIBLE)
                setViewShowState(mStartButton, View.VISIBLE)
                hideLoading()
            }
            GSYVideoView.CURRENT_STATE_PREPAREING // 初始缓冲
            -> {
                // The loading image appears only if preparing lasts 1000 ms; if PLAYING arrives
                // after 400 ms, hideLoading cancels it.
                showLoading(1000)
                setViewShowState(mThumbImageViewLayout, View.VISIBLE)
                updateStartImage()
            }
            GSYVideoView.CURRENT_STATE_PLAYING //状态播放中
            -> {
                setViewShowState(mThumbImageViewLayout, View.INVISIBLE)
                setViewShowState(mStartButton, View.GONE)
                updateStartImage()
                hideLoading()
            }
            GSYVideoView.CURRENT_STATE_PLAYING_BUFFERING_START // 播放中缓冲
            -> {
                // While playing, buffering shows the loading image after a shorter 500 ms delay.
                showLoading(500)
                updateStartImage()
            }
            GSYVideoView.CURRENT_STATE_PAUSE //状态暂停
            -> {
                // The thumbnail is hidden on pause so the paused frame stays visible, with the
                // start button shown over it.
                setViewShowState(mThumbImageViewLayout, View.INVISIBLE)
                setViewShowState(mStartButton, View.VISIBLE)
                hideLoading()
                updateStartImage()
            }
            GSYVideoView.CURRENT_STATE_AUTO_COMPLETE // 播放完成
            -> {
                setViewShowState(mThumbImageViewLayout, View.VISIBLE)
                setViewShowState(mStartButton, View.VISIBLE)
                hideLoading()
                updateStartImage()
            }
            GSYVideoView.CURRENT_STATE_ERROR // 播放错误
            -> {
                // The thumbnail is left as it is; updateStartImage switches the start button to
                // the retry icon.
                setViewShowState(mStartButton, View.VISIBLE)
                hideLoading()
                updateStartImage()
            }
        }
    }

    private fun showLoading(delayMills: Long) {
        // Removing pending callbacks first means only the latest delay can show the image.
        mDelayLoadingHandler.removeCallbacksAndMessages(null)
        mDelayLoadingHandler.postDelayed(Runnable {
            setViewShowState(findViewById<ImageView>(R.id.loading_image), View.VISIBLE)
        }, delayMills)
    }

    private fun hideLoading() {
        // Cancels any pending show before hiding, so a delayed post cannot bring the image back.
        mDelayLoadingHandler.removeCallbacksAndMessages(null)
        setViewShowState(findViewById<ImageView>(R.id.loading_image), View.INVISIBLE)
    }

    /**
     * From pause with a valid position and a manager, playback restarts directly and audio focus
     * is requested unless mReleaseWhenLossAudio is set; every other case goes through
     * startPlayLogic.
     */
    fun tryResume() {
        mPauseBeforePrepared = false
        if (mCurrentState == GSYVideoView.CURRENT_STATE_PAUSE) {
            try {
                if (mCurrentPosition >= 0 && gsyVideoManager != null) {
                    gsyVideoManager.start()
                    setStateAndUi(GSYVideoView.CURRENT_STATE_PLAYING)
                    if (mAudioManager != null && !mReleaseWhenLossAudio) {
                        mAudioManager!!.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                    }
                    // Position is zeroed once playback has restarted from it.
                    mCurrentPosition = 0
                } else {
                    startPlayLogic()
                }
            } catch (e: Exception) {
                // Exceptions are only printed; no fallback start is tried after one.
                e.printStackTrace()
            }
        } else {
            startPlayLogic()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // setShowType is a static call, so it sets the default show type for GSYVideoType as a
        // whole, not just this view, on each attach.
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_DEFAULT);
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    override fun onClickUiToggle() {
        // A tap on the surface toggles start/pause instead of showing controls.
        clickStartIcon()
    }

    /**
     * Sets the current time to 0 and the total to the player's duration or the fallback.
     */
    private fun resetProgressText() {
        val duration = if (duration == 0) videoDuration else duration
        (findViewById<TextView>(R.id.progress_text_current) as TextView).text = CommonUtil.stringForTime(0)
        (findViewById<TextView>(R.id.progress_text_total) as TextView).text = CommonUtil.stringForTime(duration)
        LogUtils.d(TAG, "resetProgressText=${0} - $duration")
    }

    override fun onAutoCompletion() {
        super.onAutoCompletion()
        // After completion the readout goes back to 0 and the total.
        resetProgressText();
    }

    override fun setProgressAndTime(progress: Int, secProgress: Int, currentTime: Int, totalTime: Int, forceChange: Boolean) {
        // The progress listener is told only while playing, but the text below is updated on every
        // call.
        if (mGSYVideoProgressListener != null && mCurrentState == GSYVideoView.CURRENT_STATE_PLAYING) {
            mGSYVideoProgressListener.onProgress(progress, secProgress, currentTime, totalTime)
        }
        (findViewById<LinearLayout>(R.id.progress_text_container) as LinearLayout).visibility = View.VISIBLE
        val duration = if (duration == 0) videoDuration else duration
        (findViewById<TextView>(R.id.progress_text_current) as TextView).text = CommonUtil.stringForTime(currentTime)
        (findViewById<TextView>(R.id.progress_text_total) as TextView).text = CommonUtil.stringForTime(duration)
        LogUtils.d(TAG, "setProgressAndTime=$currentTime - $duration")

        if (!mHadSeekTouch && startAndSeekPosition > 0) {
        }
    }

    //同样会触发，设置buffered，和播放的进度
    override fun onBufferingUpdate(percent: Int) {
        // post moves the work to the UI thread; updates are ignored in normal or preparing states
        // and when percent is 0.
        post {
            if (mCurrentState != GSYVideoView.CURRENT_STATE_NORMAL
                    && mCurrentState != GSYVideoView.CURRENT_STATE_PREPAREING) {
                if (percent != 0) {
                    setTextAndProgress(percent)
                    mBufferPoint = percent
                    Debuger.printfLog("Net speed: ${netSpeedText} percent $percent")
                }
            }
        }
    }
}
