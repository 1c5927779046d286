/*
 * Shows a progress screen while CreateVideoMuxer combines the create parts, then sends the result
 * on to cover selection. launchActivity checks the parts, stores them in the static sCreateParts
 * list and puts the other parameters in the intent. onCreate reads those extras, shows the first
 * media item as a preview and starts the muxer with a VideoMuxerListener. That listener shares Ref
 * holders with the hint text's long-click handler. A draft check stores its completion, and
 * onEvent runs that completion after saveProject finishes for status 2 or 3. toChooseCover opens
 * ChooseCoverActivity and finishes this screen, and EventBus registration lasts from onCreate to
 * onDestroy.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.Glide
import com.cytelix.core.gles.drawer.CreateGlobalInfo
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.VideoUitls
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.EmptyResponseSubscriber
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.upload.ChooseCoverActivity
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Item
import com.cytelix.piaoquanvideoplus.api.DraftService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.CreateVideoMuxerCancelEvent
import com.cytelix.piaoquanvideoplus.common.DraftUploadStatusEvent
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.BgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.bean.MaterialMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.bean.ReProduceParams
import com.cytelix.piaoquanvideoplus.videocreate.bean.VideoPublishParams
import com.cytelix.piaoquanvideoplus.videocreate.draft.ExDraftData
import com.cytelix.piaoquanvideoplus.videocreate.draft.SDraftData
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.sendDraftToService
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.queue.LruSDataManager
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaMaterialDownloader
import com.cytelix.piaoquanvideoplus.videocreate.muxer.CreateVideoMuxer
import com.cytelix.piaoquanvideoplus.videocreate.service.DispatchDraftHandleMessage
import com.cytelix.piaoquanvideoplus.videocreate.service.DraftHandleService

import java.io.File

import kotlin.jvm.internal.Ref

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 合成功能合并到视频发布页
 */
@Deprecated(message = "合成功能合并到视频发布页")
class VideoMuxerActivity : BaseActivity() {

    /**
     * Created and started in onCreate; stays null before that, which is why the exit dialog
     * cancels it with a safe call.
     */
    private var createVideoMuxer: CreateVideoMuxer? = null
    /**
     * Completion stored by checkDraftPushStatus and run after saveProject ends; while it is null,
     * status events still save the project but invoke nothing.
     */
    private var mCheckDraftPushListener: (() -> Unit)? = null

    private var mReProduceParams: ReProduceParams? = null


    private var mVideoPublishParams: VideoPublishParams? = null


    /**
     * Becomes true only when the user confirms leaving in the back-press dialog.
     */
    var canceled = false
    /**
     * Taken from the intent, or "" when the extra is missing; used as the LruSDataManager key and
     * in draft service messages.
     */
    var mDraftId = ""

    /**
     * Stays empty until a saveProject response supplies a value; pushUpdateProject does nothing
     * while it is blank.
     */
    private var mProjectId = ""

    private var mCreateGlobalInfo: CreateGlobalInfo = CreateGlobalInfo()

    companion object {
        // The parts travel through this static list instead of the intent; every launch replaces
        // its contents, so only the latest launch's parts are seen by onCreate.
        var sCreateParts: MutableList<CreatePart> = mutableListOf()
        fun launchActivity(
            context: Context,
            createParts: List<CreatePart>,
            createGlobalInfo: CreateGlobalInfo,
            bgMusicBean: BgMusicBean? = null,
            draftId: String = "",
            reProduceParams: ReProduceParams? = null,
            videoPublishParams: VideoPublishParams? = null
        ) {
            // Checks run part by part: the voice check first, then each media item; the first
            // failing check shows a toast and the screen is not opened.
            for (item in createParts) {
                if (item.voiceSource == 1 &&
                    !item.sentenceVoiceCompleted
                ) {
                    //有句录音未转换完成
                    ToastUtil.showToast("正在生成语音")
                    return
                }
                for (mediaItemEntity in item.mediaItemEntities) {
                    if (mediaItemEntity is AlbumMediaItem) {
                        // An album item must still exist on disk at its path.
                        val file = File(mediaItemEntity.path)
                        if (!file.exists()) {
                            ToastUtil.showToast("文件已丢失")
                            return
                        }
                    } else if (mediaItemEntity is MaterialMediaItem &&
                        MediaMaterialDownloader.isDownloading(mediaItemEntity.materialKey)
                    ) {

                        ToastUtil.showToast("素材正在下载中")
                        return
                    }
                }

            }
            val intent = Intent(context, VideoMuxerActivity::class.java)
            // Clear then addAll, so parts from an earlier launch never remain.
            sCreateParts.clear()
            sCreateParts.addAll(createParts)
            if (bgMusicBean != null) {
                intent.putExtra(Constants.BG_MUSIC_BEAN, bgMusicBean)
            }
            intent.putExtra("VIDEO_CREATE_DRAFT_ID", draftId)
            intent.putExtra("createGlobalInfo", createGlobalInfo)
            if (reProduceParams != null) {
                intent.putExtra("reProduceParams", reProduceParams)
            }
            if (videoPublishParams != null) {
                // Edit time accumulates across visits: editStartTime 1000, now 6000 and an earlier
                // editCostTime 2000 give 5000 + 2000 = 7000.
                videoPublishParams.buildCreatePartsInfo(createParts)
                videoPublishParams.editCostTime =
                    (System.currentTimeMillis() - videoPublishParams.editStartTime) +
                            videoPublishParams.editCostTime
                // Compose timing starts at launch, after the edit time has been closed off.
                videoPublishParams.composeStartTime = System.currentTimeMillis()
                intent.putExtra("videoPublishParams", videoPublishParams)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Back press only asks for confirmation; the muxer keeps running unless the positive button is
     * chosen.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setTitle("退出后将停止合成视频")
            .setCancelable(true)
            .setNegativeButton("取消", BackPressedCancelListener)
            .setPositiveButton(
                "退出"
            ) { _, _ ->
                canceled = true
                // On exit, the muxer is cancelled first, then the draft status check, then the
                // cancel is reported and broadcast, and only then does the activity leave.
                createVideoMuxer?.cancelMuxer()

                sendDraftToService(
                    DispatchDraftHandleMessage(
                        DraftHandleService.HandleType.CANCEL_CHECK_DRAFT_UPLOAD_STATUS, ex = ExDraftData(
                            draftId = mDraftId
                        )
                    )
                )

                bizTypeAndObjectTypeReport(BizTypeAndObjectType(
                    "shanyinApp_videoCompose_mux_cancel",
                    "muxAction"
                ))

                EventBus.getDefault().post(CreateVideoMuxerCancelEvent())
                // The super call sits inside the button lambda, so the screen closes only after
                // confirmation.
                super.onBackPressed()
            }
            .create()
            .show()
    }

    override fun keepScreenOn(): Boolean {
        return true
    }

    override fun getLayoutId() = R.layout.activity_video_muxer_progress

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registration is needed for onEvent to receive DraftUploadStatusEvent; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this)

        mDraftId = intent.getStringExtra("VIDEO_CREATE_DRAFT_ID") ?: ""

        mReProduceParams = intent.getParcelableExtra("reProduceParams")


        mVideoPublishParams = intent.getParcelableExtra("videoPublishParams")


        mCreateGlobalInfo = intent.getParcelableExtra<CreateGlobalInfo>("createGlobalInfo")
        bizTypeAndObjectTypeReport(BizTypeAndObjectType("shanyinApp_videoCompose_mux_start", "muxAction"))
        // The preview image is the first media item's path, loaded with Glide; no image is set
        // when the path is null.
        val path =
            getFirstVideoCoverUrl(
                sCreateParts
            )
        path?.let {
            Glide.with(this).load(it)
                .into(findViewById<ImageView>(R.id.muxer_image))
        }

        // state shared between the muxer listener and the hint long-click handler
        val muxerState = Ref.ObjectRef<Any?>()
        // Ref wrappers are mutable boxes, so the listener can change these values after onCreate
        // returns, and the long-click handler holding the same object sees the changes.
        val firstCount = Ref.IntRef()
        val secondCount = Ref.IntRef()
        val muxerInfo = Ref.ObjectRef<String>()
        muxerInfo.element = ""

        // The muxer starts as soon as it is built, before the close and cancel buttons get their
        // listeners.
        createVideoMuxer = CreateVideoMuxer(
            sCreateParts,
            mCreateGlobalInfo,
            VideoMuxerListener(
                this,
                muxerInfo,
                muxerState,
                firstCount,
                secondCount
            ),
            getBgMusicBean()
        ).apply { start() }

        // The close button goes through onBackPressed, so it shows the same confirmation dialog.
        findViewById<ImageView>(R.id.button_close).setOnClickListener {
            onBackPressed()
        }
        findViewById<Button>(R.id.cancel_button).setOnClickListener(NoOpClickListener)

        findViewById<TextView>(R.id.hint_text).setOnLongClickListener(ProgressNameLongClickListener(muxerInfo))
    }

    /**
     * Counts video items whose audio channel count or sample rate differs from the Constants
     * values, or whose fps is 0 or less. For example, three videos where only one has a different
     * sample rate give 1.
     */
    internal fun getVideoTotalSize(creatParts: List<CreatePart>): Int {
        var count = 0
        creatParts.forEach {
            it.mediaItemEntities?.forEach {
                if (it.isVideo()) {
                    if (VideoUitls.getChannelCount(it.path) != Constants.AUDIO_CHANNLE_COUNT
                        || VideoUitls.getSampleRate(it.path) != Constants.AUDIO_SAMPLE_RATE
                        || VideoUitls.getVideoFps(it.path) <= 0
                    ) {
                        count++
                    }
                }
            }
        }
        return count
    }


    //保存工程文件

    private fun saveProject(callback: () -> Unit) {
        // Uses the cached draft JSON for this draft id; when none is cached or it is empty,
        // SDraftData's default JSON is saved instead.
        var draftString = LruSDataManager.get(mDraftId) ?: ""
        val draftObj =
            if (draftString.isNotEmpty()) draftString else SDraftData().getDefaultSDataJson()
        // The callback runs both on completion and on error, so the stored completion proceeds
        // whether or not the save succeeded.
        val subscribe =
            DraftService.getInstance()
                .saveProject(
                    null,
                    mDraftId,
                    null,
                    null,
                    draftObj
                )
                .subscribe(object : BaseResponseSubscriber<String>() {
                    override fun responseOnNext(t: String?) {
                        // A null response leaves mProjectId unchanged, so it may stay empty.
                        t?.let {
                            mProjectId = t
                        }
                    }


                    override fun requestComplete() {
                        super.requestComplete()
                        callback()
                    }

                    override fun responseOnError(error: String?) {
                        super.responseOnError(error)
                        callback()
                    }
                })
        // The subscription is registered with rxManager.
        rxManager.add(subscribe)
    }

    /**
     * 检查草稿数据是否上报成功并且更新草稿数据
     */
    internal fun checkDraftPushStatus(draftId: String, complete: () -> Unit) {
        // The hint text is updated, the status check is sent to the draft service, and the
        // completion is stored for onEvent to run later.
        val hintTextView = findViewById<TextView>(R.id.progress_desc_text)
        hintTextView.text = "准备中,请等待..."
        LogUtils.d(TAG, "准备中,请等待...")
        sendDraftToService(
            DispatchDraftHandleMessage(
                DraftHandleService.HandleType.CHECK_DRAFT_UPLOAD_STATUS,
                ex = ExDraftData(draftId = draftId)
            )
        )
        mCheckDraftPushListener = complete
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(it: DraftUploadStatusEvent) {
        // Status 1 only updates the hint text. Status 2 logs an error and status 3 does not, but
        // both then save the project and run the stored completion. Any other status is ignored.
        when (it.status) {
            1 -> {
                LogUtils.d(TAG, "正在准备中,请等待...")
                val hintTextViewss = findViewById<TextView>(R.id.progress_desc_text)
                hintTextViewss.text = "正在准备中,请等待..."
            }
            2 -> {
                LogUtils.d(TAG, "出错了...")
                saveProject { mCheckDraftPushListener?.invoke() }
            }
            3 -> {
                saveProject { mCheckDraftPushListener?.invoke() }
            }
        }
    }

    internal fun toChooseCover(path: String, outputWidth: Int, outputHeight: Int) {
        // Status 5 is pushed first; this is skipped when no project id has been received yet.
        pushUpdateProject(5)
        val media = MediaMetadataRetriever()
        media.setDataSource(path)
        // The duration comes from the file's metadata in milliseconds and is passed to the Item
        // below.
        val duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            .toLong()
        // The Item describes the video as video/mp4 with the output width and height and the
        // file's duration; its uri is set from the file path.
        val item = Item(0, "video/mp4", 0, outputWidth, outputHeight, duration, "")
        item.uri = Uri.fromFile(File(path))
        // The project id is copied into both parameter objects so the cover screen receives it
        // with them.
        mReProduceParams?.projectId = mProjectId
        mVideoPublishParams?.projectId = mProjectId
        ChooseCoverActivity.launchActivityFromUpload(
            this,
            item,
            true,
            mProjectId,
            mReProduceParams,
            mVideoPublishParams
        )
        // The completion report carries mReProduceParams when present, or an empty map otherwise.
        bizTypeAndObjectTypeReport(BizTypeAndObjectType("shanyinApp_videoCompose_mux_complete", "muxAction"), mReProduceParams ?: mapOf<String, Any>())
        // This screen finishes as soon as the cover screen is launched.
        finish()
    }

    /**
     * Sends the status for the current project; nothing is sent while mProjectId is blank.
     */
    fun pushUpdateProject(status: Int) {
        if (mProjectId.isNotBlank()) {
            rxManager.add(
                DraftService.getInstance().updateProject(
                    mProjectId,
                    status
                )
                    .subscribe(EmptyResponseSubscriber())
            )
        }
    }

    private fun getBgMusicBean(): BgMusicBean? {
        var bgMusicBean: BgMusicBean? = null
        // Returns the background music extra, or null when the intent or the extra is absent.
        if (intent != null && intent.getParcelableExtra<BgMusicBean>(
                Constants.BG_MUSIC_BEAN
            ) != null
        ) {
            bgMusicBean = intent.getParcelableExtra(
                Constants.BG_MUSIC_BEAN
            )
        }

        return bgMusicBean
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Returns the path of the first media item of the first part that has any item, of any type.
     * It returns null when there are no items or when the search throws.
     */
    private fun getFirstVideoCoverUrl(creatParts: List<CreatePart>): String? {
        return try {
            var mediaItemEntity: MediaItemEntity? = null
            if (creatParts.size > 0) {
                // The labeled break leaves both loops at the very first child, so only one item is
                // ever taken.
                outer@ for (item in creatParts) {
                    for (child in (item.mediaItemEntities)) {
                        mediaItemEntity = child
                        LogUtils.d(TAG, "选择的 conver:${child}")
                        break@outer
                    }
                }
            }
            mediaItemEntity?.path
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            Log.e(TAG, "getFirstVideoCoverUrl fail . ${throwable.cause?.message}")
            null
        }
    }

}
