/*
 * Shows progress while a video is composed from album media, a music segment and a list of point
 * times, then publishes it and lets the user pick a cover, set a title and share it. The caller
 * puts a MuxerData in a companion field through launchActivity. onCreate reads it, starts a
 * ClipCardPointMuxer and receives its progress, error and completion callbacks. On completion a
 * draft status check goes to DraftHandleService. A DraftUploadStatusEvent of 2 or 3 then runs
 * saveProject, updateProject and startUpload in that order. Upload and publish results come back
 * as EventBus events, each matched against mVideoUploadInfo's uploadId, and end in progressFinish
 * on the UI thread.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.cytelix.core.entity.EditSource
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.Method
import com.cytelix.core.utils.Print
import com.cytelix.core.utils.VideoUitls
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.EmptyResponseSubscriber
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.album.matisse.Matisse
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.adapter.ConverEntity
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget.ConverListWindow
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget.EditVideoTitleWindow
import com.cytelix.piaoquanvideoplus.album.matisse.internal.utils.PathUtils
import com.cytelix.piaoquanvideoplus.album.matisse.REQUEST_CODE_FOR_IMAGE
import com.cytelix.piaoquanvideoplus.album.matisse.launchAlbumForImage
import com.cytelix.piaoquanvideoplus.api.DraftService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.DraftUploadStatusEvent
import com.cytelix.piaoquanvideoplus.common.VideoSendSuccessEvent
import com.cytelix.piaoquanvideoplus.common.VideoShareMomentsEvent
import com.cytelix.piaoquanvideoplus.common.VideoShareWechatEvent
import com.cytelix.piaoquanvideoplus.common.VideoSubmitStatusEvent
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.piaoquanvideoplus.common.shareVideo2Moment
import com.cytelix.piaoquanvideoplus.common.shareVideo2Wechat
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager
import com.cytelix.piaoquanvideoplus.musicvideoplus.report.logReport
import com.cytelix.piaoquanvideoplus.player.UploadOptionsVideoPlayer
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.util.qmui.StatusBarUtil
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.VideoPublishParams
import com.cytelix.piaoquanvideoplus.videocreate.draft.ExDraftData
import com.cytelix.piaoquanvideoplus.videocreate.draft.SDraftData
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp.DefaultDraftUploader
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.queue.LruSDataManager
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.sendDraftToService
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.task.MaterialUploadSingeTask
import com.cytelix.piaoquanvideoplus.videocreate.muxer.cardpoint.CardPointMuxerCallback
import com.cytelix.piaoquanvideoplus.videocreate.muxer.cardpoint.ClipCardPointMuxer
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.videocreate.service.DispatchDraftHandleMessage
import com.cytelix.piaoquanvideoplus.videocreate.service.DraftHandleService
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.NetworkUtils
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlin.random.Random
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

const val CARD_POINT_MUXER_COMPLETE = 0x111

/**
 * The CardPointMuxerCallback methods hand all view work to runOnUiThread, so they may be called
 * from any thread.
 */
class CardPointMuxerActivity : BaseActivity(), CardPointMuxerCallback {

    /**
     * Read from the intent in onCreate. startUpload writes compose and upload timings into it and
     * attaches it to the upload info. onDraftLoaderEvent fills in draftId, and the
     * DraftUploadStatusEvent handler fills in projectId.
     */
    private var mVideoPublishParams: VideoPublishParams? = null
    /**
     * Null until a VideoSendSuccessEvent for this page's upload replaces it with the published
     * video. SaveConverTask and changeBottomLayout read and write its cover and title fields.
     */
    var mUploadVideoBean: VideoBean? = null
    /**
     * The running muxer. Replaced on each retry, and cancelled on error or when the activity stops
     * while finishing.
     */
    private var mCardPointMuxer: ClipCardPointMuxer? = null
    /**
     * Gates both share buttons: while false they only show a toast asking the user to compose
     * again.
     */
    var mIsPublishSuccess: Boolean = false
    var mRootPageSource: String = ""
    var invokeStartTime: Long = 0
    /**
     * While false, next_step_button does nothing and onBackPressed cancels the draft's pending
     * material upload.
     */
    var mIsComplete: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_card_point_muxer
    }

    override fun keepScreenOn(): Boolean {
        return true
    }

    /**
     * Frame images offered as cover choices. startUpload's background thread clears and refills it
     * with up to nine ConverEntity items and marks the first as selected.
     */
    var convers: ArrayList<IBaseModelEntity> = ArrayList(9)

    /**
     * Keys saveProject, the material upload and the LRU sdata lookup. When empty, saveProject
     * skips the server call and reports null.
     */
    private var mDraftId: String = ""
    /**
     * Composed video path set by onComplete. Passed to startUpload and to the cover list window.
     */
    var mOutputPath: String = ""
    var mGenerateCoverPath: String = ""

    /**
     * Everything the muxer needs, plus the draft identifiers. It travels through the companion
     * field sMuxerData, not the intent, so launchActivity must set it before the activity starts.
     * albumMedias needs at least one item, because several methods read albumMedias[0].
     */
    data class MuxerData(
        val musicPath: String,
        val musicStartTime: Long,
        val musicEndTime: Long,
        val pointTimes: List<Long>,
        val albumMedias: List<AlbumMediaItem>,
        var fromScene: Int = 5,
        var draftProjectInfo: DraftProject = DraftProject(),
        var editSource: EditSource? = null
    )

    /**
     * Mutable so updateProject can write the server project id back into the shared MuxerData.
     * onReportSendVideo also uses it as an EventBus event type.
     */
    data class DraftProject(var projectId: String? = "", var draftId: String? = "")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!AppConstants.isPiaoquan()) {
            StatusBarUtil.setStatusBarLightMode(window)
        }
        val nextStepTextView = findViewById<TextView>(R.id.next_step_button)
        nextStepTextView?.visibility = View.GONE
        /**
         * Registering before the draft id is read lets a sticky ExDraftData posted earlier reach
         * onDraftLoaderEvent during register() and set mDraftId first. The muxer data's draftId is
         * used only when that did not happen.
         */
        EventBus.getDefault().register(this)
        mVideoPublishParams = intent.getParcelableExtra("videoPublishParams") as VideoPublishParams?
        mRootPageSource = intent.getStringExtra("rootPageSource")
        /**
         * If launchActivity did not set sMuxerData, this block is skipped and no muxing starts.
         */
        val muxerData = sMuxerData
        muxerData?.let { mData ->
            if (TextUtils.isEmpty(mDraftId) && !TextUtils.isEmpty(mData.draftProjectInfo.draftId)) {
                mDraftId = mData.draftProjectInfo.draftId ?: ""
            }
            LogUtils.d(TAG, "测试卡点做同款 init draftId=$mDraftId")
            initMuxerAndStart(mData)
            val container = findViewById<FrameLayout>(R.id.progress_container)
            // post runs the runnable later on the UI thread once the view is attached, not inside
            // onCreate.
            container?.post(CoverSizeRunnable(muxerData, this))
            bizTypeAndObjectTypeReport(
                "shanyinApp_publishSyncedUp",
                BizTypeAndObjectType(
                    "shanyinApp_viewWindow_publishSyncedUp",
                    "windowView",
                    mRootPageSource
                )
            )
            LogUtils.d(TAG, "测试卡点做同款 init draftId=$mDraftId")
            // Starts preparing material uploads of the album items under the current draft id.
            // onBackPressed cancels them by the same id if composing has not completed.
            MaterialUploadSingeTask.prepareMaterialUpload(
                mDraftId,
                muxerData.albumMedias.toMutableList()
            )
        }
    }

    /**
     * Builds a fresh ClipCardPointMuxer, registers this activity as its callback and stamps
     * composeStartTime, which startUpload later turns into composeCostTime. Then it starts the
     * muxer. Called from onCreate and again by every retry.
     */
    private fun initMuxerAndStart(muxerData: MuxerData) {
        val muxer = with(muxerData) {
            ClipCardPointMuxer(
                musicPath,
                musicStartTime,
                musicEndTime,
                pointTimes,
                albumMedias,
                sMuxerData?.editSource
            ).apply {
                // The callback is set before start() so the muxer has a receiver for its first
                // reports.
                setCardPointMuxerCallback(this@CardPointMuxerActivity)
                invokeStartTime = System.currentTimeMillis()
                mVideoPublishParams?.composeStartTime = System.currentTimeMillis()
                LogUtils.d(
                    "video-production-log",
                    "- syncedUpVideoType=${mVideoPublishParams?.syncedUpVideoType} - syncedUpVideoSpeed=${mVideoPublishParams?.syncedUpVideoSpeed}"
                )
                start()
                mCardPointMuxer = this
                bizTypeAndObjectTypeReport(
                    "shanyinApp_publishSyncedUp",
                    BizTypeAndObjectType(
                        "cardpoint_muxer_start",
                        "muxerTrack",
                        mRootPageSource
                    )
                )
            }
        }
    }

    /**
     * Stops the current muxer and shows the error UI on the main thread. A null message becomes an
     * empty string.
     */
    override fun onError(error: String?) {
        mCardPointMuxer?.cancel()
        runOnUiThread(MuxerErrorRunnable(this, error ?: ""))
    }

    /**
     * Reruns composing with the same sMuxerData: swaps the error layout for the progress text and
     * starts a new muxer. Does nothing if sMuxerData is null.
     */
    fun retryMux() {
        sMuxerData?.let {
            bizTypeAndObjectTypeReport(
                "shanyinApp_publishSyncedUp",
                BizTypeAndObjectType(
                    "cardpoint_muxer_retry",
                    "muxerTrack",
                    mRootPageSource
                )
            )
            val errorContainer = findViewById<LinearLayout>(R.id.error_layout)
            errorContainer?.visibility = View.GONE
            val progressTextContainer = findViewById<LinearLayout>(R.id.progress_text_container)
            progressTextContainer?.visibility = View.VISIBLE
            initMuxerAndStart(it)
        }
    }


    /**
     * Hides the result controls while composing runs.
     */
    override fun onStartMuxer() {
        changeBottomLayout(false)
    }

    /**
     * Shows or hides the post-compose controls on the UI thread. In both cases it also sets a
     * random title hint from the config, defaults the cover to the first album item and sizes the
     * cover thumbnail. When a video bean exists, it pushes the title and cover to the server
     * through doUpdateVideo.
     */
    fun changeBottomLayout(isShow: Boolean) {
        runOnUiThread {
            val bottomContainer = findViewById<LinearLayout>(R.id.bottom_container)
            bottomContainer?.visibility = if (isShow) View.VISIBLE else View.GONE
            val coverContainer = findViewById<RelativeLayout>(R.id.replece_cover_container)
            coverContainer?.visibility = if (isShow) View.VISIBLE else View.GONE
            val shareContainer = findViewById<LinearLayout>(R.id.ll_share)
            shareContainer?.visibility = if (isShow) View.VISIBLE else View.GONE
            val toMineContainer = findViewById<LinearLayout>(R.id.not_share)
            toMineContainer?.visibility = if (isShow) View.VISIBLE else View.GONE
            val titleTextView = findViewById<TextView>(R.id.tv_title)
            // The hint stays as it is when the config has no title list or the list is empty.
            // Otherwise one entry is picked at random, e.g. an index from 0 to 2 for three titles.
            if ((App.get().baseConfigInfo?.rhythmVideoTitles?.size ?: 0) > 0) {
                titleTextView?.hint = App.get()
                    .baseConfigInfo?.rhythmVideoTitles?.get(Random.nextInt(App.get().baseConfigInfo.rhythmVideoTitles.size))
            }
            // Requires sMuxerData with at least one album item; the !! and [0] throw otherwise.
            val firstMedia = sMuxerData!!.albumMedias[0]
            // Only an empty, non-null path is replaced. A null coverImg or a null path leaves the
            // cover unset.
            if (mUploadVideoBean?.coverImg?.coverImgPath?.isEmpty() == true) {
                mUploadVideoBean?.coverImg?.coverImgPath = firstMedia.path
            }

            LogUtils.d(TAG, "coverImgPath=${mUploadVideoBean?.coverImg?.coverImgPath}")
            val coverWidth = mUploadVideoBean?.coverImg?.width ?: 0
            // Height defaults to -1. configConverLayout needs both sizes above zero, so it leaves
            // the thumbnail untouched when no cover size is known.
            val coverHeight = mUploadVideoBean?.coverImg?.height ?: -1
            configConverLayout(coverWidth, coverHeight)
            // The title sent here is the hint, not text the user typed.
            mUploadVideoBean?.let {
                VideoUploadManager.doUpdateVideo(
                    it.id,
                    it.realWidth,
                    it.realHeight,
                    findViewById<TextView>(R.id.tv_title).hint.toString(),
                    it.coverImg?.coverImgPath,
                    "",
                    it.viewStatus,
                    it.topicInfo?.id, it
                )
            }
            // A loopCount of 0 makes the finger GIF loop without end while the controls are shown.
            if (isShow) {
                val fingerGifImageView = findViewById<GifImageView>(R.id.iv_finger)
                (fingerGifImageView?.drawable as GifDrawable?)?.start()
                (fingerGifImageView?.drawable as GifDrawable?)?.loopCount = 0
            } else {
                val fingerGifImageView = findViewById<GifImageView>(R.id.iv_finger)
                (fingerGifImageView?.drawable as GifDrawable?)?.stop()
            }
        }
    }

    /**
     * Loads the cover into the thumbnail with a center crop. Only a String source is also set as
     * the player's cover.
     */
    private fun showConver(firstMedia: Any?, imageView: ImageView) {
        Glide.with(this).load(firstMedia).asBitmap().centerCrop().dontAnimate().into(imageView)
        if (firstMedia is String) {
            findViewById<UploadOptionsVideoPlayer>(R.id.muxer_player).setCover(firstMedia)
        }
    }

    /**
     * Capped at 99 so the bar never reads 100 while the muxer runs; a report of 100 shows as 99%.
     */
    override fun onProgress(progress: Int) {
        runOnUiThread {
            val progressTextView = findViewById<TextView>(R.id.progress_text)
            progressTextView?.text = "${if (progress >= 99) 99 else progress}%"
            val bar = findViewById<ProgressBar>(R.id.muxer_progress_bar)
            bar?.progress = if (progress >= 99) 99 else progress
        }
    }

    /**
     * Only records the result and starts the draft check. The upload begins later, after a
     * DraftUploadStatusEvent of 2 or 3 reaches onEvent and the project has been saved.
     */
    override fun onComplete(outputPath: String) {
        mOutputPath = outputPath
        LogUtils.d(TAG, "测试卡点做同款 onComplete...")
        bizTypeAndObjectTypeReport(
            "shanyinApp_publishSyncedUp",
            BizTypeAndObjectType("cardpoint_muxer_complete", "muxerTrack", mRootPageSource)
        )
        // Appends the video length (duration divided by 1,000,000, labelled seconds) to the
        // compose timing entry, then closes that entry.
        Print.updateMethod(
            ">>>视频合成耗时采集<<<",
            "${Print.getMethodInfo(">>>视频合成耗时采集<<<")?.log}, 合成时长=${(VideoUitls.getDuration(outputPath) / 1000000)}s"
        )
        Print.end(">>>视频合成耗时采集<<<")
        // Starts the service, then asks it to check the upload status of mDraftId's draft. onEvent
        // acts on the DraftUploadStatusEvent statuses.
        DraftHandleService.startService(this)
        sendDraftToService(
            DispatchDraftHandleMessage(
                DraftHandleService.HandleType.CHECK_DRAFT_UPLOAD_STATUS,
                CopyOnWriteArrayList(),
                ExDraftData(
                    draftId = mDraftId
                )
            )
        )

    }

    /**
     * Sets up the preview player for the composed file: touch gestures, caching and auto-rotation
     * are off, and playback starts once prepared. The cover is the saved cover path if one exists,
     * otherwise the first album item's uri.
     */
    fun prepareVideo(outputPath: String) {
        val filePath = "file:/$outputPath"
        GSYVideoOptionBuilder()
            .setUrl(filePath)
            .setIsTouchWiget(false)
            .setIsTouchWigetFull(false)
            .setCacheWithPlay(false)
            .setRotateViewAuto(false)
            .setStartAfterPrepared(true)
            .build(findViewById<UploadOptionsVideoPlayer>(R.id.muxer_player))
        val firstMedia = sMuxerData!!.albumMedias[0]
        val path = mUploadVideoBean?.coverImg?.coverImgPath
        if (path?.isNotEmpty() == true) {
            findViewById<UploadOptionsVideoPlayer>(R.id.muxer_player).setCover(path)
        } else {
            // uri!! throws if the first album item has no uri.
            findViewById<UploadOptionsVideoPlayer>(R.id.muxer_player).setCover(firstMedia.uri!!)
        }
        // onComplete logs this duration divided by 1,000,000 as seconds, so dividing by 1000 here
        // gives milliseconds.
        findViewById<UploadOptionsVideoPlayer>(R.id.muxer_player).setVideoDuration(
            VideoUitls.getDuration(
                outputPath
            ) / 1000
        )

        // Playback starts automatically only while the activity is resumed.
        if (isResume) {
            findViewById<UploadOptionsVideoPlayer>(R.id.muxer_player).startPlayLogic()
        }
    }

    /**
     * Handles the layout's clickable views. Most branches send a report before acting.
     */
    fun onClick(view: View) {
        when (view.id) {
            // Back is handled first, then the back-click and preview-window reports are sent.
            R.id.muxer_toolbar_back -> {
                onBackPressed()

                bizTypeAndObjectTypeReport(
                    "shanyinApp_publishSyncedUp",
                    BizTypeAndObjectType(
                        "shanyinApp_clickButton_back",
                        "buttonClick",
                        mRootPageSource
                    )
                )

                bizTypeAndObjectTypeReport(
                    "shanyinApp_previewSyncedUp",
                    BizTypeAndObjectType(
                        "shanyinApp_viewWindow_previewSyncedUp",
                        "windowView",
                        mRootPageSource
                    )
                )
            }

            R.id.next_step_button -> {
                // Leaves for the flavor's main activity only once mIsComplete is set; before that
                // the click is ignored.
                if (mIsComplete) {
                    bizTypeAndObjectTypeReport(
                        BizTypeAndObjectType(
                            "shanyinApp_clickButton_finished",
                            "buttonClick",
                            mRootPageSource
                        ),
                        mapOf("videoId" to (mUploadVideoBean?.id ?: -1)),
                        "shanyinApp_publishSyncedUp"
                    )
                    // The piaoquan flavor asks MainActivity to return to backTab 3. The other
                    // flavor opens its home activity with no extras. Both launch with
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (AppConstants.isPiaoquan()) {
                        val intent = Intent(this, MainActivity::class.java)
                        intent.putExtra("backMainActivity", true);
                        intent.putExtra("backTab", 3)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
                        startActivity(intent)
                    } else {
                        val intent =
                            Intent(
                                this,
                                com.cytelix.piaoquanvideoplus.musicvideoplus.home.mvp.ui.MainActivity::class.java
                            )
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
                    // Releases every player so the preview stops after leaving.
                    GSYVideoManager.releaseAllVideos()
                }
            }

            R.id.cv_share_weichat -> {
                bizTypeAndObjectTypeReport(
                    BizTypeAndObjectType(
                        "shanyinApp_clickButton_shareWechat",
                        "buttonClick",
                        mRootPageSource
                    ),
                    mapOf("videoId" to (mUploadVideoBean?.id ?: -1)),
                    "shanyinApp_publishSyncedUp"
                )
                // Sharing needs a published video. genTitle first copies the hint into the title
                // when none was typed.
                if (mIsPublishSuccess) {
                    mUploadVideoBean?.let {
                        genTitle(it)
                        shareVideo2Wechat(it, this, "")
                    }
                } else {
                    ToastUtil.showToast("视频发布失败，请重新合成")
                }
            }

            R.id.cv_share_pyq -> {
                bizTypeAndObjectTypeReport(
                    BizTypeAndObjectType(
                        "shanyinApp_clickButton_shareWechatMoment",
                        "buttonClick",
                        mRootPageSource
                    ),
                    mapOf("videoId" to (mUploadVideoBean?.id ?: -1)),
                    "shanyinApp_publishSyncedUp"
                )
                if (mIsPublishSuccess) {
                    mUploadVideoBean?.let {
                        genTitle(it)
                        shareVideo2Moment(it, this, "")
                    }
                } else {
                    ToastUtil.showToast("视频发布失败，请重新合成")
                }
            }

            R.id.not_share -> {
                toMineUI()
            }

            R.id.video_edit_cover_container -> {
                // sIsReCreate above zero selects report code 41 instead of 39. The edit-title
                // branch picks 48 or 40 in the same way.
                if (sIsReCreate > 0) {
                    logReport(41, mUploadVideoBean?.id ?: 0)
                } else {
                    logReport(39, mUploadVideoBean?.id ?: 0)
                }
                // The preview pauses while the cover list is open and resumes in onDismiss.
                findViewById<UploadOptionsVideoPlayer>(R.id.muxer_player).onVideoPause()
                // The list shows the frames in convers, which startUpload's thread fills. Picking
                // a frame uploads it through saveConver. Picking the phone album opens the picker,
                // whose result arrives in onActivityResult.
                ConverListWindow.show(this, mOutputPath, convers, object : ConverListWindow.OnConverSelectedListener {
                    override fun onItemSelected(item: IBaseModelEntity?) {
                        when (item) {
                            is ConverEntity -> {
                                saveConver(item.path)
                            }
                        }
                    }

                    override fun onDismiss() {
                        super.onDismiss()
                        findViewById<UploadOptionsVideoPlayer>(R.id.muxer_player).onVideoResume()
                    }

                    // The picker's target size is the video's real size, or the screen size while
                    // no bean exists.
                    override fun onOpenPhoneSelected() {
                        launchAlbumForImage(
                            App.get().currentActivity as FragmentActivity,
                            REQUEST_CODE_FOR_IMAGE,
                            mUploadVideoBean?.realWidth ?: App.get().screenWidth,
                            mUploadVideoBean?.realHeight ?: App.get().screenHeight
                        )
                    }

                })
            }

            R.id.edit_title -> {
                val fingerGifImageView = findViewById<GifImageView>(R.id.iv_finger)
                // Tapping the title hides the finger hint, pauses the preview and opens the title
                // editor. The editor is seeded with the typed title, or the hint when that is
                // blank, and the blank flag tells it which one it got.
                if (fingerGifImageView?.visibility == View.VISIBLE) {
                    (fingerGifImageView?.drawable as GifDrawable?)?.stop()
                    fingerGifImageView?.visibility = View.GONE
                }
                findViewById<UploadOptionsVideoPlayer>(R.id.muxer_player).onVideoPause()
                if (sIsReCreate > 0) {
                    logReport(48, mUploadVideoBean?.id ?: 0)
                } else {
                    logReport(40, mUploadVideoBean?.id ?: 0)
                }
                val titleTextView = findViewById<TextView>(R.id.tv_title)
                val hint = titleTextView?.hint.toString()
                EditVideoTitleWindow.show(
                    this, titleTextView.text.toString().trim().isEmpty(),
                    if (titleTextView.text.toString().trim().isNotEmpty()) titleTextView.text.toString().trim() else hint,
                    TitleSelectedListener(this)
                )
            }
        }
    }

    /**
     * Finishes every tracked activity except the flavor's main activity, this one included, so the
     * user lands back there.
     */
    private fun toMineUI() {
        val list = (App.get().activities.filterNot {
            if (AppConstants.isPiaoquan()) {
                it is MainActivity
            } else {
                it is com.cytelix.piaoquanvideoplus.musicvideoplus.home.mvp.ui.MainActivity
            }
        })
        for (act in list) {
            (act as Activity).finish()
        }
    }

    /**
     * Uses the hint as the video title only when the title field is blank; a typed title is not
     * copied here.
     */
    private fun genTitle(videoBean: VideoBean) {
        val titleTextView = findViewById<TextView>(R.id.tv_title)
        if (titleTextView?.text.toString().trim().isEmpty()) {
            val hint = titleTextView?.hint.toString()
            videoBean.title = hint.trim()
        }
    }

    /**
     * Runs SaveConverTask on a new thread, because its upload waits for the result.
     */
    private fun saveConver(item: String) {
        thread(
            block = SaveConverTask(this, item)
        )
    }

    /**
     * Resizes the cover thumbnail to a fixed 65dp width with the aspect ratio kept, shows the
     * label that fits the orientation and loads the cover. Does nothing unless both sizes are
     * above zero.
     */
    fun configConverLayout(width: Int = 0, height: Int = 0) {
        if (width > 0 && height > 0) {
            findViewById<TextView>(R.id.video_edit_cover_text2)?.visibility = View.GONE
            findViewById<TextView>(R.id.video_edit_cover_text)?.visibility = View.GONE
            // 封面缩略图按 65dp 宽度等比缩放
            val baseWidth = 65.getDp()
            // width / (width / baseWidth) equals baseWidth, and height is scaled by the same
            // factor. For 1080x1920 with baseWidth 195 px, the factor is about 5.54, giving
            // 195x346.
            val coverWidthDpi = width / (width.toDouble() / baseWidth)
            val coverHeightDpi = height / (width.toDouble() / baseWidth)
            val layoutParams =
                (findViewById<ImageView>(R.id.video_edit_cover_image).layoutParams as RelativeLayout.LayoutParams).apply {
                    this.height = coverHeightDpi.toInt()
                    this.width = coverWidthDpi.toInt()
                }
            findViewById<ImageView>(R.id.video_edit_cover_image).layoutParams = layoutParams
            // Landscape or square covers show cover_text2; portrait covers show cover_text. The
            // change is posted so it runs after the new layout params are set.
            if (width >= height) {
                findViewById<ImageView>(R.id.video_edit_cover_image)?.post {
                    findViewById<TextView>(R.id.video_edit_cover_text2)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.video_edit_cover_text2)
                        ?.setBackgroundResource(R.color.c9CA0AC)
                }
            } else {
                findViewById<ImageView>(R.id.video_edit_cover_image)?.post {
                    findViewById<TextView>(R.id.video_edit_cover_text)?.visibility = View.VISIBLE
                    findViewById<TextView>(R.id.video_edit_cover_text)
                        ?.setBackgroundResource(R.color.c808E8E8E)
                }
            }
            showConver(
                mUploadVideoBean?.coverImg?.coverImgPath,
                findViewById<ImageView>(R.id.video_edit_cover_image)
            )
        }
    }

    /**
     * Leaving before completion cancels the draft's material upload started in onCreate.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (!mIsComplete) {
            MaterialUploadSingeTask.cancel(mDraftId)
        }
    }

    override fun onStop() {
        super.onStop()
        // The muxer is cancelled only when the activity is going away, not on every stop, so
        // composing goes on while the app is in the background.
        if (isDestroyed || isFinishing) {
            mCardPointMuxer?.cancel()
        }
    }

    override fun onPause() {
        super.onPause()
        findViewById<UploadOptionsVideoPlayer>(R.id.muxer_player).onVideoPause()
    }

    /**
     * Matches the register() in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Starts the upload and submission of the composed video, then grabs nine frames on a separate
     * thread as cover choices. Reached from onEvent after the project save, whether or not the
     * save succeeded.
     */
    private fun startUpload(outputPath: String) {
        val firstMedia = sMuxerData!!.albumMedias[0]
        // Width and height come from the first album item, not from the composed file.
        val coverWidth = firstMedia.getSize()[0]
        val coverHeight = firstMedia.getSize()[1]
        // Stays null, so the upload info carries no cover path.
        var coverPath: String? = null

        // Without a network, no upload is attempted and the page ends with progressFinish(false).
        if (!NetworkUtils.isConnected(App.get())) {
            ToastUtil.showToast("无法连接网络...")
            progressFinish(false)
            return
        }

        // Compose cost is measured from the composeStartTime set in initMuxerAndStart; a null
        // start counts as 0.
        mVideoPublishParams?.let {
            it.composeCostTime = System.currentTimeMillis() - (it.composeStartTime ?: 0)
        }
        mVideoPublishParams?.uploadStartTime = System.currentTimeMillis()

        Print.start(">>>上传耗时采集<<<", Method(mVideoPublishParams?.uploadStartTime))
        val uploadInfo = VideoUploadManager.createVideoUploadInfo(
            outputPath,
            VideoUitls.getDuration(outputPath) / 1000
        ).apply {
            videoCoverPath = coverPath
            videoWidth = coverWidth
            videoHeight = coverHeight
            videoPublishParams = mVideoPublishParams
            fromCreate = 5

            // This is the project id that updateProject wrote into sMuxerData just before this
            // call.
            this.projectId = sMuxerData?.draftProjectInfo?.projectId ?: ""
        }


        LogUtils.d(TAG, "DraftProjectInfo=${sMuxerData?.draftProjectInfo}")

        // The upload starts and the send is submitted at once. Progress and results return as
        // events filtered by uploadId.
        VideoUploadManager.startUploadVideo(this@CardPointMuxerActivity, uploadInfo)
        VideoUploadManager.submitSendVideo(uploadInfo, false)
        // Kept so the event handlers can match events to this upload. A later call replaces it.
        mVideoUploadInfo = uploadInfo
        // Frame extraction runs on a plain thread; the cover list window reads convers later.
        thread {
            //分帧
            LogUtils.d("convers start", "${convers.size}")
            convers.clear()
            var targetFilePath =
                FileUtils.getUploadTaskDir(FileUtils.getCreateTempoVideoOutputDir() + "CardPointMuxerConvers" + File.separator + "autoFrameImage")

            // Old frames are deleted first, so the list holds only frames of this video.
            FileUtils.deleteDirectory(File(targetFilePath))
            VideoUitls.getAverageVideoThumbnail(outputPath, targetFilePath, 9)
                ?.forEach { path ->
                    convers.add(ConverEntity(path))
                }

            if (convers.size > 0) {
                convers[0].itemStatus.select = true
            }

            LogUtils.d("convers end", "${convers.size}")
        }
    }

    /**
     * When a DraftProject is posted, copies its project id onto the current upload.
     */
    @Subscribe
    fun onReportSendVideo(project: DraftProject) {
        mVideoUploadInfo?.projectId = project.projectId.toString()
    }

    // 当前页面的上传任务
    private var mVideoUploadInfo: VideoUploadManager.VideoUploadInfo? = null

    /**
     * Uses the default posting thread mode, so it runs on the poster's thread; progressFinish
     * moves the UI work to the main thread. The event's bean replaces the local one, so the title
     * and cover chosen earlier are copied over to it.
     */
    @Subscribe
    fun onVideoSendSuccessEvent(videoSendSuccessEvent: VideoSendSuccessEvent) {
        if (mVideoUploadInfo != null && mVideoUploadInfo?.uploadId == videoSendSuccessEvent.uploadId) {
            LogUtils.d(
                TAG,
                "onVideoSendSuccessEvent=${videoSendSuccessEvent.uploadId}"
            )
            val cacheTitleInfo = mUploadVideoBean
            mUploadVideoBean = videoSendSuccessEvent.videoBean
            if (cacheTitleInfo != null) {
                mUploadVideoBean?.title = cacheTitleInfo.title
                mUploadVideoBean?.coverImg?.coverImgPath =
                    cacheTitleInfo?.coverImg?.coverImgPath
                mUploadVideoBean?.coverImg?.width =
                    cacheTitleInfo?.coverImg?.width ?: 0
                mUploadVideoBean?.coverImg?.height =
                    cacheTitleInfo?.coverImg?.height ?: 0
                LogUtils.d(
                    TAG,
                    "onVideoSendSuccessEvent cache ${mUploadVideoBean?.title} ${mUploadVideoBean?.coverImg?.coverImgPath}"
                )
            }
            progressFinish(true)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoUploadEvent(videoUploadEvent: VideoUploadManager.VideoUploadEvent) {
        // Status 2 maps upload progress into 90..99: progress 50 gives 95, and 100 gives 100,
        // which is capped to 99. Status 4 ends with progressFinish(false).
        if (mVideoUploadInfo != null && mVideoUploadInfo?.uploadId == videoUploadEvent.uploadId) {
            when (videoUploadEvent.uploadStatus) {
                2 -> {
                    val percent =
                        Math.min((90 + videoUploadEvent.progress * 0.1f).toInt(), 99)
                    val progressTextView = findViewById<TextView>(R.id.progress_text)
                    progressTextView?.text = "$percent%"
                    val bar = findViewById<ProgressBar>(R.id.muxer_progress_bar)
                    bar?.progress = percent
                }

                4 -> {
                    progressFinish(false)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVideoSubmitStatusEvent(videoSubmitStatusEvent: VideoSubmitStatusEvent) {
        if (mVideoUploadInfo != null && mVideoUploadInfo?.uploadId == videoSubmitStatusEvent.uploadId) {
            // Reads sendStatus from the stored upload info, not from the event. Values 5 and 8
            // both end with progressFinish(false); others are ignored.
            when (mVideoUploadInfo?.sendStatus) {
                5 -> {
                    progressFinish(false)
                }

                8 -> {
                    progressFinish(false)
                }
            }
        }
    }

    /**
     * Always posts to the UI thread, so it can be called from event or background threads.
     */
    private fun progressFinish(result: Boolean) {
        runOnUiThread(ProgressFinishRunnable(this, result))
    }

    /**
     * Saves the project, then updates it and only then invokes the callback. The callback gets
     * null when the draft id is empty or the request fails.
     */
    fun save(callback: (String?) -> Unit) {
        saveProject {
            updateProject(it)
            callback(it)
        }
    }

    /**
     * A null or empty id does nothing. Otherwise it updates the project on the server and stores
     * the id in sMuxerData, where startUpload picks it up.
     */
    private fun updateProject(projectId: String?) {
        if (!projectId.isNullOrEmpty()) {
            rxManager.add(
                DraftService.getInstance().updateProject(projectId, 5)
                    .subscribe(EmptyResponseSubscriber())
            )
            LogUtils.d(TAG, "测试卡点做同款 updateProject $projectId $mDraftId")

            sMuxerData?.apply {
                this.draftProjectInfo.projectId = projectId
            }
        }
    }

    /**
     * Sends the draft's cached sdata, or the default SData JSON when the cache has none, together
     * with sRhythmModel. The response string is taken as the project id.
     */
    private fun saveProject(callback: (String?) -> Unit) {
        LogUtils.d(TAG, "测试卡点做同款  request saveProject=$mDraftId")
        if (mDraftId.isNotEmpty()) {
            val lruSdata = LruSDataManager.get(mDraftId) ?: ""
            rxManager.add(
                DraftService.getInstance().saveProject(
                    null, mDraftId, null, null,
                    lruSdata.ifEmpty { SDraftData().getDefaultSDataJson() }, 5, sRhythmModel
                ).subscribe(object : BaseResponseSubscriber<String>() {

                    override fun responseOnNext(t: String?) {
                        LogUtils.d(
                            this@CardPointMuxerActivity.TAG,
                            "测试卡点做同款 response saveProject $t lruSdata=$lruSdata sRhythmModel=$sRhythmModel"
                        )
                        // The callback runs before notifySyncSData, so updateProject and
                        // startUpload are started first.
                        callback(t)
                        MaterialUploadSingeTask.notifySyncSData(mDraftId, t ?: "", lruSdata)
                    }

                    override fun responseOnError(error: String?) {
                        super.responseOnError(error)
                        LogUtils.d(this@CardPointMuxerActivity.TAG, "测试卡点做同款 responseError saveProject $error")
                        callback(null)
                    }
                })
            )
        } else {
            LogUtils.d(TAG, "测试卡点做同款  saveProject empty=$mDraftId")
            callback(null)
        }
    }

    /**
     * Sticky, so a LOAD_DEFAULT_DRAFT posted before this activity registered is still delivered on
     * register. It sets both mDraftId and the publish params' draftId; other types are ignored.
     */
    @Subscribe(sticky = true)
    fun onDraftLoaderEvent(exDraftData: ExDraftData) {
        when (exDraftData.type) {
            DraftHandleService.HandleType.LOAD_DEFAULT_DRAFT -> {
                exDraftData.draftId?.let {
                    mDraftId = it
                    mVideoPublishParams?.draftId = it
                    LogUtils.d(TAG, "测试卡点做同款  mDraftId=$mDraftId")
                }
            }
            else -> {}
        }
    }

    /**
     * Status 1 only logs. Statuses 2 and 3 save the project and then upload with the returned
     * project id, or with an empty id when saving failed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DraftUploadStatusEvent) {
        when (event.status) {
            1 -> {
                LogUtils.d(TAG, "测试卡点做同款 正在准备中,请等待...")
            }

            3,
            2 -> {
                LogUtils.d(TAG, "测试卡点做同款 草稿上传完成...")
                save {
                    LogUtils.d(TAG, "测试卡点做同款 草稿上传完成... $it")
                    mVideoPublishParams?.projectId = it ?: ""
                    startUpload(mOutputPath)
                }
            }
        }
    }

    /**
     * Static handoff between launchActivity and onCreate. MuxerData is not put into the intent, so
     * it lives here for the process and is shared by every instance of this activity.
     */
    companion object {

        private var sMuxerData: MuxerData? = null
        /**
         * Above zero, it selects the alternate report codes in onClick. launchActivity defaults it
         * to -1.
         */
        private var sIsReCreate: Int = 0

        /**
         * Passed to saveProject with each save.
         */
        private var sRhythmModel: Int = 2
        /**
         * The activity must be started through here, because onCreate gets the muxer data only
         * from sMuxerData. Each call overwrites the data stored by any earlier call.
         */
        fun launchActivity(
            context: Context,
            videoPublishParams: VideoPublishParams,
            muxerData: MuxerData,
            rootPageSource: String,
            isReCreate: Int = -1,
            rhythmMode: Int = 2
        ) {
            sMuxerData = muxerData
            sIsReCreate = isReCreate
            sRhythmModel = rhythmMode
            val intent = Intent(context, CardPointMuxerActivity::class.java)
            intent.putExtra("videoPublishParams", videoPublishParams as Parcelable)
            intent.putExtra("rootPageSource", rootPageSource)
            context.startActivity(intent)
        }
    }

    @Subscribe
    fun onVideoShareWechatEvent(videoShareWechatEvent: VideoShareWechatEvent) {

    }

    @Subscribe
    fun onVideoShareMomentsEvent(videoShareMomentsEvent: VideoShareMomentsEvent) {

    }

    /**
     * Uploads a local image and returns its material URL. Returns an empty string when no URL
     * comes back or the upload throws. It waits on get(), so callers run it off the main thread,
     * as SaveConverTask does.
     */
    fun imageToNetPath(file: File): String {
        val selectMedia = AlbumMediaItem()
        selectMedia.uri = Uri.fromFile(file)
        selectMedia.size = file.totalSpace
        selectMedia.mimeType = "image/png"

        try {
            val future =
                DefaultDraftUploader().uploader(selectMedia)//去图片服务器中上传
            val material = future?.get()
            material?.materialUrl?.let {
                LogUtils.d(LogUtils.TAG, "保存的封面图:$it")
                return it
            }
        } catch (e: Exception) {
            LogUtils.d(LogUtils.TAG, "保存的封面图 error:${this}")
        }
        return ""
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick is handled: the first chosen image is uploaded as the cover and
        // the cover list window is closed.
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_FOR_IMAGE -> {
                val selection = Matisse.obtainResult(data)
                // An empty selection leaves the window open.
                if (selection.isNotEmpty()) {
                    PathUtils.getPath(this, selection[0])?.let { saveConver(it) }
                    ConverListWindow.dis()
                }
            }
        }
    }
}
