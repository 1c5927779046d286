/*
 * Runs the publish screen, which turns a video into an upload. The launch extras pick one of five
 * setups: compose from editor parts, compose a beat-synced card-point set, upload a picked local
 * file, reopen a pending upload by id, or edit an already published video. The composing inputs
 * travel through companion statics rather than the intent. After composition, the draft upload
 * status is checked through the draft service, and an EventBus DraftUploadStatusEvent triggers
 * saveProject. The stored listener then runs prepareUpload, which reads size, rotation and a cover
 * frame and starts VideoUploadManager. The publish button hands title, description, cover and
 * topic to VideoUploadManager, or updates an edited video, uploading a new cover first when one
 * was picked.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.bumptech.glide.Glide
import com.cytelix.core.gles.drawer.CreateGlobalInfo
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.VideoUitls
import com.cytelix.module.common.PrefUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.EmptyResponseSubscriber
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Item
import com.cytelix.piaoquanvideoplus.album.matisse.internal.utils.PathUtils
import com.cytelix.piaoquanvideoplus.album.matisse.ui.MatisseActivity
import com.cytelix.piaoquanvideoplus.api.DraftService
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.bean.OssStsToken
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.CreateVideoMuxerCancelEvent
import com.cytelix.piaoquanvideoplus.common.DraftUploadStatusEvent
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager
import com.cytelix.piaoquanvideoplus.community.activity.CommunityMainActivity
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.KeyBoardUtils
import com.cytelix.piaoquanvideoplus.util.SPUtils
import com.cytelix.piaoquanvideoplus.util.SoftKeyBoardListener
import com.cytelix.piaoquanvideoplus.util.TextWatcherAdapter
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.activity.CardPointMuxerActivity
import com.cytelix.piaoquanvideoplus.videocreate.activity.MyDraftListActivity
import com.cytelix.piaoquanvideoplus.videocreate.activity.VideoCreateActivity
import com.cytelix.piaoquanvideoplus.videocreate.bean.BgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.bean.MuxActionParams
import com.cytelix.piaoquanvideoplus.videocreate.bean.ReProduceParams
import com.cytelix.piaoquanvideoplus.videocreate.bean.ReportExtParams
import com.cytelix.piaoquanvideoplus.videocreate.bean.VideoPublishParams
import com.cytelix.piaoquanvideoplus.videocreate.draft.ExDraftData
import com.cytelix.piaoquanvideoplus.videocreate.draft.SDraftData
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.sendDraftToService
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.queue.LruSDataManager
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaMaterialDownloader
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaSelectionSpec
import com.cytelix.piaoquanvideoplus.videocreate.muxer.CreateVideoMuxer
import com.cytelix.piaoquanvideoplus.videocreate.muxer.cardpoint.CardPointMuxerCallback
import com.cytelix.piaoquanvideoplus.videocreate.muxer.cardpoint.ClipCardPointMuxer
import com.cytelix.piaoquanvideoplus.videocreate.service.DispatchDraftHandleMessage
import com.cytelix.piaoquanvideoplus.videocreate.service.DraftHandleService.HandleType
import com.cytelix.piaoquanvideoplus.videocreate.util.CreateUtil
import com.cytelix.piaoquanvideoplus.videocreate.view.bubble.CreateGuideHelper
import com.cytelix.piaoquanvideoplus.view.CommonTipsDialog
import com.cytelix.piaoquanvideoplus.view.ext.clickWithTrigger

import kotlinx.android.synthetic.main.activity_video_publish.*

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Callback kept by checkDraftPushStatus and invoked from onEvent once saveProject has finished, so
 * the post-composition steps can resume.
 */
typealias CheckDraftPushListener = () -> Unit


/**
 * Implements CardPointMuxerCallback so the ClipCardPointMuxer started in startCardPointMuxer
 * reports progress, errors and completion straight to this screen; the CreateVideoMuxer path uses
 * an anonymous listener instead.
 */
class VideoPublishActivity : BaseActivity(), CardPointMuxerCallback {
    /**
     * Nothing is needed when the card-point muxer starts, because startCardPointMuxer already
     * shows the progress bar and text before calling start.
     */
    override fun onStartMuxer() {

    }

    /**
     * True for both composing launches (create and card point). It selects the muxing branch in
     * onCreate, shows the draft and save-to-album controls, adds composeCostTime in prepareUpload
     * and makes back press ask before abandoning.
     */
    private var needMuxVideo = false
    /**
     * Set only when launched through launchActivityForEdit: a published video whose metadata and
     * cover are changed rather than uploaded.
     */
    private var mEditVideoBean: VideoBean? = null
    /**
     * Upload record, either created in prepareUpload once the cover frame is saved or looked up by
     * id for a pending upload. doSendAction submits only when it is non-null, otherwise it takes
     * the edit path.
     */
    private var mVideoUploadVideoInfo: VideoUploadManager.VideoUploadInfo? = null
    /**
     * True when a pending upload is reopened by id; back press then leaves without the cancel
     * dialog, and submitSendVideo receives the flag.
     */
    private var mUploadReEdit: Boolean = false
    private var createVideoMuxer: CreateVideoMuxer? = null
    /**
     * Draft id used for the draft status check, its cancellation and saveProject; stays empty
     * unless a composing launch supplied one.
     */
    private var mDraftId = ""
    /**
     * Server project id returned by saveProject; pushUpdateProject does nothing while it is blank.
     */
    private var mProjectId = ""
    private var mReProduceParams: ReProduceParams? = null
    private var mVideoPublishParams: VideoPublishParams? = null
    private var mCreateGlobalInfo = CreateGlobalInfo()
    /**
     * Scene value from the fromCreate extra: 1 by default, 2 from launchActivityFromCreate, 5 from
     * card point. It is sent to saveProject and createVideoUploadInfo.
     */
    private var mFromScene = 1
    private var mLocalVideoItem: Item? = null //本地视频信息
    /**
     * Set when the user confirms abandoning a composition, so a late CreateVideoMuxer completion
     * is ignored.
     */
    private var canceled = false
    /**
     * Loaded from and written back to SPUtils under SAVE_VIDEO_TO_PIC, so the save-to-album toggle
     * keeps its state across launches; defaults to true.
     */
    private var mSaveVideoToAlbum: Boolean = true
    /**
     * Cover picked in the cover chooser and returned through onActivityResult. Empty means no new
     * cover, so the existing or generated cover is kept.
     */
    private var mSelectedCoverPath = ""

    /**
     * Selects which composer onCreate starts; read from the muxerType extra only when needMuxVideo
     * is true.
     */
    private var mMuxertype: Int = MUXER_TYPE_UNDEFINED
    private var mCardPointMuxer: ClipCardPointMuxer? = null
    /**
     * Set by setMuxComplete once the post-composition steps have run.
     */
    private var muxVideoComplete = false

    override fun getLayoutId() = R.layout.activity_video_publish

    override fun keepScreenOn() = true


    /**
     * Besides the launch helpers, holds statics that carry large inputs to the next instance
     * instead of the intent. The launch methods write them right before startActivity and onCreate
     * reads them, so a later launch overwrites whatever an earlier one left.
     */
    companion object {
        /**
         * 非法
         */
        private const val MUXER_TYPE_UNDEFINED = 0
        private const val MUXER_TYPE_CREATE = 1
        private const val MUXER_TYPE_CARD_POINT = 2

        /**
         * Character limits applied as InputFilter lengths to the description and title fields and
         * shown in their counters.
         */
        const val INFO_MAX_LENGTH = 100
        const val TITLE_MAX_LENGTH = 30

        /**
         * Card-point input set by launchActivityForCardPoint and read in onCreate; if it is null
         * there, nothing is composed.
         */
        private var sMuxerData: CardPointMuxerActivity.MuxerData? = null
        private var sIsReCreate: Int = 0
        private var sRhythmModel = 2
        /**
         * Editor parts for CreateVideoMuxer, also read by getVideoTotalSize and
         * getFirstVideoCoverUrl.
         */
        private var sCreateParts = mutableListOf<CreatePart>()

        fun launchActivityFromCreate(
            context: Context,
            createParts: MutableList<CreatePart>,
            createGlobalInfo: CreateGlobalInfo,
            bgMusicBean: BgMusicBean? = null,
            draftId: String = "",
            reProduceParams: ReProduceParams? = null,
            videoPublishParams: VideoPublishParams? = null
        ) {
            // Nothing is launched when CreateUtil reports that the parts cannot be muxed, so the
            // caller gets neither a screen nor an error from here.
            if (!CreateUtil.muxerAvailable(createParts)) {
                return
            }
            val tmpIntent = Intent(context, VideoPublishActivity::class.java)
            // The parts are copied into the static list rather than put in the intent; clearing
            // first drops the parts of a previous launch.
            sCreateParts.clear()
            sCreateParts.addAll(createParts)
            bgMusicBean?.let {
                tmpIntent.putExtra(Constants.BG_MUSIC_BEAN, it)
            }
            tmpIntent.putExtra("draftId", draftId)
            tmpIntent.putExtra("createGlobalInfo", createGlobalInfo)
            tmpIntent.putExtra("fromCreate", 2)
            reProduceParams?.let {
                tmpIntent.putExtra("reProduceParams", it)
            }
            // Timing bookkeeping. The time since editStartTime is added to editCostTime, and
            // composeStartTime starts the clock that prepareUpload turns into composeCostTime.
            videoPublishParams?.let {
                it.buildCreatePartsInfo(createParts)
                it.editCostTime += (System.currentTimeMillis() - it.editStartTime)
                it.composeStartTime = System.currentTimeMillis()
                tmpIntent.putExtra("videoPublishParams", it)
            }
            tmpIntent.putExtra("muxerType", MUXER_TYPE_CREATE)
            tmpIntent.putExtra("needMuxVideo", true)
            context.startActivity(tmpIntent)
        }

        /**
         * Uploads a local video without composing: onCreate's videoItem branch resolves its path
         * and calls prepareUpload at once.
         */
        fun launchActivityForUpload(
            context: Context,
            videoItem: Item,
            videoPublishParams: VideoPublishParams
        ) {
            val intent = Intent(context, VideoPublishActivity::class.java)
            intent.putExtra("videoItem", videoItem)
            intent.putExtra("videoPublishParams", videoPublishParams)
            context.startActivity(intent)
        }

        /**
         * Reopens a pending upload; onCreate looks up its VideoUploadInfo by this id and treats
         * the screen as a re-edit.
         */
        fun launchActivityByUploadId(context: Context, uploadId: String) {
            val intent = Intent(context, VideoPublishActivity::class.java)
            intent.putExtra("uploadId", uploadId)
            context.startActivity(intent)
        }

        //编辑视频跳入
        fun launchActivityForEdit(context: Context, editVideoBean: VideoBean) {
            val intent = Intent(context, VideoPublishActivity::class.java)
            intent.putExtra("editVideoBean", editVideoBean)
            context.startActivity(intent)
        }



        /**
         * 卡点
         */
        fun launchActivityForCardPoint(
            context: Context,
            videoPublishParams: VideoPublishParams,
            muxerData: CardPointMuxerActivity.MuxerData,
            rootPageSource: String,
            isReCreate: Int = -1,
            rhythmMode: Int = 2
        ) {
            // Stored in statics rather than the intent; onCreate reads sMuxerData back when
            // muxerType is card point.
            sMuxerData = muxerData
            sIsReCreate = isReCreate
            sRhythmModel = rhythmMode
            val intent = Intent(context, VideoPublishActivity::class.java)
            intent.putExtra("videoPublishParams", videoPublishParams)
            intent.putExtra("rootPageSource", rootPageSource)
            intent.putExtra("needMuxVideo", true)
            intent.putExtra("muxerType", MUXER_TYPE_CARD_POINT)
            intent.putExtra("fromCreate", 5)
            context.startActivity(intent)
        }
    }

    /**
     * Registers for DraftUploadStatusEvent, then picks a setup from the extras: compose, edit a
     * published video, upload a picked local file, or reopen a pending upload. Afterwards it
     * applies the community-only topic UI, length limits, control visibility and keyboard handling
     * shared by all setups.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before any muxer starts, so status events from the draft check reach onEvent;
        // unregistered in onDestroy.
        EventBus.getDefault().register(this)

        mSaveVideoToAlbum = SPUtils.getInstance(Constants.SPTAG)
            .getBoolean(Constants.SAVE_VIDEO_TO_PIC, true)
        handleEditViewFocusable(video_edit_info_edit_text)
        handleEditViewFocusable(video_edit_title_edit_text)

        val intent = intent
        // Only the two composing launchers put this extra, so it decides between composing and the
        // three non-composing setups.
        needMuxVideo = intent.getBooleanExtra("needMuxVideo", false)
        mEditVideoBean = intent.getParcelableExtra("editVideoBean")
        val fromScene = intent.getIntExtra("fromCreate", 1)
        mFromScene = fromScene
        if (needMuxVideo) {
            mMuxertype = intent.getIntExtra("muxerType", MUXER_TYPE_UNDEFINED)
            if (mMuxertype == MUXER_TYPE_CARD_POINT) {
                //卡点页
                sMuxerData?.let {
                    mDraftId = it.draftProjectInfo.draftId ?: ""
                    mVideoPublishParams = intent.getParcelableExtra("videoPublishParams")
                    // The first album media supplies the cover size and placeholder image, so
                    // albumMedias must not be empty here.
                    val albumMediaItem = it.albumMedias[0]
                    setCoverSize(albumMediaItem.width, albumMediaItem.height)
                    setCoverImage(albumMediaItem.path)
                    startCardPointMuxer(it)
                }
            } else if (mMuxertype == MUXER_TYPE_CREATE) {
                //编辑页
                mDraftId = intent.getStringExtra("draftId") ?: ""
                mReProduceParams = intent.getParcelableExtra("reProduceParams")
                mVideoPublishParams = intent.getParcelableExtra("videoPublishParams")
                // The editor's output size sizes the cover box before the composed file exists.
                mCreateGlobalInfo = intent.getParcelableExtra("createGlobalInfo")
                setCoverSize(mCreateGlobalInfo.outputWidth, mCreateGlobalInfo.outputHeight)
                startMuxer()
            }
        } else {
            // An edited video shows the publish controls at once, because there is nothing to
            // compose or upload first.
            if (mEditVideoBean != null) {
                //编辑视频
                mEditVideoBean?.apply {
                    video_publish_bottom_container.visibility = View.VISIBLE
                    video_edit_cover_text.visibility = View.VISIBLE
                    editCoverViewReport()
                    initEditTextContent(title ?: "", descr)
                    setCoverSize(realWidth, realHeight)
                    setCoverImage(coverImg?.coverImgPath ?: "")
                }
            } else {
                val videoItem: Item? = intent.getParcelableExtra("videoItem")
                if (videoItem != null) {
                    //素材跳转 / 本地上传
                    mVideoPublishParams = intent.getParcelableExtra("videoPublishParams")
                    // The content URI is resolved to a file path because prepareUpload reads
                    // metadata and frames by path.
                    val videoPath = PathUtils.getPath(this, videoItem.contentUri)
                    prepareUpload(videoPath)
                    // mVideoUploadVideoInfo is set only inside prepareUpload's save callback;
                    // while it is still null, the Item's own size is used.
                    val w = mVideoUploadVideoInfo?.videoWidth ?: videoItem.width
                    val h = mVideoUploadVideoInfo?.videoHeight ?: videoItem.height
                    setCoverSize(w, h)
                    setCoverImage(videoPath)
                } else {
                    //草稿
                    val uploadId = intent.getStringExtra("uploadId")
                    // May be null when no upload matches the id; then only the bottom container
                    // and cover text are shown and the fields stay empty.
                    mVideoUploadVideoInfo = VideoUploadManager.getVideoUploadInfo(uploadId)
                    video_publish_bottom_container.visibility = View.VISIBLE
                    video_edit_cover_text.visibility = View.VISIBLE
                    editCoverViewReport()
                    mVideoUploadVideoInfo?.apply {
                        mUploadReEdit = true
                        setCoverSize(videoWidth, videoHeight)
                        mSelectedCoverPath = videoCoverPath ?: ""
                        // Rebuilds a local Item from the stored info so goCoverChoose can open
                        // this video in the cover chooser; its uri comes from the stored
                        // videoPath.
                        mLocalVideoItem = Item(
                            0,
                            "video/mp4",
                            0,
                            videoWidth,
                            videoHeight,
                            videoDuration,
                            ""
                        ).apply {
                            uri = Uri.fromFile(File(videoPath))
                        }
                        setCoverImage(videoCoverPath ?: "")
                        initEditTextContent(videoTitle, videoInfo)
                    }
                }
            }
        }



        // Community builds hide the description area, show topic selection and preselect the
        // edited video's topic, with a toast when that topic failed review.
        if (AppConstants.isCommunity) {
            video_edit_desc_container.visibility = View.GONE
            topic_choose_view.visibility = View.VISIBLE
            topic_choose_view.initData()
            mEditVideoBean?.let {
                it.topicInfo?.let { topic -> topic_choose_view.selectTopic(topic) }
                //审核失败
                if (it.topicInfo?.isAuditFail() == true) {
                    // Posted to the view's queue, so the toast runs after onCreate returns.
                    topic_choose_view?.post {
                        ToastUtil.showToast("话题审核未通过，请重新选择话题")
                    }
                }
            }
            bizTypeAndObjectTypeReport(BizTypeAndObjectType().apply {
                objectType = "pageView"
            }, null, "publishPage")
            // The draft button impression is reported only for compositions or for uploads whose
            // fromCreate is 2.
            if (needMuxVideo || (mVideoUploadVideoInfo?.fromCreate == 2)) {
                bizTypeAndObjectTypeReport(BizTypeAndObjectType().apply {
                    objectType = "buttonView"
                    objectId = "draftButton"
                }, null, "publishPage")
            }
        }

        video_edit_title_edit_text.filters =
            arrayOf(InputFilter.LengthFilter(TITLE_MAX_LENGTH))
        video_edit_title_edit_text.addTextChangedListener(
            object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable?) {
                    super.afterTextChanged(s)
                    // Toasts only at exactly the limit, which the LengthFilter keeps as the
                    // maximum; the isResume check suppresses it when the screen is not in the
                    // foreground. Example: typing the 30th title character shows the toast, and a
                    // 31st is dropped by the filter.
                    if (video_edit_title_edit_text.length() == TITLE_MAX_LENGTH) {
                        if (isResume) {
                            ToastUtil.showToast("最多可输入${TITLE_MAX_LENGTH}个字符")
                        }
                    }
                    setCurrentInputLengthText(
                        video_edit_title_edit_text,
                        video_edit_title_input_count_text,
                        TITLE_MAX_LENGTH
                    )
                }
            }
        )

        video_edit_info_edit_text.filters =
            arrayOf(InputFilter.LengthFilter(INFO_MAX_LENGTH))
        video_edit_info_edit_text.addTextChangedListener(
            object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable?) {
                    super.afterTextChanged(s)
                    if (video_edit_info_edit_text.length() == INFO_MAX_LENGTH) {
                        if (isResume) {
                            ToastUtil.showToast("最多可输入${INFO_MAX_LENGTH}个字符")
                        }
                    }
                    setCurrentInputLengthText(
                        video_edit_info_edit_text,
                        video_edit_info_input_count_text,
                        INFO_MAX_LENGTH
                    )
                }
            }
        )
        setSaveVideoToAlbumIcon()


        // The save-to-album toggle and the draft button appear only while composing or for an
        // upload with fromCreate 2; card-point composition hides the draft button again just
        // below.
        video_edit_create_save_image.visibility =
            if (!needMuxVideo && mVideoUploadVideoInfo?.fromCreate != 2) {
                View.GONE
            } else {
                View.VISIBLE
            }

        save_draft.visibility =
            if (!needMuxVideo && mVideoUploadVideoInfo?.fromCreate != 2) {
                View.GONE
            } else {
                View.VISIBLE
            }

        if (mMuxertype == MUXER_TYPE_CARD_POINT) {
            save_draft.visibility = View.GONE
            //创建卡点 页面 强制不显示草稿
        }
        button_apply.clickWithTrigger {
            doSendAction()
        }
        // Slide distance for the keyboard animation, converted from 60 dp to pixels.
        val keyBordHeight = 60F.getDp()
        // When the soft keyboard opens, the container slides up by keyBordHeight, and it slides
        // back down when the keyboard closes; any creation guide bubble is removed first.
        SoftKeyBoardListener.setListener(this,
            object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
                override fun keyBoardShow(height: Int) {
                    val decorView = window.decorView
                    CreateGuideHelper.removeGuideView(decorView)
                    doAnimator(0F, -keyBordHeight)
                }

                override fun keyBoardHide(height: Int) {
                    val decorView = window.decorView
                    CreateGuideHelper.removeGuideView(decorView)
                    doAnimator(-keyBordHeight, 0F)
                }
            })
    }

     /**
      * Animates the container's translationY from inV to outV over 300 ms and invalidates the
      * container and topic view when it ends. The listener is added after start, but the end
      * callback fires on a later frame, so it still runs.
      */
     fun doAnimator(inV:Float,outV:Float) {
         val animator = ObjectAnimator.ofFloat(container, "translationY", inV, outV)
         animator.duration = 300
         animator.start()
         animator.addListener(object :AnimatorListenerAdapter(){
             override fun onAnimationEnd(animation: Animator) {
                 super.onAnimationEnd(animation)
                 container.invalidate()
                 topic_choose_view.invalidate()
             }
         })
     }


    /**
     * Reports the cover button impression only when the cover text is visible; called after each
     * branch that shows it and again on every later resume.
     */
    private fun editCoverViewReport() {
        if (video_edit_cover_text.visibility == View.VISIBLE) {
            bizTypeAndObjectTypeReport(
                "shanyinApp-upload_videoPublish",
                BizTypeAndObjectType().apply {
                    objectType = "buttonView"
                    objectId = "shanyinApp_viewButton_uploadCoverButton"
                })
        }
    }

    /**
     * Loads the cover preview by path. The first time this runs for the stored preferences, a hint
     * toast is posted 500 ms later; the flag is written before posting, so the hint never repeats.
     * Glide runs inside runOnUiThread because prepareUpload's save callback also calls this.
     */
    private fun setCoverImage(path: String) {
        if (!PrefUtils.getBoolean(this, "CHANGE_COVER_TIPS", false)) {
            PrefUtils.putBoolean(this, "CHANGE_COVER_TIPS", true)
            // First time only: hint that the cover can be changed
            video_edit_cover_text.postDelayed({
                ToastUtil.showToast("点击可更换封面")
            }, 500L)
        }
        runOnUiThread {
            Glide.with(this)
                .load(path)
                .into(video_edit_cover_image)
        }
    }

    /**
     * Prefills the title and description and refreshes both counters directly, since the text
     * watchers are only added later in onCreate.
     */
    private fun initEditTextContent(title: String?, videoInfo: String?) {
        video_edit_title_edit_text.setText(SpannableStringBuilder(title))
        setCurrentInputLengthText(
            video_edit_title_edit_text,
            video_edit_title_input_count_text,
            TITLE_MAX_LENGTH
        )
        video_edit_info_edit_text.setText(SpannableStringBuilder(videoInfo))
        setCurrentInputLengthText(
            video_edit_info_edit_text,
            video_edit_info_input_count_text,
            INFO_MAX_LENGTH
        )
    }


    /**
     * Hides all composition progress views; called from doMuxerComplete, either after the draft
     * check and saveProject or directly when that check throws.
     */
    private fun setMuxComplete() {
        muxVideoComplete = true
        muxer_progress_bar.visibility = View.GONE
        muxer_progress_text.visibility = View.GONE
        video_mux_hint_text.visibility = View.GONE
    }


    /**
     * Builds the card-point muxer from the music range, beat times and album media, registers this
     * activity as its callback and starts it. composeStartTime is reset here, not at launch.
     */
    private fun startCardPointMuxer(muxerData: CardPointMuxerActivity.MuxerData) {
        val muxer = ClipCardPointMuxer(
            muxerData.musicPath,
            muxerData.musicStartTime,
            muxerData.musicEndTime,
            muxerData.pointTimes,
            muxerData.albumMedias
        )

        muxer.setCardPointMuxerCallback(this)
        mVideoPublishParams?.composeStartTime = System.currentTimeMillis()
        muxer_progress_bar.visibility = View.VISIBLE
        muxer_progress_text.visibility = View.VISIBLE
        //开始合成
        muxer.start()
        mCardPointMuxer = muxer
    }


    /**
     * Starts CreateVideoMuxer on the static parts. Each sub-task reports 0 to 100 under its own
     * hashCode, and these are stitched into one bar that only rises. The first media path of the
     * parts is shown as the cover until the real frame is extracted.
     */
    private fun startMuxer() {
        bizTypeAndObjectTypeReport(BizTypeAndObjectType().apply {
            objectType = "muxAction"
            objectId = "shanyinApp_videoCompose_mux_start"
        })
        // Closure state for stitching: tmpHashCode names the current sub-task, preProgress sums
        // the final values of finished sub-tasks, and lastProgress is the latest value of the
        // current one.
        var tmpHashCode: Any? = null
        var preProgress: Int = 0
        var lastProgress: Int = 0
        var proName: String = ""
        val muxer = CreateVideoMuxer(
            sCreateParts,
            mCreateGlobalInfo,
            object : CreateVideoMuxer.MuxerListener {
                override fun onPrepare(size: Int, progressName: String) {
                    muxer_progress_bar.visibility = View.VISIBLE
                    muxer_progress_text.visibility = View.VISIBLE
                    video_mux_hint_text.visibility = View.VISIBLE
                    // Each step counts 100 units; the steps are the prepare size plus the videos
                    // counted by getVideoTotalSize. One unit is added, so a finished run of 400
                    // units out of 401 reads 99%. Example: 3 steps and 1 counted video give max
                    // 401.
                    muxer_progress_bar?.max =
                        (getVideoTotalSize(sCreateParts) + size) * 100
                    muxer_progress_bar?.max = muxer_progress_bar.max + 1
                    LogUtils.d(TAG, "FFmpeg 合计执行个数为:${muxer_progress_bar.max / 100}")
                }

                override fun onProgress(p: Int, desc: String, hashCode: Any) {
                    proName = desc

                    if (tmpHashCode == null) {
                        tmpHashCode = hashCode
                    }
                    // A new hashCode means a new sub-task, so the previous sub-task's last value
                    // is banked into preProgress. Example: task A ends at 100 and task B reports
                    // 30, so the bar is set to 130.
                    if (tmpHashCode != hashCode) {
                        preProgress += lastProgress
                        tmpHashCode = hashCode
                    }
                    // A combined value below the current bar is ignored. The shown percent is
                    // progress over max, truncated and capped at 99; for example, 130 of 401 shows
                    // 32%.
                    if (preProgress + p >= muxer_progress_bar.progress) {
                        muxer_progress_bar?.progress = preProgress + p
                        val progress =
                            ((
                                    muxer_progress_bar?.progress?.toFloat()?.div(
                                        muxer_progress_bar.max.toFloat()
                                    )
                                )?.times(100))
                                ?.toInt() ?: 1

                        muxer_progress_text.text = "${if (progress < 99) progress else 99}%"
                        LogUtils.d(
                            TAG,
                            "合成进度----：虚拟：$progress hashCode:$hashCode viewProgress:${muxer_progress_bar?.progress}  总进度：${muxer_progress_bar?.max} ${proName}"
                        )
                    }

                    lastProgress = p
                }

                override fun onComplete(
                    outputFile: String,
                    outputWidth: Int,
                    outputHeight: Int
                ) {
                    // Ignored after the user confirmed abandoning in onBackPressed, so no draft
                    // check or upload starts.
                    if (canceled) {
                        return
                    }
                    doMuxerComplete(outputFile)
                }

                override fun onError(error: String) {
                    // Marks the project with status 99 on failure; this only sends once
                    // saveProject has supplied a project id.
                    pushUpdateProject(99)
                    bizTypeAndObjectTypeReport(BizTypeAndObjectType().apply {
                        objectType = "muxAction"
                        objectId = "shanyinApp_videoCompose_mux_error"
                    }, MuxActionParams(error))

                }
            }, getBgMusicBean()
        )
        muxer.start()
        createVideoMuxer = muxer

        getFirstVideoCoverUrl(sCreateParts)?.let {
            Glide.with(this)
                .load(it)
                .into(video_edit_cover_image)
        }
        // A long press on the hint shows the name of the current composition step.
        video_mux_hint_text.setOnLongClickListener {
            ToastUtil.showToast(proName)
            true
        }
    }

    /**
     * After composition, asks the draft service for the draft's upload status. The stored listener
     * later runs pushUpdateProject(5), hides the progress views and starts prepareUpload. If the
     * check throws, the same three steps run at once, and the completion report is sent either
     * way.
     */
    private fun doMuxerComplete(outputFile: String) {
        try {
            checkDraftPushStatus(mDraftId) {
                pushUpdateProject(5)
                setMuxComplete()
                prepareUpload(outputFile)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            pushUpdateProject(5)
            setMuxComplete()
            prepareUpload(outputFile)
            LogUtils.d(TAG, "CreateVideoMuxer onComplete：${e.message}")
        }
        bizTypeAndObjectTypeReport(BizTypeAndObjectType().apply {
            objectType = "muxAction"
            objectId = "shanyinApp_videoCompose_mux_complete"
        }, mReProduceParams ?: emptyMap<String, String>())
    }


    /**
     * Returns the path of the first media item in the first part that has any, using a labeled
     * break to leave both loops. Returns null when there are no parts or no items, or when an
     * error is thrown.
     */
    private fun getFirstVideoCoverUrl(createParts: MutableList<CreatePart>): String? {
        try {
            var media: MediaItemEntity? = null
            if (createParts.size > 0) {
                loop@ for (part in createParts) {
                    for (item in part.mediaItemEntities) {
                        media = item
                        LogUtils.d(TAG, "选择的 conver:$item")
                        break@loop
                    }
                }
            }
            return media?.path
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.e(TAG, "getFirstVideoCoverUrl fail . ${e.cause?.message}")
        }
        return null

    }

    /**
     * Sends a project status update only when a project id exists; the response is handled by an
     * empty subscriber.
     */
    private fun pushUpdateProject(type: Int) {
        if (mProjectId.isNotBlank()) {
            rxManager?.add(
                DraftService.getInstance().updateProject(mProjectId, type)
                    .subscribe(EmptyResponseSubscriber())
            )
        }
    }

    /**
     * Counts videos whose audio channel count or sample rate differs from the app constants, or
     * whose fps is not positive. onPrepare adds this count to the muxer's step count when setting
     * the bar maximum.
     */
    private fun getVideoTotalSize(sCreateParts: MutableList<CreatePart>): Int {
        var size = 0
        sCreateParts.forEach { createPart ->
            createPart.mediaItemEntities?.forEach { mediaItemEntity ->
                if (mediaItemEntity.isVideo() && (
                            VideoUitls.getChannelCount(mediaItemEntity.path) != Constants.AUDIO_CHANNLE_COUNT
                                    || VideoUitls.getSampleRate(mediaItemEntity.path) != Constants.AUDIO_SAMPLE_RATE
                                    || VideoUitls.getVideoFps(mediaItemEntity.path) <= 0)
                ) {
                    size++
                }
            }
        }
        return size
    }

    /**
     * Saves the draft as a server project. The cached draft JSON from LruSDataManager is used, and
     * SDraftData's default JSON replaces it when it is null or empty. On success the returned id
     * goes to mProjectId and both parameter objects. complete is called from both requestComplete
     * and responseOnError, so the caller continues even when saving fails.
     */
    private fun saveProject(complete: () -> Unit) {
        val sDataJson = LruSDataManager.get(mDraftId).let {
            if (it.isNullOrEmpty()) {
                ""
            } else {
                it
            }
        }.let {
            if (it.isNullOrEmpty()) {
                SDraftData().getDefaultSDataJson()
            } else {
                it
            }
        }
        rxManager?.add(
            DraftService.getInstance().saveProject(
                null,
                mDraftId,
                null,
                null,
                sDataJson,
                mFromScene
            )
                .subscribe(object : BaseResponseSubscriber<String>() {
                    override fun responseOnNext(t: String?) {
                        t?.let {
                            mProjectId = it
                            mVideoPublishParams?.projectId = it
                            mReProduceParams?.projectId = it
                        }
                    }

                    override fun requestComplete() {
                        super.requestComplete()
                        complete.invoke()
                    }

                    override fun responseOnError(message: String?) {
                        super.responseOnError(message)
                        complete.invoke()
                    }
                })
        )
    }

    /**
     * Set by checkDraftPushStatus and invoked by onEvent for status 2 or 3; status 1 leaves it
     * pending.
     */
    private var mCheckDraftPushListener: CheckDraftPushListener? = null

    /**
     * Shows a waiting message, asks the draft service to check this draft's upload status and
     * keeps complete for onEvent. The answer arrives as a DraftUploadStatusEvent, not as a return
     * value.
     */
    private fun checkDraftPushStatus(draftId: String, complete: CheckDraftPushListener) {
        runOnUiThread {
            muxer_progress_text.text = "准备中,请等待..."
        }
        LogUtils.d(TAG, "准备中,请等待...")
        sendDraftToService(
            DispatchDraftHandleMessage(
                HandleType.CHECK_DRAFT_UPLOAD_STATUS,
                ex = ExDraftData().apply {
                    this.draftId = draftId
                }
            )
        )
        mCheckDraftPushListener = complete
    }

    /**
     * Fits the cover into a box of screen width by width / 1.78, keeping the aspect ratio. If the
     * scaled height exceeds the box, the height is capped and the width shrinks; otherwise the
     * width stays full. Example on a 1080 px screen (box 1080x606): a 1080x1920 video gives
     * 340x606, and a 2000x1000 video gives 1080x540.
     */
    private fun setCoverSize(videoWidth: Int, videoHeight: Int) {
        var w = App.get().screenWidth
        var h = (w / 1.78F).toInt()
        val videoWH = videoHeight / ((videoWidth) * 1F)
        if ((videoWH * w).toInt() > h) {
            w = (videoWidth / (videoHeight * 1F) * h).toInt()
        } else {
            h = (videoWH * w).toInt()
        }
        video_edit_cover_image.layoutParams.width = w
        video_edit_cover_image.layoutParams.height = h
    }

    /**
     * Reads the optional background music passed by launchActivityFromCreate; returns null when it
     * is absent.
     */
    private fun getBgMusicBean(): BgMusicBean? {
        if (intent != null && (intent?.getParcelableExtra<BgMusicBean>(Constants.BG_MUSIC_BEAN)) != null) {
            return intent?.getParcelableExtra(Constants.BG_MUSIC_BEAN)
        }
        return null
    }

    /**
     * Receives the answer to the draft status check on the main thread. Status 1 means still
     * preparing and hides the progress text; status 2 (logged as an error) and status 3 both save
     * the project and then run the pending listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(status: DraftUploadStatusEvent) {
        when (status.status) {
            1 -> {
                LogUtils.d(TAG, "正在准备中,请等待...")
                muxer_progress_text.text = "正在准备中,请等待..."
                muxer_progress_text.visibility = View.GONE
            }
            2 -> {
                LogUtils.d(TAG, "出错了...")
                saveProject {
                    mCheckDraftPushListener?.invoke()
                }
            }
            3 -> {
                saveProject {
                    mCheckDraftPushListener?.invoke()
                }
            }
        }

    }


    /**
     * Starts the upload of a finished file and returns at once for an empty path. It records
     * timing, shows the publish controls and reads duration, rotation and size. It builds
     * mLocalVideoItem for the cover chooser and saves a frame as the default cover. Only after
     * that save succeeds does it create and start the VideoUploadInfo.
     */
    private fun prepareUpload(videoPath: String) {
        if (videoPath.isEmpty()) {
            return
        }
        if (needMuxVideo) {
            mVideoPublishParams?.let {
                it.composeCostTime = System.currentTimeMillis() - it.composeStartTime
            }
        }
        mVideoPublishParams?.uploadStartTime = System.currentTimeMillis()
        video_publish_bottom_container.visibility = View.VISIBLE
        if (AppConstants.isCommunity) {
            bizTypeAndObjectTypeReport(BizTypeAndObjectType().apply {
                objectType = "buttonView"
                objectId = "publishButton"
            }, null, "publishPage")
        }
        video_edit_cover_text.visibility = View.VISIBLE
        editCoverViewReport()
        // Two retrievers read the same file: mmr supplies the duration and the cover frame, and
        // mmr3 supplies the rotation and size.
        val mmr = MediaMetadataRetriever()
        mmr.setDataSource(videoPath)
        val duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
        // 需要通过获取视频旋转角度修正宽高
        val mmr3 = MediaMetadataRetriever()
        mmr3.setDataSource(videoPath)
        val rotation = mmr3.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION).toInt()
        // 获取视频宽度
        var width = mmr3.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt()
        // 获取视频高度
        var height = mmr3.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt()
        // Rotated videos report their stored size, so rotations of 90 and 270 swap width and
        // height: a 1920x1080 stream at rotation 90 is treated as 1080x1920.
        if (rotation == 90 || rotation == 270) {
            // 90度变换，宽高互换
            val temp = width
            width = height
            height = temp
        }
        mLocalVideoItem = Item(
            0,
            "video/mp4", 0, width, height,
            duration, ""
        )
        mLocalVideoItem?.uri = Uri.fromFile(File(videoPath))
        // Duration is in milliseconds and getFrameAtTime takes microseconds, so this picks the
        // nearest sync frame at 5% of the video: a 10000 ms clip gives 500000 µs, half a second
        // in.
        val timeUs = duration * 1000 / 10 / 2
        Log.e("saveBitmap", "timeUs = $timeUs")
        val bitmap = mmr.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        bitmap?.let {
            FileUtils.saveBitmap(
                bitmap,
                File(FileUtils.getEditCoverDir(), Utils.getGUID() + ".jpg"),
                object : FileUtils.SaveListener {
                    override fun onSave(saveFilePath: String?) {
                        if (!saveFilePath.isNullOrEmpty()) {
                            // The saved frame replaces the preview only when composing; the other
                            // setups already show a cover.
                            if (needMuxVideo) {
                                setCoverImage(saveFilePath)
                            }
                            // The upload record carries the cover, the corrected size, the project
                            // id and both parameter objects. It becomes mVideoUploadVideoInfo only
                            // after startUploadVideo, and doSendAction needs it to publish.
                            val videoUploadInfo = VideoUploadManager.createVideoUploadInfo(
                                videoPath, duration, mFromScene
                            )
                            videoUploadInfo.apply {
                                videoCoverPath = saveFilePath
                                videoWidth = width
                                videoHeight = height
                                this.projectId = mProjectId
                                this.videoPublishParams = mVideoPublishParams
                                this.reProduceParams = mReProduceParams
                            }

                            VideoUploadManager.startUploadVideo(
                                this@VideoPublishActivity,
                                videoUploadInfo
                            )
                            mVideoUploadVideoInfo = videoUploadInfo
                        }
                    }
                }
            )

        } ?: ToastUtil.showToast("无法获取默认封面，请选择封面")

    }

    /**
     * 隐藏键盘
     */
    private fun hideKeyboard() {
        KeyBoardUtils.closeKeybord(video_edit_title_edit_text, this)
        KeyBoardUtils.closeKeybord(video_edit_info_edit_text, this)
    }

    /**
     * Three cases. While composing, a dialog cancels both muxers and the draft check, reports, and
     * posts CreateVideoMuxerCancelEvent before leaving. For a new upload in progress, a dialog
     * cancels it. Otherwise, including a reopened upload, the screen simply closes.
     */
    override fun onBackPressed() {
        hideKeyboard()
        if (needMuxVideo) {
            CommonTipsDialog(this).apply {
                setTitle("你确定要放弃发布视频吗？")
                setContent("放弃后要重新合成视频")
                setConfirm("确认") {
                    // Set before cancelling, so an onComplete that still arrives is ignored.
                    canceled = true
                    createVideoMuxer?.cancelMuxer()
                    mCardPointMuxer?.cancel()
                    sendDraftToService(
                        DispatchDraftHandleMessage(
                            HandleType.CANCEL_CHECK_DRAFT_UPLOAD_STATUS,
                            ex = ExDraftData().apply {
                                this.draftId = mDraftId
                            }
                        )
                    )
                    bizTypeAndObjectTypeReport(BizTypeAndObjectType().apply {
                        objectType = "muxAction"
                        objectId = "shanyinApp_videoCompose_mux_cancel"
                    })
                    EventBus.getDefault().post(CreateVideoMuxerCancelEvent())
                    super.onBackPressed()
                }
                setCancel("取消") {}
                show()
            }

        } else if (mVideoUploadVideoInfo != null && mUploadReEdit == false) {
            CommonTipsDialog(this).apply {
                setTitle("你确定要放弃视频上传吗？")
                setContent("放弃后将不会保存草稿")
                setConfirm("确认") {
                    VideoUploadManager.cancelUpload(mVideoUploadVideoInfo?.uploadId)
                    super.onBackPressed()
                }
                setCancel("取消") {}
                show()
            }
        } else {
            super.onBackPressed()
        }

    }

    private fun setSaveVideoToAlbumIcon() {
        video_edit_create_save_image?.setImageResource(
            if (mSaveVideoToAlbum) R.mipmap.send_save_album_selected
            else R.mipmap.send_save_album_normal
        )
    }

    /**
     * Public click handler dispatched by view id. The cover area opens the chooser, the draft
     * button closes the creation screens and opens the draft list, and the album icon toggles
     * saving to the album and stores the choice.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.upload_options_player_container -> {
                bizTypeAndObjectTypeReport(BizTypeAndObjectType().apply {
                    objectType = "buttonClick"
                    objectId = "shanyinApp_clickButton_uploadCoverButton"

                }, mapOf("showTips" to CreateGuideHelper.isGuideShow(window.decorView)), "shanyinApp-upload_videoPublish")
                goCoverChoose()
            }
            R.id.save_draft -> {
                // Finishes any editor, upload-options or album activities still in the app's
                // activity list before opening the draft list with the argument 2.
                App.get().activities.forEach {
                    if (it is VideoCreateActivity || it is UploadVideoOptionsActivity || it is MatisseActivity) {
                        it.finish()
                    }
                }
                MediaSelectionSpec.release()
                if (AppConstants.isCommunity) {
                    bizTypeAndObjectTypeReport(BizTypeAndObjectType().apply {
                        objectType = "buttonClick"
                        objectId = "draftButton"
                    }, null, "publishPage")
                } else {
                    bizTypeAndObjectTypeReport(BizTypeAndObjectType().apply {
                        objectType = "videoUploadProcess"
                        objectId = "shanyinApp-saveProjectToDraftBox"
                    }, mVideoUploadVideoInfo?.reProduceParams ?: emptyMap<String, String>())
                }

                MyDraftListActivity.launchActivity(this, 2)
                finish()
            }
            R.id.video_edit_create_save_image -> {
                mSaveVideoToAlbum = !mSaveVideoToAlbum
                SPUtils.getInstance(Constants.SPTAG)
                    .put(Constants.SAVE_VIDEO_TO_PIC, mSaveVideoToAlbum)
                setSaveVideoToAlbumIcon()
            }
        }
    }

    /**
     * Opens the cover chooser after hiding the keyboard; posting to container defers the launch to
     * a later frame. A local Item opens the normal chooser with the current choice. An edited
     * video opens the edit variant with the selected path or, if none, its existing cover path,
     * which becomes empty when null.
     */
    internal fun goCoverChoose() {
        hideKeyboard()
        container.post {
            mLocalVideoItem?.let { item ->
                ChooseCoverActivity.launchActivity(this, item, mSelectedCoverPath)
            }
            mEditVideoBean?.apply {
                var path: String?
                if (mSelectedCoverPath.isEmpty()) {
                    path = mEditVideoBean?.coverImg?.coverImgPath
                } else {
                    path = mSelectedCoverPath
                }
                ChooseCoverActivity.launchActivityFromVideoEdit(
                    this@VideoPublishActivity, this@apply, path?.let { it } ?: ""
                )
            }
        }
    }

    /**
     * Publishes. With an upload record: community builds require a non-blank title and a topic;
     * then title, description, topic and any chosen cover go into the record, it is submitted and
     * the app returns to its main screen. With only an edited video: a newly chosen local cover is
     * uploaded before the update; otherwise the update is sent at once with the chosen or existing
     * cover path.
     */
    private fun doSendAction() {
        mVideoUploadVideoInfo?.apply {
            if (AppConstants.isCommunity) {
                hideKeyboard()
                //社区，判断标题为空，判断话题
                if (video_edit_title_edit_text.text.toString().isBlank()) {
                    ToastUtil.showToast("请输入标题")
                    // This return leaves doSendAction itself, because apply's lambda is inlined.
                    return
                }
                if (topic_choose_view.selectedTopic == null) {
                    ToastUtil.showToast("请选择话题")
                    return
                }
            }

            mVideoUploadVideoInfo?.topicInfo = topic_choose_view.selectedTopic


            bizTypeAndObjectTypeReport("shanyinApp-upload_videoPublish", BizTypeAndObjectType().apply {
                objectType = "buttonClick"
                objectId = "shanyinApp-videoPublishButton"
            })
            this.videoTitle = video_edit_title_edit_text.text.toString()
            this.videoInfo = video_edit_info_edit_text.text.toString()
            if (mSelectedCoverPath.isNotEmpty()) {
                this.videoCoverPath = mSelectedCoverPath
            }
            VideoUploadManager.submitSendVideo(this, mUploadReEdit)
            if (AppConstants.isCommunity) {
                bizTypeAndObjectTypeReport(BizTypeAndObjectType().apply {
                    objectType = "buttonClick"
                    objectId = "publishButton"
                }, null, "publishPage")
            } else {
                bizTypeAndObjectTypeReport(BizTypeAndObjectType().apply {
                    objectType = "buttonClick"
                    objectId = "shanyinApp_videoCompose_videoPublish"
                }, ReportExtParams(projectId = this.projectId))
            }

            if (AppConstants.isCommunity) {
                // Opens the main screen in a new task with a backTab extra: 5 for the community
                // main screen, 3 plus backMainActivity for the regular one.
                val intent = Intent(this@VideoPublishActivity, CommunityMainActivity::class.java)
                intent.putExtra("backTab", 5)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            } else {
                val intent = Intent(this@VideoPublishActivity, MainActivity::class.java)
                intent.putExtra("backMainActivity", true)
                intent.putExtra("backTab", 3)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }

            MediaSelectionSpec.release()
            MediaMaterialDownloader.release()
        } ?: mEditVideoBean?.apply {
            if (mSelectedCoverPath.isNotEmpty() && File(mSelectedCoverPath).exists()) {
                // Tells uploadEditCover's callback to update and finish. An upload already in
                // flight is not restarted, so a second tap waits for it.
                mCoverUploadCompleteToFinish = true
                showLoadingDialog(true)
                if (mCoverUploadOSSAsyncTask == null) {
                    uploadEditCover(mSelectedCoverPath)
                }
            } else {
                val coverPath: String? = if (mSelectedCoverPath.isEmpty()) {
                    mEditVideoBean?.coverImg?.coverImgPath
                } else {
                    mSelectedCoverPath
                }
                VideoUploadManager.doUpdateVideo(
                    id, realWidth, realHeight,
                    video_edit_title_edit_text.text.toString(),
                    coverPath,
                    video_edit_info_edit_text.text.toString(), viewStatus,
                    topic_choose_view.selectedTopic?.id, this
                )
                finish()
            }
        }
    }

    /**
     * Non-null while a cover upload is in flight; cleared in its completion callback on the UI
     * thread.
     */
    internal var mCoverUploadOSSAsyncTask: OSSAsyncTask<PutObjectResult>? = null
    /**
     * Set by doSendAction when publish is pressed with a local cover; the upload callback reads it
     * and clears it.
     */
    internal var mCoverUploadCompleteToFinish = false

    /**
     * Makes the field focusable only on click and opens the keyboard if it is not already showing.
     */
    private fun handleEditViewFocusable(edit: EditText) {
        edit.setOnClickListener {
            edit.setFocusable(true)
            edit.setFocusableInTouchMode(true)
            edit.requestFocus()
            if (!KeyBoardUtils.isShowKeyboard(this, edit)) {
                KeyBoardUtils.showKeyboard(this)
            }
        }
    }

    /**
     * 设置输入字数显示
     */
    private fun setCurrentInputLengthText(edit: EditText, textView: TextView, maxLength: Int) {
        // Renders count/max, e.g. 30/30, drawing the count in the highlight color at the limit and
        // in the normal color below it.
        textView.text = Html.fromHtml(
            "<font color='${
                if (edit.text.length == maxLength) "#EE0051" else "#3A3A3A"
            }'>${edit.text.length}</font>/${maxLength}"
        )

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Only successful results matter. A cover chooser result stores the picked path for
     * doSendAction and shows it as the preview; an empty path leaves the current preview in place.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == ChooseCoverActivity.COVER_CHOOSE_REQUEST_CODE && data != null) {
            mSelectedCoverPath = data.getStringExtra("selectedCoverPath") ?: ""
            if (mSelectedCoverPath.isNotEmpty()) {
                Glide.with(this)
                    .load(mSelectedCoverPath)
                    .into(video_edit_cover_image)
            }
        }
    }

    /**
     * Fetches an STS token, then uploads the cover through VideoUploadManager and keeps the
     * returned task. On completion, back on the UI thread, the task is cleared. If publish was
     * already pressed, the video is updated with the uploaded URL and the screen finishes. A null
     * token ends the chain without uploading.
     */
    private fun uploadEditCover(coverPath: String) {
        mEditVideoBean?.let { videoBean ->
            rxManager?.add(
                RequestService.getInstance().getStsToken(1, 1)
                    .subscribe(object : BaseResponseSubscriber<OssStsToken>() {
                        override fun responseOnNext(t: OssStsToken?) {
                            if (t == null) {
                                return
                            }
                            // Upload the new cover, then update the video once it is done
                            mCoverUploadOSSAsyncTask = VideoUploadManager.uploadCoverImage(t, coverPath) { coverUrl ->
                                runOnUiThread {
                                    mCoverUploadOSSAsyncTask = null
                                    if (mCoverUploadCompleteToFinish) {
                                        mCoverUploadCompleteToFinish = false
                                        VideoUploadManager.doUpdateVideo(
                                            videoBean.id, videoBean.realWidth, videoBean.realHeight,
                                            video_edit_title_edit_text.text.toString(),
                                            coverUrl,
                                            video_edit_info_edit_text.text.toString(), videoBean.viewStatus,
                                            topic_choose_view.selectedTopic?.id, videoBean
                                        )
                                        finish()
                                    }
                                }
                            }
                        }
                    })
            )
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Reports the cover button impression again each time the user comes back, for example from
     * the cover chooser.
     */
    override fun onNotFirstResume() {
        super.onNotFirstResume()
        editCoverViewReport()
    }


//--- CardPointMuxerCallback ----


    override fun onError(error: String?) {
        // Card-point errors only show the message; the progress views stay as they are.
        runOnUiThread {
            ToastUtil.showToast(error)
        }
    }

    /**
     * Maps card-point progress onto a percentage with 90 as the full value, so 45 shows 50%. The
     * text is capped at 99 even when progress passes 90.
     */
    override fun onProgress(progress: Int) {
        runOnUiThread {
            val pValue = 90
            val p = ((progress.toFloat() / pValue) * 100).toInt()
            muxer_progress_bar.progress = p
            muxer_progress_text.text = "${Math.min(p, 99)}%"
        }
    }

    /**
     * Sends the draft status check for the card-point draft, then runs the shared completion path,
     * which sends the check again through checkDraftPushStatus.
     */
    override fun onComplete(outputPath: String) {
        sendDraftToService(
            DispatchDraftHandleMessage(
                HandleType.CHECK_DRAFT_UPLOAD_STATUS,
                ex = ExDraftData().apply {
                    this.draftId = mDraftId
                }
            )
        )
        doMuxerComplete(outputPath)
    }
}
