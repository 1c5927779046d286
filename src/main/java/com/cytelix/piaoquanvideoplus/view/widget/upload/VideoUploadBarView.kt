package com.cytelix.piaoquanvideoplus.view.widget.upload

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout

import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager
import com.shuyu.gsyvideoplayer.utils.NetworkUtils

import kotlinx.android.synthetic.main.layout_video_upload_bar.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Shows one upload's progress bar, status text and retry area, driven by EventBus upload events
 * while the view is attached to a window.
 */
class VideoUploadBarView : RelativeLayout {
    /**
     * Upload whose events this view shows; events for any other uploadId are dropped, and while
     * this is null every event is dropped.
     */
    private var attachedVideoUploadInfo: VideoUploadManager.VideoUploadInfo? = null

    /**
     * Counts dot-refresh events so the in-progress label cycles through one to three trailing
     * dots.
     */
    private var uploadCount = 0

    constructor(context: Context) : super(context){
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.layout_video_upload_bar, this)

        // Tapping the failure area restarts the attached upload through startUploadVideo with
        // false; before attachUploadVideo is called it does nothing.
        upload_fail_container.setOnClickListener {
            attachedVideoUploadInfo?.let {
                VideoUploadManager.startUploadVideo(context, it, false)
            }
        }

        // With no network at creation the bar starts in the failed layout, even before any upload
        // is attached.
        if (!NetworkUtils.isConnected(context)) {
            upload_uploading_container.visibility = View.GONE
            upload_fail_container.visibility = View.VISIBLE
            upload_progress_bar.visibility = View.GONE
        }
    }

    /**
     * Replays the upload's current status through onVideoUploadEvent so the bar reflects it at
     * once instead of waiting for the next posted event.
     */
    fun attachUploadVideo(videoUploadInfo: VideoUploadManager.VideoUploadInfo) {
        attachedVideoUploadInfo = videoUploadInfo

        onVideoUploadEvent(
            VideoUploadManager.VideoUploadEvent(
                videoUploadInfo.uploadId,
                videoUploadInfo.videoUploadStatus
            )
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoUploadEvent(videoUploadEvent: VideoUploadManager.VideoUploadEvent) {
        if (videoUploadEvent.uploadId != attachedVideoUploadInfo?.uploadId) {
            return
        }

        // 2: uploading, 3: upload finished, 4: upload failed
        when (videoUploadEvent.uploadStatus) {
            2 -> {
                upload_uploading_container.visibility = View.VISIBLE
                upload_fail_container.visibility = View.GONE

                // Speed text comes first, then the remaining time; if speedDesc is blank the line
                // starts with the remaining-time part, and if both are blank it is empty but still
                // shown.
                var speedTimeDesc = ""
                attachedVideoUploadInfo?.let {
                    if (!it.speedDesc.isNullOrBlank()) {
                        speedTimeDesc = it.speedDesc
                    }

                    if (!it.timeRemain.isNullOrBlank()) {
                        speedTimeDesc += " 预计还需${it.timeRemain}"
                    }
                }

                var uploadingText = "上传中"
                // The label is rewritten only on dot-update events, so other progress events keep
                // the previous dots; e.g. uploadCount becomes 4, 4 % 3 = 1, the loop runs for 0
                // and 1, giving two dots.
                if (videoUploadEvent.uploadDotUpdate) {
                    uploadCount++

                    for (i in 0..(uploadCount % 3)) {
                        uploadingText += "."
                    }

                    uploading_text.text = uploadingText
                }

                uploading_speed_time_text.text = speedTimeDesc
                uploading_speed_time_text.visibility = View.VISIBLE

                upload_progress_bar.visibility = View.VISIBLE
                upload_progress_bar.progress = videoUploadEvent.progress
            }

            3 ->{
                upload_uploading_container.visibility = View.VISIBLE
                upload_fail_container.visibility = View.GONE

                uploading_text.text = "上传完成"
                uploading_speed_time_text.visibility = View.GONE

                upload_progress_bar.visibility = View.VISIBLE
                // Completion forces a full bar regardless of the last progress received.
                upload_progress_bar.progress = 100
            }

            // Failure swaps to the retry area and hides the bar; statuses other than 2, 3 and 4
            // change nothing.
            4 -> {
                upload_uploading_container.visibility = View.GONE
                upload_fail_container.visibility = View.VISIBLE

                upload_progress_bar.visibility = View.GONE
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Receives events only while in a window; ThreadMode.MAIN runs the handler on the main
        // thread, where it may touch views.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }
}
