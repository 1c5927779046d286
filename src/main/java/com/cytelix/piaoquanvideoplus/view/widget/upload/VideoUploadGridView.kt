/*
 * Shows the upload and publish state of one attached upload item by making one of four overlay
 * containers visible (send status, upload progress, failure, success), and gives the failure
 * container a retry button. attachUploadVideo stores the item and replays its current state by
 * calling the same handlers that EventBus calls, so the first display and later updates share one
 * code path. Both handlers ignore events whose uploadId differs from the attached item's. The view
 * registers with the default EventBus when attached to a window and unregisters when detached, so
 * live events reach it only in between.
 */
package com.cytelix.piaoquanvideoplus.view.widget.upload

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.upload.VideoPublishActivity
import com.cytelix.piaoquanvideoplus.common.VideoSubmitStatusEvent
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager
import com.cytelix.piaoquanvideoplus.util.SPUtils
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.videocreate.util.CreateUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 视频发布状态显示组件
 */
class VideoUploadGridView : RelativeLayout {

    /**
     * All three constructors delegate to init, so the layout is inflated and the retry listener is
     * wired however the view is created.
     */
    constructor(context: Context)
            : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?)
            : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Counter for the "uploading" dot animation; it holds only 0, 1 or 2 because each update
     * stores the result of a modulo 3.
     */
    private var uploadCount = 0

    private fun init(context: Context) {
        // Inflating with this as the root adds the layout's children to this view, which every
        // later findViewById lookup depends on.
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_video_upload_grid, this)

        view.findViewById<TextView>(R.id.grid_upload_fail_retry).setOnClickListener {
            // Does nothing until attachUploadVideo has stored an item; the state checked is the
            // one at click time, not at inflation time.
            attachedVideoUploadInfo?.let {
                // An upload status of 4 is checked first, so it wins over any sendStatus and
                // restarts the video upload.
                if (it.videoUploadStatus == 4) {
                    VideoUploadManager.startUploadVideo(context, it, false)
                } else if (it.sendStatus == 5) { //封面上传失败
                    VideoUploadManager.startUploadCoverImage(it)
                } else if (it.sendStatus == 8) {//发布失败
                    // With fail code 1015 the publish screen is reopened for this uploadId so the
                    // user can edit, matching the "修改" label set in onVideoSubmitStatusEvent;
                    // other codes resend directly.
                    if (1015 == it.sendFailCode) {
                        VideoPublishActivity.launchActivityByUploadId(context, it.uploadId)
                    } else {
                        VideoUploadManager.doSendVideo(it)
                    }
                }
            }
        }
    }


    /**
     * The one item this view reflects; it is replaced on each attach, so a recycled view follows
     * only its latest item.
     */
    private var attachedVideoUploadInfo: VideoUploadManager.VideoUploadInfo? = null

    fun attachUploadVideo(videoUploadInfo: VideoUploadManager.VideoUploadInfo) {
        attachedVideoUploadInfo = videoUploadInfo
        //先隐藏所有
        findViewById<RelativeLayout>(R.id.send_status_container).visibility = GONE
        findViewById<RelativeLayout>(R.id.grid_upload_container).visibility = GONE
        findViewById<LinearLayout>(R.id.grid_upload_fail_container).visibility = GONE
        findViewById<LinearLayout>(R.id.grid_upload_success_container).visibility = GONE

        //这里从视频上传失败开始，如果上传状态是失败，则直接发送一条失败通知
        if (videoUploadInfo.videoUploadStatus == 4) {
            // Called directly rather than posted through EventBus, so it runs synchronously even
            // before the view is registered.
            onVideoUploadEvent(
                VideoUploadManager.VideoUploadEvent(
                    videoUploadInfo.uploadId,
                    videoUploadInfo.videoUploadStatus
                )
            )
            // Returning keeps an upload failure from being overwritten by the publish-state
            // branches below.
            return
        }
        //如果sendStatus 只要是 5或8 则发送一条发布状态事件
        if (videoUploadInfo.sendStatus == 8
            || videoUploadInfo.sendStatus == 5
        ) {
            // The event carries only the uploadId; the handler then reads sendStatus from the item
            // just stored.
            onVideoSubmitStatusEvent(
                VideoSubmitStatusEvent(
                    videoUploadInfo.uploadId
                )
            )
            return
        }

        //最后处理上传进行中通知
        if (videoUploadInfo.videoUploadStatus == 2) {
            //计算上传进度
            var completeCount = 0
            // Counts parts whose own uploadStatus is 2; for example 3 of 10 parts done gives 3 *
            // 100 / 10 = 30, and integer division rounds down.
            videoUploadInfo.uploadParts.forEach {
                if (it.uploadStatus == 2) {
                    //统计上传成功的视频分片数量
                    completeCount++
                }
            }
            val progress = completeCount * 100 / videoUploadInfo.partCount

            onVideoUploadEvent(
                VideoUploadManager.VideoUploadEvent(
                    videoUploadInfo.uploadId,
                    videoUploadInfo.videoUploadStatus,
                    progress = progress
                )
            )
        }

    }


    /**
     * 发布阶段通知
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoSubmitStatusEvent(videoSubmitStatusEvent: VideoSubmitStatusEvent) {
        // The upload status is read from the attached item, not from the event, so the handler
        // shows whatever that object holds when the event arrives.
        if (videoSubmitStatusEvent.uploadId == attachedVideoUploadInfo?.uploadId) {
            attachedVideoUploadInfo?.run {
                // Statuses not listed here leave the visible containers unchanged.
                when (sendStatus) {
                    2,
                    3,
                    4,
                    6 -> {
                        // For 2, 3, 4 and 6 only the send status container stays visible, with its
                        // text taken from VideoUploadManager.getSendStatusDesc.
                        findViewById<RelativeLayout>(R.id.send_status_container).visibility =
                            VISIBLE
                        findViewById<RelativeLayout>(R.id.grid_upload_container).visibility = GONE
                        findViewById<LinearLayout>(R.id.grid_upload_fail_container).visibility =
                            GONE
                        findViewById<LinearLayout>(R.id.grid_upload_success_container).visibility =
                            GONE

                        findViewById<TextView>(R.id.send_status_text).text =
                            VideoUploadManager.getSendStatusDesc(sendStatus)
                    }

                    //视频发布失败
                    8 -> {

                        findViewById<RelativeLayout>(R.id.send_status_container).visibility = GONE
                        findViewById<RelativeLayout>(R.id.grid_upload_container).visibility = GONE
                        findViewById<LinearLayout>(R.id.grid_upload_fail_container).visibility =
                            VISIBLE
                        findViewById<LinearLayout>(R.id.grid_upload_success_container).visibility =
                            GONE
                        // Code 1015 shows the server's sendFailMessage and a "修改" button; any
                        // other code shows a fixed message and a "发布" button, both handled by the
                        // retry listener in init.
                        if (1015 == sendFailCode) {
                            findViewById<TextView>(R.id.fail_desc_text).text = sendFailMessage
                            findViewById<TextView>(R.id.grid_upload_fail_retry).text = "修改"
                        } else {
                            findViewById<TextView>(R.id.fail_desc_text).text = "发布失败"
                            findViewById<TextView>(R.id.grid_upload_fail_retry).text = "发布"
                        }

                    }

                    5 -> {
                        findViewById<RelativeLayout>(R.id.send_status_container).visibility = GONE
                        findViewById<RelativeLayout>(R.id.grid_upload_container).visibility = GONE
                        findViewById<LinearLayout>(R.id.grid_upload_fail_container).visibility =
                            VISIBLE
                        findViewById<LinearLayout>(R.id.grid_upload_success_container).visibility =
                            GONE

                        // The message depends on whether the cover file is still on disk, so the
                        // user sees whether a retry can find the cover.
                        if (VideoUploadManager.isFileExist(videoCoverPath)) {
                            findViewById<TextView>(R.id.fail_desc_text).text = "封面上传失败"
                        } else {
                            findViewById<TextView>(R.id.fail_desc_text).text = "封面文件缺失"
                        }
                        findViewById<TextView>(R.id.grid_upload_fail_retry).text = "重试"
                    }
                    // Status 7 shows the success container and starts its colour animation.
                    7 -> {

                        findViewById<RelativeLayout>(R.id.send_status_container).visibility = GONE
                        findViewById<RelativeLayout>(R.id.grid_upload_container).visibility = GONE
                        findViewById<LinearLayout>(R.id.grid_upload_fail_container).visibility =
                            GONE
                        findViewById<LinearLayout>(R.id.grid_upload_success_container).visibility =
                            VISIBLE
                        startSuccessAnimation()

                        // Only when fromCreate is 2 is the video also offered for saving to the
                        // album.
                        if (fromCreate == 2) {
                            postSaveImage(videoPath)
                            Constants.isOpenDraft
                        }

                        return
                    }
                }
            }

        }

    }

    private fun postSaveImage(videoPath: String?) {
        val MAIN = SPUtils.getInstance(Constants.SPTAG)
        // The preference defaults to true, so saving happens unless it has been explicitly turned
        // off.
        if (MAIN.getBoolean(Constants.SAVE_VIDEO_TO_PIC, true)) {
            LogUtils.d(LogUtils.TAG, "保存到相册的路径为 true :$videoPath")
            videoPath?.let {
                // A null path skips the save; the toast is wrapped in ThreadUtils.runMainThread so
                // it is shown on the main thread whatever thread invokes the callback.
                CreateUtil.saveVideoToAlbum(it) {
                    ThreadUtils.runMainThread {
                        ToastUtil.showToast("视频已保存至相册")
                    }

                }
            }
        }
        LogUtils.d(LogUtils.TAG, "保存到相册的路径为:$videoPath")
    }

    /**
     * 上传进度事件
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoUploadEvent(videoUploadEvent: VideoUploadManager.VideoUploadEvent) {
        // Unlike onVideoSubmitStatusEvent, this handler takes its status and progress from the
        // event itself.
        if (videoUploadEvent.uploadId == attachedVideoUploadInfo?.uploadId) {
            when (videoUploadEvent.uploadStatus) {
                2 -> {
                    findViewById<RelativeLayout>(R.id.grid_upload_container).visibility = VISIBLE
                    findViewById<LinearLayout>(R.id.grid_upload_fail_container).visibility = GONE
                    findViewById<LinearLayout>(R.id.grid_upload_success_container).visibility = GONE

                    findViewById<ProgressBar>(R.id.grid_upload_progress_bar).progress =
                        videoUploadEvent.progress
                    findViewById<TextView>(R.id.grid_upload_progress_text).text =
                        "" + videoUploadEvent.progress + "%"

                    //传输速度
                    var speedTime = ""
                    // A blank speed description leaves the speed text empty instead of showing
                    // stale whitespace.
                    if (attachedVideoUploadInfo != null && attachedVideoUploadInfo!!.speedDesc.isBlank().not()) {
                        speedTime = attachedVideoUploadInfo!!.speedDesc
                    }
                    // 动画
                    var duTitle = "上传中"
                    // The dot text changes only on events flagged uploadDotUpdate, so frequent
                    // progress events do not speed up the animation.
                    if (videoUploadEvent.uploadDotUpdate) {
                        // The loop runs dot + 1 times; from uploadCount 0, 1 and 2 it appends 2, 3
                        // and then 1 dots, so the suffix cycles through those lengths.
                        val dot = (uploadCount + 1) % 3
                        uploadCount = dot
                        for (i in 0..dot) {
                            duTitle = "${duTitle}."
                        }
                        findViewById<TextView>(R.id.uploading_text).text = duTitle
                    }


                    findViewById<TextView>(R.id.uploading_speed_time_text).text = speedTime
                    findViewById<TextView>(R.id.uploading_speed_time_text).visibility = VISIBLE
                }

                // Status 4 only swaps the progress container for the failure container; the
                // failure texts are left as they are.
                4 -> {
                    findViewById<RelativeLayout>(R.id.grid_upload_container).visibility = GONE
                    findViewById<LinearLayout>(R.id.grid_upload_fail_container).visibility = VISIBLE
                    findViewById<LinearLayout>(R.id.grid_upload_success_container).visibility =
                        GONE
                }
            }
        }
    }

    private fun startSuccessAnimation() {
        // The background is animated over 1000 ms from the first colour to the second.
        val anim = ObjectAnimator.ofInt(
            findViewById<View>(R.id.grid_upload_success_container), "backgroundColor", Color.parseColor(
                "#B3EE0051"
            ), Color.parseColor("#8007C160")
        )
        anim.duration = 1000
        // Without ArgbEvaluator the two colour ints would be interpolated as plain numbers,
        // producing unrelated intermediate colours instead of a per-channel blend.
        anim.setEvaluator(ArgbEvaluator())
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(p0: Animator?) {
            }

            // Sets the end colour explicitly so the container keeps it after the animation
            // finishes.
            override fun onAnimationEnd(p0: Animator?) {
                findViewById<View>(R.id.grid_upload_success_container).setBackgroundColor(
                    Color.parseColor(
                        "#8007C160"
                    )
                )
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationRepeat(p0: Animator?) {
            }

        })

        anim.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        Log.e("VideoUploadGridView", "onAttachedToWindow")
        // Registering here, paired with unregistering on detach, keeps the default EventBus from
        // holding a reference to a view that is no longer on screen.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Log.e("VideoUploadGridView", "onDetachedFromWindow")
        EventBus.getDefault().unregister(this)
    }


}
