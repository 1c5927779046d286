/*
 * Drives the part-based video editor, which has a preview state (mPageState 0) and an edit state
 * (1) that shows a text, media or voice panel. A DRAFT_ID extra starts a draft download through
 * the draft service. The DraftPreviewData event then fills parts, music and canvas, and
 * recoverSentence rebuilds text voices one part after another. Media changes arrive through
 * MediaSelectionSpec and MediaMaterialDownloader, other updates arrive through EventBus, and most
 * edits end with uploadDraftInfo. goVideoMuxer checks every part and hands them, with the canvas
 * info and music, to the publish screen.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.ChangeTransform
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.lxj.xpopup.XPopup
import com.cytelix.core.gles.drawer.CreateGlobalInfo
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.common.NetworkUtil
import com.cytelix.module.common.PrefUtils
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.manage.StartActivityForResultManager
import com.cytelix.piaoquanvideoplus.activity.upload.VideoPublishActivity
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Item
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.CreateVideoMuxerCancelEvent
import com.cytelix.piaoquanvideoplus.common.MediaSearchInputVisibleEvent
import com.cytelix.piaoquanvideoplus.common.NetDispatchModule
import com.cytelix.piaoquanvideoplus.common.SelectedMediaUpdateEvent
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.imageloader.GlideCircleTransform
import com.cytelix.piaoquanvideoplus.util.KeyBoardUtils
import com.cytelix.piaoquanvideoplus.util.SoftKeyBoardListener
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.TraceLog
import com.cytelix.piaoquanvideoplus.util.adapter.OnItemDragListenerAdapter
import com.cytelix.piaoquanvideoplus.util.dp
import com.cytelix.core.gles.drawer.CanvasTypeEnum
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.adapter.CreateMediaSelectedAdapter
import com.cytelix.piaoquanvideoplus.videocreate.bean.BgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.bean.MaterialMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.bean.ReProduceParams
import com.cytelix.piaoquanvideoplus.videocreate.bean.ReportExtParams
import com.cytelix.piaoquanvideoplus.videocreate.bean.VideoPublishParams
import com.cytelix.piaoquanvideoplus.videocreate.draft.DownloadType
import com.cytelix.piaoquanvideoplus.videocreate.draft.DraftPreviewData
import com.cytelix.piaoquanvideoplus.videocreate.draft.ExDraftData
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.sendDraftToService
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.sendExDraftData
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.uploadDraftInfo
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaMaterialDownloader
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaPreViewPlayer
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaSelectionSpec
import com.cytelix.piaoquanvideoplus.videocreate.muxer.ffmpeg.FFmpegMergeAudio
import com.cytelix.piaoquanvideoplus.videocreate.record.AudioComponentManager
import com.cytelix.piaoquanvideoplus.videocreate.service.DispatchDraftHandleMessage
import com.cytelix.piaoquanvideoplus.videocreate.service.DraftHandleService
import com.cytelix.piaoquanvideoplus.videocreate.service.DraftHandleService.HandleType
import com.cytelix.piaoquanvideoplus.videocreate.service.UploadEvent
import com.cytelix.piaoquanvideoplus.videocreate.util.CreateUtil
import com.cytelix.piaoquanvideoplus.videocreate.view.PartSettingWindow
import com.cytelix.piaoquanvideoplus.videocreate.view.PreViewAllWindow
import com.cytelix.piaoquanvideoplus.videocreate.view.VideoCreateInputView
import com.cytelix.piaoquanvideoplus.videocreate.view.VideoCreateNetMaterialView
import com.cytelix.piaoquanvideoplus.videocreate.view.VideoCreatePartView
import com.cytelix.piaoquanvideoplus.videocreate.view.VoicePlayerView
import com.cytelix.piaoquanvideoplus.videocreate.view.bubble.CreateGuideHelper
import com.cytelix.piaoquanvideoplus.videocreate.view.progress.HorizontalProgressBarWindow
import com.cytelix.piaoquanvideoplus.videocreate.voice.VoiceGenerator
import com.cytelix.piaoquanvideoplus.view.CommonTipsDialog
import com.cytelix.piaoquanvideoplus.view.MessageTipsDialog
import com.cytelix.piaoquanvideoplus.view.popwindow.CanvasTypeWindow
import com.cytelix.piaoquanvideoplus.view.popwindow.CenterTipsWindow
import com.cytelix.piaoquanvideoplus.view.popwindow.LruNetResource
import com.cytelix.piaoquanvideoplus.view.popwindow.MediaDragSwipeWindow
import com.cytelix.piaoquanvideoplus.view.popwindow.NetResourceTipsWindow
import kotlinx.android.synthetic.main.activity_part_input.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import kotlin.concurrent.thread

/**
 * Page states and panel codes; the code below passes the literal values 0 and 1 for states and -1
 * to 2 for panels instead of these names.
 */
const val STATE_EXPANDED = 0
const val STATE_COLLAPSED = 1
const val COLLAPSED_BY_NONE = -1
const val COLLAPSED_BY_INPUT = 0
const val COLLAPSED_BY_VOICE = 1
const val COLLAPSED_BY_MEDIA = 2

/**
 * The activity is the listener for part-list, preview-player, input-view and recorder callbacks,
 * and also for media selection, downloads, network changes and the canvas picker, so most UI state
 * flows back through these overrides.
 */
class VideoCreateActivity : BaseActivity(), MediaSelectionSpec.MediaSelectChangeListener,
    VideoCreatePartView.VideoCreatePartListener, MediaMaterialDownloader.DownloadTaskListener,
    MediaPreViewPlayer.MediaPreViewPlayerListener, NetDispatchModule.OnNetListener,
    VideoCreateInputView.VideoCreateInputListener, AudioComponentManager.RecordVoiceProcessListener,
    CanvasTypeWindow.CanvasTypeSelectListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_part_input
    }

    override fun keepScreenOn(): Boolean {
        return true
    }

    /**
     * Adapter over the current part's media list; onItemSelected rebinds it each time another part
     * becomes current.
     */
    lateinit var mCreateMediaSelectedAdapter: CreateMediaSelectedAdapter
    /**
     * 0 is the initial preview state and 1 the edit state; many handlers only auto-preview in
     * state 0.
     */
    var mPageState = 0
    /**
     * Null means no background music; goVideoMuxer uses null to decide whether to show the
     * add-music guide first.
     */
    var mBgMusicBean: BgMusicBean? = null
    private var mReProduceParams: ReProduceParams? = null
    private var mVideoPublishParams: VideoPublishParams? = null
    /**
     * dispatchTouchEvent recomputes this from the recorder on every touch, so a value set through
     * setDisableAllClick lasts only until the next event.
     */
    private var disableAllClick = false

    /**
     * Empty until a DRAFT_ID extra or a LOAD_DEFAULT_DRAFT event sets it; when offline,
     * onBackPressed treats empty as a draft that will not be saved.
     */
    private var mDraftId = ""
    /**
     * Canvas type, output size and ratio. A draft's info replaces it as is when its canvas type is
     * 1; for any other type setCanvasType recomputes it.
     */
    var mCreateGlobalInfo = CreateGlobalInfo()

    override fun onCreate(savedInstanceState: Bundle?) {
        // When the activity is recreated from saved state, the shared selection spec is released
        // before super.onCreate runs, and initSelectMediaList registers this activity on it again
        // below.
        if (savedInstanceState != null) {
            MediaSelectionSpec.release()
        }
        super.onCreate(savedInstanceState)

        // Unregistered in onDestroy, not in onPause, so events keep arriving while another screen
        // is on top.
        EventBus.getDefault().register(this)
        mReProduceParams = intent.getParcelableExtra("reProduceParams")
        mVideoPublishParams = intent.getParcelableExtra("videoPublishParams")
        // Lets the downloader consult isRemove and report onDownloadEvent; onBackPressed releases
        // the downloader through release().
        MediaMaterialDownloader.registerObserver(this)
        // Must run before anything touches mCreateMediaSelectedAdapter, which is lateinit and is
        // created here.
        initSelectMediaList()
        video_create_voice_view.setPageInstance(this)
        video_create_media_view.setPageInstance(this)
        video_create_part_view.also {
            it.setVideoCreatePartListener(this)
        }

        media_preview_player.also {
            it.setMediaPreViewPlayerListener(this)
            it.setZOrderOnTop(false)
            // The preview is bounded to the screen width and 216 dp in height.
            it.maxWidth = App.get().getScreenWidth()
            it.maxHeight = 216.dp
        }

        // During onCreate the current part may still be the placeholder that getCurrentPart
        // returns when none is selected.
        video_create_input_view.also {
            it.setVideoCreateInputListener(this)
            it.setCurrentCreatePart(getCurrentPart())
        }

        voice_player_view.also {
            it.setVoicePlayerListener(object : VoicePlayerView.VoicePlayerListener {
                // Deleting a voice resets the current part to voiceSource 0 with default
                // synthesizer config. It refreshes the cover, media list and part display, saves
                // the draft, previews in state 0 and finally forces a new sentence voice, which
                // onSentence only builds when subtitleSource is 0.
                override fun onVoiceDeleted() {
                    val currentPart = getCurrentPart()
                    currentPart.sentenceVoiceCompleted = false
                    // For voiceSource 2 the merged recording is dropped and the subtitle source
                    // returns to 0. When recordVoiceStatus is 4 both texts are cleared; otherwise
                    // the part's text is kept as plain text.
                    if (currentPart.voiceSource == 2) {
                        //如果是录音重新录的 需要移除文字
                        currentPart.recordMergedVoice = null
                        currentPart.subtitleSource = 0
                        if (currentPart.recordVoiceStatus != 4) {
                            currentPart.originalText =
                                CreateUtil.translateText2PlainText(currentPart)
                        } else {
                            currentPart.lastSentenceText = ""
                            currentPart.originalText = ""
                        }
                        video_create_voice_view.getVoiceRecordView().cancel(currentPart)
                        video_create_input_view.setCurrentCreatePart(currentPart)
                    }
                    currentPart.resetSynthesizerConfig()
                    currentPart.voiceSource = 0
                    video_create_part_view.updatePartCover(currentPart)
                    mCreateMediaSelectedAdapter.notifyDataSetChanged()
                    updatePartDisplay(currentPart)

                    uploadDraftInfo()
                    if (mPageState == 0) {
                        previewCurrentPart()
                    }
                    // Forced, so the voice is rebuilt even when the text equals the last
                    // synthesized text.
                    onSentence(currentPart, true) {

                    }
                }

                override fun onVoicePlay() {
                    media_preview_player.stop()
                    video_create_voice_view.getVoiceSynthesizerView().stopVoicePreView()
                }
            })
        }
        // Posted to the decor view's queue so the item is handled after onCreate has finished
        // setting up the views.
        intent.getParcelableExtra<Item>("uploadVideoItem")?.let {
            window.decorView.post(UploadVideoItemRunnable(this, it))
        }

        // Draft recovery sends its download request first; initUIHandle may then open a panel, and
        // the keyboard listener is installed last.
        recoverDraftData()
        initUIHandle()
        // Starts true so that a keyboard hide counts as a back press until a panel click clears
        // the flag.
        isCloseKeyborad=true
        keyboardListener()
        updateCreateGlobalTipTxt()
        video_create_media_view.findViewById<VideoCreateNetMaterialView>(R.id.net_material_view)?.setNetSourceSearchListener(CreateMaterialSearchListener(this))
    }

    /**
     * While true, a keyboard hide is treated as a back press. Panel clicks set it false first so
     * the hide they cause does not drop the edit state. onBackPressed sets it false, and a
     * keyboard show sets it true again.
     */
    var isCloseKeyborad=true
    private fun keyboardListener(){
        SoftKeyBoardListener.setListener(this, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {
                isCloseKeyborad=true
            }
            override fun keyBoardHide(height: Int) {
                LogUtils.d(TAG, "SoftKeyBoardListener $isCloseKeyborad")
                if(isCloseKeyborad){
                    onBackPressed()
                }

            }
        })
    }

    /**
     * Acts on OPEN_TYPE. Text-to-image and subtitle actions run after 500 ms, media and voice open
     * by clicking their buttons, and music opens the picker; 0, -1 and other values do nothing.
     */
    private fun initUIHandle() {
        when (intent.getIntExtra(OPEN_TYPE, -1)) {
            IMAGE_TXT_2VIDEO -> video_create_input_view.postDelayed({
                video_create_input_view.onText2ImageAction()
            }, 500)

            // Clicking the button runs the same path as a user tap in onClick, including the
            // switch to state 1 with the media panel.
            E_ALBUMS, MUXER, OPEN_TYPE_ADD_VIDEO -> video_create_add_media.callOnClick()

            OPEN_TYPE_ADD_MUSIC -> openChooseMusicUI()

            OPEN_TYPE_ADD_SUBTITLE -> video_create_input_view.postDelayed({
                video_create_input_view.onAdSubtitleAction()
            }, 500)

            OPEN_TYPE_ADD_VOICE -> video_create_add_voice.callOnClick()
        }
    }

    /**
     * Applies a downloaded draft only when its id matches this screen's draft.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiverDraftPreviewData(data: DraftPreviewData) {
        if (getDraftId() != data.draftId) {
            return
        }
        // With auto push the progress window stays up until recoverSentence reaches the end and
        // starts the muxer.
        if (!isAutoPush()) {
            HorizontalProgressBarWindow.dismiss()
        }
        // With music present, the cover is loaded without downloading again and the service is
        // told the default music. The label shows the name, or the add-music text when the name is
        // null or empty.
        data.bgmInfo?.let {
            mBgMusicBean = it
            initBgmData(false)
            sendExDraftData(ExDraftData(HandleType.LOAD_DEFAULT_BGM, mBgMusicBean))
            updateBgmTip(
                if (mBgMusicBean?.musicName.isNullOrEmpty()) "添加音乐" else {
                    mBgMusicBean?.musicName
                        ?: ""
                }
            )
        }
        // The part view gets the list first. The parts are then renumbered 0..n-1 and unselected,
        // the first part becomes current with its media and voice UI loaded, and voices are
        // rebuilt starting at index 0.
        data.createParts?.let {
            if (it.isNotEmpty()) {
                video_create_part_view.setDraftParts(it.toMutableList())
                val createPart = it[0]
                video_create_input_view.setCurrentCreatePart(createPart)
                it.forEachIndexed { index, p ->
                    p.partId = index
                    p.selected = false
                }
                video_create_part_view.setCurrentPart(createPart, false)
                onItemSelected(createPart)
                recoverSentence(it, 0, data.type)
            }
        }

        // Type 1 keeps the stored output size and ratio as saved; any other type is recomputed
        // from the media of the current parts.
        data.createGlobalInfo?.let {
            if (it.canvasType == 1) {
                mCreateGlobalInfo = it
                media_preview_player.setWidthHeightRatio(mCreateGlobalInfo)
                sendExDraftData(ExDraftData(HandleType.UPDATE_GLOBAL_INFO, createGlobalInfo = mCreateGlobalInfo))
            } else {
                setCanvasType(it.canvasType)
            }

        }

        // Runs even when the draft had no global info; it refreshes the canvas label and asks the
        // preview for the current part's first frame.
        updateCreateGlobalTipTxt(mCreateGlobalInfo.canvasType)
        fakePlay2ShowFirstFrame()
    }

    /**
     * Walks the parts by index through callbacks: part i rebuilds its voice, and onSentence's
     * completion continues with i+1. Parts with subtitleSource other than 0, or with a completed
     * voice, are skipped, and an exception also moves on. Past the end, a DOWNLOAD_SUCCEED type
     * saves the draft and auto push starts the muxer. Example: for 3 parts where part 1 is
     * complete, parts 0 and 2 are rebuilt in that order.
     */
    fun recoverSentence(createParts: List<CreatePart>, index: Int, type: DownloadType?) {
        if (index >= createParts.size) {
            LogUtils.d(TAG, "退出断句 type = $type")
            if (type == DownloadType.DOWNLOAD_SUCCEED) {
                uploadDraftInfo()
            }
            if (isAutoPush()) {
                HorizontalProgressBarWindow.dismiss()
                goVideoMuxer()
            }
            return
        }
        runCatching {
            val part = createParts[index]
            if (part.subtitleSource == 0 && !part.sentenceVoiceCompleted) {
                onSentence(part, true) {
                    recoverSentence(createParts, index + 1, type)
                }
            } else {
                recoverSentence(createParts, index + 1, type)
            }
        }.onFailure {
            recoverSentence(createParts, index + 1, type)
        }
    }

    fun getDraftId(): String {
        return mDraftId
    }

    /**
     * Runs only when launched with DRAFT_ID. It keeps the id, tells the draft service to load it
     * with the current music, queues a download with version and title, and shows a progress
     * window keyed by the id.
     */
    private fun recoverDraftData() {
        intent.getStringExtra(DRAFT_ID)?.let {
            LogUtils.d(TAG, "草稿 data:$it")
            mDraftId = it
            sendExDraftData(ExDraftData(HandleType.LOAD_DEFAULT_DRAFT, mBgMusicBean, draftId = it, versionCode = intent.getIntExtra(VERSION_CODE, 0),
                title = intent.getStringExtra(DRAFT_TITLE)))
            sendDraftToService(DispatchDraftHandleMessage(HandleType.DOWNLOAD,
                ex = ExDraftData(draftId = it, versionCode = intent.getIntExtra(VERSION_CODE, 0),
                    title = intent.getStringExtra(DRAFT_TITLE))))
            HorizontalProgressBarWindow.show(this, it)
        }
    }

    /**
     * Plain String.substring; it throws when an index is out of range or start is past stop.
     */
    fun substring(txt: String, startIndex: Int, stopIndex: Int): String {
        return txt.substring(startIndex = startIndex, endIndex = stopIndex)
    }

    /**
     * Set when the drag tip is earned while the activity is not resumed; onResume shows the tip
     * once and clears the flag.
     */
    var mShowSwipeDragTips = false

    override fun onResume() {
        super.onResume()
        // Only warns with a toast when offline; editing is not blocked.
        checkNet()
        if (mShowSwipeDragTips) {
            mShowSwipeDragTips = false
            MediaDragSwipeWindow.show(this, video_create_add_media)
        }
        // Sent on every resume, including returns from the music picker and other screens.
        bizTypeAndObjectTypeReport("shanyinApp-videoCompose_edit",
            BizTypeAndObjectType("shanyinApp_viewButton_addMusic", "buttonView"))
    }

    private fun checkNet() {
        if (!NetworkUtil.isConnected(this)) {
            ToastUtil.showToast("没有网络连接")
        }
    }

    /**
     * Clears the music both in memory and in the draft, and restores the default cover and label.
     */
    private fun deleteBgMusic() {
        mBgMusicBean = null
        iv_cover.setImageResource(R.mipmap.icon_music_choose)
        sendExDraftData(ExDraftData(DraftHandleService.HandleType.UPDATE_BGM))
        updateBgmTip("添加音乐")
    }

    fun updateBgmTip(txt: String) {
        tv_bgm.text = txt
    }

    private fun findBgMusic(): Boolean {
        return mBgMusicBean != null
    }

    companion object {
        const val TAG = "VideoCreateActivity"

        const val DRAFT_ID = "DRAFT_ID"
        const val VERSION_CODE = "VERSION_CODE"
        const val IS_AUTO_PUSH = "AUTO_PUSH"
        const val DRAFT_TITLE = "DRAFT_TITLE"
        const val OPEN_TYPE = "OPEN_TYPE"
        const val ANIMATION_DURATION = 500L

        /**
         * 打开后自动触发文字配图
         */
        const val IMAGE_TXT_2VIDEO = 1

        /**
         * 打开后自动进入添加素材
         */
        const val E_ALBUMS = 2

        /**
         * 打开后自动进入添加素材
         */
        const val MUXER = 3

        /**
         * 打开后自动弹出添加音乐
         */
        const val OPEN_TYPE_ADD_MUSIC = 4

        /**
         * 打开后自动弹出补充字幕
         */
        const val OPEN_TYPE_ADD_SUBTITLE = 5

        /**
         * 自动弹出添加录音
         */
        const val OPEN_TYPE_ADD_VOICE = 6

        /**
         * 点击添加视频
         */
        const val OPEN_TYPE_ADD_VIDEO = 7

        const val PART_MAX_TEXT_LENGTH = 1500
        /**
         * Opens the editor for an existing draft. The optional params are added only when
         * non-null, and a null context starts nothing.
         */
        fun launchActivity(context: Context?,
                           draftId: String,
                           dataVersionCode: Int,
                           autoPuah: Boolean,
                           title: String,
                           reProduceParams: ReProduceParams? = null,
                           videoPublishParams: VideoPublishParams? = null,
                           openType: Int = 0) {
            val intent = Intent(context, VideoCreateActivity::class.java)
            intent.putExtra(DRAFT_ID, draftId)
            intent.putExtra(VERSION_CODE, dataVersionCode)
            intent.putExtra(IS_AUTO_PUSH, autoPuah)
            intent.putExtra(DRAFT_TITLE, title)
            intent.putExtra(OPEN_TYPE, openType)
            reProduceParams?.let {
                intent.putExtra("reProduceParams", it)
            }
            videoPublishParams?.let {
                intent.putExtra("videoPublishParams", it)
            }
            context?.startActivity(intent)
        }

        /**
         * @param videoItem 已存在草稿或空重新指定单视频
         */
        fun launchActivityFromUpload(context: Context,
                                     videoPublishParams: VideoPublishParams,
                                     videoItem: Item? = null,
                                     draftId: String? = null,
                                     title: String? = null,
                                     openType: Int = 0) {
            // The title is added only together with a draft id. Without an id the screen opens
            // with no draft, and recoverDraftData does nothing.
            val intent = Intent(context, VideoCreateActivity::class.java)
            intent.putExtra(OPEN_TYPE, openType)
            draftId?.let {
                intent.putExtra(DRAFT_ID, draftId)
                intent.putExtra(DRAFT_TITLE, title)
            }
            intent.putExtra("videoPublishParams", videoPublishParams)
            videoItem?.let {
                intent.putExtra("uploadVideoItem", videoItem)
            }
            context.startActivity(intent)
        }

        /**
         * Opens a blank editor with only an open type and optional publish params, so no draft is
         * downloaded.
         */
        fun launchActivity(context: Context?, type: Int, videoPublishParams: VideoPublishParams? = null) {
            val intent = Intent(context, VideoCreateActivity::class.java)
            intent.putExtra(OPEN_TYPE, type)
            videoPublishParams?.let {
                intent.putExtra("videoPublishParams", it)
            }
            context?.startActivity(intent)
        }
    }

    /**
     * Set by launchActivity. When true, receiverDraftPreviewData leaves the progress window open
     * and recoverSentence goes straight to goVideoMuxer.
     */
    private fun isAutoPush(): Boolean {
        return intent.getBooleanExtra(IS_AUTO_PUSH, false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadEvent(event: UploadEvent) {
        LogUtils.d(TAG, "剩余未完成的:" + event + "  " + getDraftId())
        if ("生产环境" == "生产环境"
                && event.type == DraftHandleService.UploadType.ERROR) {
            return
        }
        // Tips show for this draft's events and also for every NOT_NET_SAVE_ERROR event, whatever
        // its draft id.
        if (event.draftId == mDraftId || event.type == DraftHandleService.UploadType.NOT_NET_SAVE_ERROR) {
            tv_upload_tips.onTips(event)
        }
    }

    /**
     * Only LOAD_DEFAULT_DRAFT events carry a draft id to adopt; events of any other type are
     * ignored here.
     */
    @Subscribe
    fun onLoadEvent(event: ExDraftData) {
        when (event.type) {
            HandleType.LOAD_DEFAULT_DRAFT -> {
                event.draftId?.let {
                    mDraftId = it
                }
            }
            else -> {

            }
        }
    }

    /**
     * A cancelled mux resets editStartTime in the publish params to the current time.
     */
    @Subscribe
    fun onCreateVideoMuxerCancelEvent(createVideoMuxerCancelEvent: CreateVideoMuxerCancelEvent) {
        mVideoPublishParams?.editStartTime = System.currentTimeMillis()
    }

    /**
     * Any connected network type asks the draft service to upload with the current music; other
     * statuses do nothing.
     */
    override fun onChange(isNet: NetDispatchModule.NetStatus) {
        when (isNet) {
            NetDispatchModule.NetStatus.NETWORK_2G,
            NetDispatchModule.NetStatus.NETWORK_3G,
            NetDispatchModule.NetStatus.NETWORK_4G,
            NetDispatchModule.NetStatus.NETWORK_WIFI -> {
                sendExDraftData(ExDraftData(HandleType.UPLOAD, mBgMusicBean))
            }
            else -> {
            }
        }
    }

    /**
     * button_next goes to the muxer in state 0 and acts as back in state 1. The add buttons clear
     * the keyboard-back flag and enter state 1 with the media panel (2) or the voice panel (1).
     */
    fun onClick(view: View) {
        when (view.id) {
            com.bytesflow.musicvideoplus.duoshan.R.id.button_close -> {
                onBackPressed()
            }
            com.bytesflow.musicvideoplus.duoshan.R.id.button_next -> {
                if (mPageState == 0) {
                    goVideoMuxer()
                    bizTypeAndObjectTypeReport(BizTypeAndObjectType("shanyinApp_videoCompose_videoCompositeButton", "buttonClick"),
                        mReProduceParams ?: emptyMap<String, Any>(), "shanyinApp-videoCompose_edit")
                } else {
                    onBackPressed()
                }
            }
            com.bytesflow.musicvideoplus.duoshan.R.id.button_preview_all -> {
                bizTypeAndObjectTypeReport(BizTypeAndObjectType("shanyinApp_videoCompose_overviewButton", "buttonClick"), ReportExtParams(mDraftId))
                previewAll()
            }
            com.bytesflow.musicvideoplus.duoshan.R.id.video_create_add_music -> {
                openChooseMusicUI()
                bizTypeAndObjectTypeReport(BizTypeAndObjectType("shanyinApp_clickButton_addMusic", "buttonClick"),
                    mapOf("showTips" to CreateGuideHelper.isGuideShow(window.decorView)), "shanyinApp-videoCompose_edit")
            }
            com.bytesflow.musicvideoplus.duoshan.R.id.part_bar_view -> {
                isCloseKeyborad=false
                startPageAnimation(0)
            }
            com.bytesflow.musicvideoplus.duoshan.R.id.video_create_add_media -> {
                isCloseKeyborad=false
                startPageAnimation(1, 2)
                // Opening the media panel pauses any recording in progress.
                video_create_voice_view?.getVoiceRecordView()?.onPuase()
            }
            com.bytesflow.musicvideoplus.duoshan.R.id.video_create_add_voice -> {
                isCloseKeyborad=false
                startPageAnimation(1, 1)
                // Opening the voice panel loads the current part into the recorder.
                video_create_voice_view?.getVoiceRecordView()?.initRecordData(getCurrentPart())
            }
            com.bytesflow.musicvideoplus.duoshan.R.id.video_create_change_canvas -> {

                // The canvas picker opens at its button, moved down by the button height plus 60
                // and right by 100; a choice comes back through onCanvasTypeSelect.
                XPopup.Builder(this).hasShadowBg(false).atView(video_create_change_canvas)
                    .offsetY(video_create_change_canvas.height + 60)
                    .offsetX(100)
                    .asCustom(CanvasTypeWindow(this, mCreateGlobalInfo.canvasType, this))
                    .show()
            }
        }
    }

    private fun openChooseMusicUI() {
        val intent = Intent(this, VideoChooseMusicActivity::class.java)
        mBgMusicBean?.let {
            intent.putExtra(Constants.BG_MUSIC_BEAN, it)
        }
        // overridePendingTransition below follows the launch so it applies to this transition. The
        // chosen music replaces the current one only on RESULT_BG_MUSIC_UI (what the music list sets) with a bean.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        StartActivityForResultManager(this).startActivityForResult(intent, OpenChooseMusicResultListener(this))

        overridePendingTransition(R.anim.push_bottom_in, R.anim.stay)
    }


    @Subscribe
    fun removeBgMusic(removeBg: RemoveBgMusic) {
        deleteBgMusic()
    }

    data class RemoveBgMusic(var del: Boolean)

    /**
     * With isDownloaderBgm true, the music file is downloaded and the draft service is updated.
     * With false only the cover is refreshed, as for a recovered draft. A null or empty cover URL
     * shows the default icon, and no music does nothing.
     */
    internal fun initBgmData(isDownloaderBgm: Boolean) {
        mBgMusicBean?.let {
            if (it.coverUrl.isNullOrEmpty()) {
                iv_cover.setImageResource(R.mipmap.icon_music_choose)
            } else {
                //下载背景音乐到本地
                if (isDownloaderBgm) {
                    it.downloadbgm(it)
                }
                Glide.with(this)
                    .load(it.coverUrl)
                    .centerCrop()
                    .placeholder(R.mipmap.icon_music_choose)
                    .bitmapTransform(GlideCircleTransform(this))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(iv_cover)
            }
            if (isDownloaderBgm) {
                sendExDraftData(ExDraftData(HandleType.UPDATE_BGM, mBgMusicBean))
            }
        }
    }

    /**
     * Switches goVideoMuxer to a local FFmpeg audio-merge run instead of publishing.
     */
    private var isDebug = false

    fun isDebug(): Boolean {
        return isDebug
    }

    fun setDebug(debug: Boolean) {
        isDebug = debug
    }

    /**
     * When true, onNotFirstResume only restores the first frame and onRestart forwards to the
     * preview-all window.
     */
    var isShowWindow = false

    /**
     * With content present and all checks passing, a first attempt with no music shows a guide
     * bubble on the music button instead of proceeding; tapping it stores the tip as clicked and
     * opens the picker. Otherwise the draft is saved, the publish params get the draft id, music
     * details and canvas name, and the publish screen opens.
     */
    internal fun goVideoMuxer() {
        if (isDebug) {
            // Runs on a background thread; the input path is the first media path of the first
            // part with .mp4 appended.
            thread {
                FFmpegMergeAudio(video_create_part_view.getAllParts()).also {
                    it.setInputPath("${video_create_part_view.getAllParts()[0].mediaItemEntities[0].path}.mp4")
                }.doCmd()
            }
            return
        }

        if (hasContents()) {
            if (checkAvailable() && checkAllPart()) {
                if (mBgMusicBean == null && CreateGuideHelper.needShowAddMusic(this, mDraftId)) {
                    CreateGuideHelper.removeGuideView(window.decorView)
                    bizTypeAndObjectTypeReport("shanyinApp-videoCompose_edit",
                        BizTypeAndObjectType("shanyinApp_viewButton_addMusicTip", "buttonView"))
                    CreateGuideHelper.attach(video_create_add_music, window.decorView,
                        R.mipmap.create_tips_add_music, CreateGuideHelper.Companion.Direction.Left) {
                        PrefUtils.putBoolean(this, "ADD_MUSIC_TIPS_CLICKED", true)
                        openChooseMusicUI()
                        bizTypeAndObjectTypeReport("shanyinApp-videoCompose_edit",
                            BizTypeAndObjectType("shanyinApp_clickButton_addMusicTip", "buttonClick"))
                    }
                } else {
                    uploadDraftInfo()
                    mVideoPublishParams?.run {
                        draftId = mDraftId
                        mBgMusicBean?.let { it ->
                            musicName = it.musicName ?: ""
                            musicUrl = it.path
                            musicType = if (it.isAccompaniment == true) "accompaniment" else "original"
                            // Example: startTime 0 and endTime 0 gives false; any positive start
                            // or end gives true.
                            isMusicClip = if (it.startTime > 0 || it.endTime > 0) "true" else "false"
                        }
                        canvasRatio = CanvasTypeEnum.get(mCreateGlobalInfo.canvasType).desc
                    }
                    VideoPublishActivity.launchActivityFromCreate(this,
                        video_create_part_view.getAllParts(), mCreateGlobalInfo, mBgMusicBean, getDraftId(), mReProduceParams, mVideoPublishParams)
                }
            }
        } else {
            // With no content, a confirm dialog asks for edits and nothing else happens.
            XPopup.Builder(this).moveUpToKeyboard(false).hasShadowBg(true).asCustom(CenterTipsWindow(this, "确认", "请您先编辑内容～", "", View.OnClickListener { })).show()
        }
    }

    /**
     * True when at least one part is not empty; false when there are no parts.
     */
    internal fun hasContents(): Boolean {
        return video_create_part_view.getAllParts().any {
            !it.isEmpty()
        }
    }

    private fun hasMedia(): Boolean {
        for (createPart in video_create_part_view.getAllParts()) {
            if (createPart.mediaItemEntities.size > 0) {
                return true
            }
        }
        return false
    }


    /**
     * For one part, only checks that it is not empty. For several parts, delegates to
     * checkAllPart.
     */
    private fun checkAvailable(): Boolean {
        return video_create_part_view.getAllParts().let { allParts ->
            if (allParts.size == 1) {
                if (allParts[0].isEmpty()) {
                    ToastUtil.showToast(getString(R.string.no_material))
                    false
                } else {
                    true
                }
            } else {
                checkAllPart()
            }
        }
    }

    /**
     * A blank message from CreateUtil means all media are usable. Any other text is shown in a
     * confirm dialog, and false stops the caller.
     */
    private fun checkAllPart(): Boolean {
        val checkResult = CreateUtil.checkAllMediasAvailable(video_create_part_view.getAllParts())
        return if (checkResult.isBlank()) {
            true
        } else {
            showToast(checkResult)
            false
        }
    }

    private fun showToast(checkResult: String) {
        XPopup.Builder(this).moveUpToKeyboard(false).hasShadowBg(true)
            .asCustom(CenterTipsWindow(this, "确认", checkResult, "", View.OnClickListener { }))
            .show()
    }

    /**
     * Does nothing unless resumed. It stops playback, rebuilds the voice if the text changed, then
     * plays the current part and refreshes its duration when the player calls back; the recorder
     * is paused last.
     */
    internal fun previewCurrentPart() {
        if (!isResume) {
            return
        }
        media_preview_player.stop()
        val currentPart = getCurrentPart()
        checkPartTextChanged(currentPart)
        voice_player_view.stopPlay()
        media_preview_player.start(currentPart) {
            updatePartDuration(getCurrentPart())
        }
        video_create_voice_view?.getVoiceRecordView()?.onPuase()
    }

    /**
     * 预览全部片段
     */
    private fun previewAll() {
        // Empty work shows a toast. Otherwise the parts are checked, missing files are resolved,
        // playback is paused, and all parts play in a window with the canvas info and music.
        if (!hasContents()) {
            ToastUtil.cancleToast()
            ToastUtil.showXMToast("请先输入内容")
            return
        }
        if (checkAvailable() && checkAllPart()) {
            checkFileAvailable {
                _onPause()
                PreViewAllWindow.show(this, video_create_part_view.getAllParts(), mCreateGlobalInfo, mBgMusicBean)
            }
        }
    }


    /**
     * Runs function at once when every media file exists. Otherwise it asks to delete the missing
     * ones: confirming removes them from every part and then runs function, and cancelling runs
     * nothing.
     */
    private fun checkFileAvailable(function: () -> Unit) {
        video_create_part_view.getAllParts().let {
            if (isRemove(it)) {
                showConfirmOrCancelDialog("部分素材已失效", "失效素材不删除，视频将无法预览。\n是否确定删除失效素材？") {
                    it.forEach { part ->
                        part.mediaItemEntities.removeAll { media -> !File(media.path).exists() }
                    }
                    function.invoke()
                }
            } else {
                function.invoke()
            }
        }

    }

    /**
     * Returns at the first media path whose file does not exist.
     */
    private fun isRemove(allParts: List<CreatePart>): Boolean {
        allParts.forEach {
            it.mediaItemEntities.forEach { media ->
                val file = File(media.path)
                if (!file.exists()) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * @param state 0 初始态, 1 编辑态
     */
    private fun startPageAnimation(state: Int, collapsedBy: Int = -1, isOpenKeybord: Boolean = true) {
        Log.e(TAG, "isShowKeyboard = ${KeyBoardUtils.isSysKeyboardVisible(this)} ")
        // A state change is recorded, the buttons and panels update at once, then the part bar
        // animates. Going back to 0 while the keyboard is up waits 100 ms after updatePageStatus
        // has asked it to hide.
        if (state != mPageState) {
            mPageState = state
            val delayNecessary = state == 0 && KeyBoardUtils.isSysKeyboardVisible(this)
            Log.e(TAG, "startPageAnimation delayNecessary = $delayNecessary")
            //收起布局，view的展示和横向padding无动画，单独处理下
            updatePageStatus(collapsedBy, isOpenKeybord)
            video_create_input_view.postDelayed({
                LogUtils.d(TAG, "延迟动画执行")
                doAnimation(state)
            }, if (delayNecessary) 100L else 0)
        } else {
            // In the same state only state 1 reacts, by switching panels: 0 hides both panels, 1
            // shows voice and 2 shows media. Cases 1 and 2 first save pending text and hide the
            // keyboard.
            if (state == 1) {
                when (collapsedBy) {
                    0 -> {
                        //收起布局
                        video_create_operation_container.visibility = View.GONE
                        video_create_voice_view.visibility = View.GONE
                    }
                    1 -> {
                        checkPartTextChanged(getCurrentPart())
                        KeyBoardUtils.hideIme(this)
                        video_create_operation_container.visibility = View.VISIBLE
                        video_create_media_view.visibility = View.GONE
                        video_create_voice_view.visibility = View.VISIBLE
                    }
                    2 -> {
                        checkPartTextChanged(getCurrentPart())
                        KeyBoardUtils.hideIme(this)
                        video_create_operation_container.visibility = View.VISIBLE
                        video_create_media_view.visibility = View.VISIBLE
                        video_create_voice_view.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Margins set after beginDelayedTransition are what the 500 ms transition animates. State 1
     * puts the part bar at top 0 with 40 and 64 dp side margins and 50 dp height; state 0 puts it
     * 278 dp from the top with 12 dp sides and 75 dp height.
     */
    private fun doAnimation(state: Int) {
        TransitionManager.beginDelayedTransition(transition_container, TransitionSet().also {
            it.addTransition(ChangeBounds())
            it.addTransition(ChangeTransform())
            it.interpolator = FastOutSlowInInterpolator()
            it.duration = ANIMATION_DURATION
            it.addListener(object : TransitionListenerAdapter() {
                override fun onTransitionStart(transition: Transition) {
                    super.onTransitionStart(transition)
                    if (state == 1) {
                        CreateGuideHelper.removeGuideView(window.decorView)
                    }
                }

                override fun onTransitionEnd(transition: Transition) {
                    super.onTransitionEnd(transition)
                    // Reads mPageState when the transition ends, so a state change during the
                    // animation decides whether the part bar shows.
                    if (mPageState == 1) {
                        part_bar_view.visibility = View.VISIBLE
                    }
                    video_create_input_view.getUserInputText()?.requestLayout()
                }
            })
        })
        val layoutParams = video_create_part_view.layoutParams as RelativeLayout.LayoutParams
        layoutParams.topMargin = if (state == 1) 0 else 278.dp
        layoutParams.leftMargin = if (state == 1) 40.dp else 12.dp
        layoutParams.rightMargin = if (state == 1) 64.dp else 12.dp
        layoutParams.height = if (state == 1) 50.dp else 75.dp
        video_create_part_view.layoutParams = layoutParams
    }

    /**
     * Applies the parts of a state change that are not animated. State 0 restores the compose
     * labels, saves text and hides both panels and the keyboard. State 1 stops the preview and
     * shows the panel chosen by collapsedBy, leaving the panels untouched for 0 or -1.
     */
    private fun updatePageStatus(collapsedBy: Int, isOpenKeybord: Boolean = true) {
        if (mPageState == 0) {
            // 初始态
            button_next.text = "去合成"
            button_preview_all.visibility = View.VISIBLE
            button_close.setImageResource(R.mipmap.icon_close_white)
            video_create_operation_container.visibility = View.GONE
            part_bar_view?.visibility = View.GONE
            checkPartTextChanged(getCurrentPart())
            KeyBoardUtils.hideIme(this)
            video_create_operation_container.visibility = View.GONE
            video_create_voice_view.visibility = View.GONE
        } else {
            // 编辑态
            media_preview_player.stop()
            button_next.text = "预览"
            button_preview_all.visibility = View.GONE
            button_close.setImageResource(R.mipmap.icon_detail_back)
            when (collapsedBy) {
                1 -> {
                    video_create_operation_container.visibility = View.VISIBLE
                    video_create_media_view.visibility = View.GONE
                    video_create_voice_view.visibility = View.VISIBLE
                }
                2 -> {
                    video_create_operation_container.visibility = View.VISIBLE
                    video_create_media_view.visibility = View.VISIBLE
                    video_create_voice_view.visibility = View.GONE
                }
            }
        }
        video_create_part_view.setTopStatus(mPageState == 1)
    }

    /**
     * Binds the adapter to the current part's media list and enables the delete icon, taps, swipe
     * and long-press drag on the item view.
     */
    private fun initSelectMediaList() {
        video_create_part_view.getCurrentPart()?.let {
            mCreateMediaSelectedAdapter = CreateMediaSelectedAdapter(it.mediaItemEntities)
            mCreateMediaSelectedAdapter.setCurrentCreatePart(it)
        }
        select_media_recycler_view.adapter = mCreateMediaSelectedAdapter
        select_media_recycler_view.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        MediaSelectionSpec.setMediaSelectChangeListener(this)
        mCreateMediaSelectedAdapter.addChildClickViewIds(com.bytesflow.musicvideoplus.duoshan.R.id.voice_delete_icon)
        mCreateMediaSelectedAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == com.bytesflow.musicvideoplus.duoshan.R.id.voice_delete_icon) {
                // Unselects through the selection spec instead of editing the adapter directly, so
                // the spec and the list stay in step.
                MediaSelectionSpec.unSelectMedia(adapter.data[position] as MediaItemEntity)
                if (mPageState == 0) {
                    previewCurrentPart()
                }
            }
        }
        mCreateMediaSelectedAdapter.setOnItemClickListener { adapter, view, position ->
            if (mPageState == 0) {
                previewCurrentPart()
            } else {
                // In state 1 a tap goes to the item handler; in state 0 it replays the part.
                SelectMediaItemClickListener(this).onItemClick(adapter, view, position)
            }
        }
        mCreateMediaSelectedAdapter.draggableModule.isDragEnabled = true
        mCreateMediaSelectedAdapter.draggableModule.isSwipeEnabled = true
        mCreateMediaSelectedAdapter.draggableModule.isDragOnLongPressEnabled = true
        mCreateMediaSelectedAdapter.draggableModule.toggleViewId = R.id.media_select_item
        mCreateMediaSelectedAdapter.draggableModule.setOnItemDragListener(object : OnItemDragListenerAdapter() {

            // After a drag the reordered list is saved and pushed back to the selection spec so
            // both keep the same order.
            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                super.onItemDragEnd(viewHolder, pos)
                uploadDraftInfo()
                MediaSelectionSpec.setSelectedMedias(getCurrentPart().mediaItemEntities)
                if (mPageState == 0) {
                    previewCurrentPart()
                }
            }
        })
    }


    /**
     * Refreshes the current part's cover after a download update.
     */
    override fun onUpdate(downloadPayload: MediaMaterialDownloader.DownloadPayload) {
        super<MediaSelectionSpec.MediaSelectChangeListener>.onUpdate(downloadPayload)
        getCurrentPart().run {
            video_create_part_view.updatePartCover(this)
            LogUtils.d(TAG, "update:$this")
        }
    }

    /**
     * Mirrors a selection change into the adapter, duration, cover and draft. With canvas type 1
     * and no media in any part yet, the canvas is recomputed after adding, based on the new media.
     * When a part first reaches two selected items, the drag tip shows once, remembered in
     * preferences. Network tips are switched off afterwards.
     */
    override fun onChanged(item: MediaItemEntity, selected: Boolean) {
        var isRestCanvasType = false
        if (selected) {
            if (mCreateGlobalInfo.canvasType == 1) {
                //所有片段都还没有素材时，按新素材重新计算画布
                if (video_create_part_view.getAllParts().indexOfFirst { it.mediaItemEntities.isNotEmpty() } < 0) {
                    isRestCanvasType = true
                }
            }
            // The list scrolls to the newly added last item.
            mCreateMediaSelectedAdapter.addData(item)
            select_media_recycler_view.scrollToPosition(mCreateMediaSelectedAdapter.data.lastIndex)
        } else {
            mCreateMediaSelectedAdapter.remove(item)
        }
        // Items with a blank path skip the list refresh and duration update.
        if (item.path.isNotBlank()) {
            mCreateMediaSelectedAdapter.notifyDataSetChanged()
            updatePartDuration(getCurrentPart())
        }
        video_create_part_view.updatePartCover(getCurrentPart())
        LogUtils.d(TAG, "onChanged->${item.path}")
        if (isRestCanvasType) {
            setCanvasType(1)
        }

        //选中素材达到2个时，首次展示拖动tips
        val swipeDragTip = PrefUtils.getBoolean(this, "swipe_drag_tip", false)
        if (selected && getCurrentPart().mediaItemEntities.size >= 2 && !swipeDragTip) {
            PrefUtils.putBoolean(this, "swipe_drag_tip", true)
            if (isResume) {
                MediaDragSwipeWindow.show(this, video_create_add_media)
            } else {
                mShowSwipeDragTips = true
            }
        }

        uploadDraftInfo()
        onTxtChangeNotify("")
        isShowNetResourceTips = false
    }

    /**
     * Before switching away, changed text is turned into voice and both players stop.
     */
    override fun onCreatePartItemUnSelected(createPart: CreatePart?) {
        createPart?.let {
            checkPartTextChanged(it)
        }
        voice_player_view.stopPlay()
        media_preview_player.stop()
    }

    override fun onCreatePartItemSelected(createPart: CreatePart, isNewAdd: Boolean) {
        onItemSelected(createPart, isNewAdd)
        if (mPageState == 0) {
            media_preview_player.start(createPart)
        }
    }

    /**
     * Points the selection spec, adapter, voice player, input and synthesizer at the part. The
     * keyboard stays open only if it is visible and the page is in state 1. Network tips for the
     * part's subtitle text are queued 100 ms later without their own delay.
     */
    fun onItemSelected(createPart: CreatePart, isNewAdd: Boolean = false) {
        video_create_media_view.resetSearch()
        MediaSelectionSpec.setSelectedMedias(createPart.mediaItemEntities)
        video_create_part_view.getCurrentPart()?.let {
            mCreateMediaSelectedAdapter.setCurrentCreatePart(it)
        }
        mCreateMediaSelectedAdapter.setNewInstance(createPart.mediaItemEntities)
        voice_player_view.setVoiceData(createPart)
        val isSoftInputOpen = KeyBoardUtils.isSysKeyboardVisible(this) && mPageState == 1
        video_create_input_view.setCurrentCreatePart(createPart, isNewAdd, isSoftInputOpen)
        video_create_voice_view.getVoiceSynthesizerView().setDefaultConfig(createPart.voiceConfig)
        initRecordData()

        window.decorView.postDelayed(
            {
                onTxtChangeNotify(createPart.subTitleText, false)
            }, 100

        )
    }


    fun initRecordData() {
        video_create_voice_view.getVoiceRecordView().initRecordData(getCurrentPart())
    }

    /**
     * State 0 opens the part settings window; state 1 returns to state 0 and previews.
     */
    override fun onCreatePartOperation(createPart: CreatePart) {
        if (mPageState == 0) {
            //弹出设置窗口
            PartSettingWindow(this, true, CreatePartOperationListener(this, createPart)).show()
        } else {
            isCloseKeyborad=false
            startPageAnimation(0)
            previewCurrentPart()
        }
    }

    /**
     * subtitleSource 0 uses the typed text as is; any other source converts the part's text to
     * plain text.
     */
    fun getCurrentSubTitleText(): String {
        val currentPart = getCurrentPart()
        return if (currentPart.subtitleSource == 0) {
            currentPart.originalText
        } else {
            CreateUtil.translateText2PlainText(currentPart)
        }
    }

    /**
     * Without a current part, a new placeholder with id -1 is built on every call, so callers
     * never get null.
     */
    fun getCurrentPart(): CreatePart {
        return video_create_part_view.getCurrentPart() ?: CreatePart(-1, true)
    }

    /**
     * Switches the part to a synthesized voice from its text, shows it, then starts cloud text to
     * speech; completion goes to SpeakerVoiceCallback with the text used.
     */
    fun useSpeakerVoice(createPart: CreatePart, usedText: String) {
        createPart.sentenceVoiceCompleted = false
        createPart.voiceSource = 1
        createPart.subtitleSource = 0
        video_create_input_view.setCurrentCreatePart(createPart)

        voice_player_view.setVoiceData(createPart)
        video_create_part_view.updatePartCover(getCurrentPart())

        VoiceGenerator.cloudText2Mp3(createPart, "useSpeakerVoice", SpeakerVoiceCallback(this, usedText))
    }

    /**
     * Parts with subtitleSource 1 are left alone; other parts get a new voice only when their text
     * changed.
     */
    private fun checkPartTextChanged(createPart: CreatePart) {
        if (createPart.subtitleSource == 1) {
            return
        }
        onSentence(createPart, false) {
        }
    }

    /**
     * 文字有变化或强制时，重新生成片段配音
     */
    private fun onSentence(createPart: CreatePart, isForcedSentence: Boolean, callback: () -> Unit) {
        // Only parts with subtitleSource 0 are synthesized.
        if (createPart.subtitleSource != 0) {
            return
        }
        val sentenceVoiceCompleted = createPart.sentenceVoiceCompleted
        val text2Mp3TaskRunning = VoiceGenerator.text2Mp3TaskRunning(createPart)
        val lastSentenceText = createPart.lastSentenceText
        val originalText = createPart.originalText


        TraceLog.e("textInputChangeCheck", "check part ${createPart.partId} " +
            "\n sentenceVoiceCompleted = $sentenceVoiceCompleted" +
            "\ntext2Mp3TaskRunning = $text2Mp3TaskRunning" +
            "\ncurrentText = $originalText" +
            "\nlastSentence2VoiceText = $lastSentenceText"
        )


        // Unchanged text with no force is a no-op. For example, when lastSentenceText and
        // originalText are both hi it returns; when originalText is hello it proceeds.
        if (originalText == lastSentenceText && !isForcedSentence) {
            return
        }
        TraceLog.e("textInputChangeCheck", "part ${createPart.partId} change text")
        createPart.sentenceVoiceCompleted = false
        // Recorded before the network call so a repeat check with the same text does not start a
        // second task.
        createPart.lastSentenceText = originalText
        if (!NetworkUtil.isConnected(App.get())) {
            updatePartDuration(getCurrentPart())
            // Offline, this marker differs from the real text, so the next check sees a change and
            // tries again.
            createPart.lastSentenceText = "need retry"
            ToastUtil.showToast("网络没有连接")
            return
        }
        // Only the part being edited updates the voice player.
        if (isCurrentEditPart(createPart)) {
            voice_player_view.setVoiceData(createPart)
        }

        VoiceGenerator.cloudText2Mp3(createPart, "checkPartTextChanged", OnSentenceCompletion(this, callback))
    }

    /**
     * Parts are matched by partId, not by object identity.
     */
    internal fun isCurrentEditPart(currentPart: CreatePart): Boolean {
        return currentPart.partId == getCurrentPart().partId
    }


    /**
     * These wrappers post to the UI thread so they can be called from any thread.
     */
    private fun updatePartDisplay(createPart: CreatePart) {
        runOnUiThread({ video_create_part_view.updatePart(createPart) })
    }

    internal fun updatePartDuration(createPart: CreatePart) {
        runOnUiThread {
            video_create_part_view.updatePartDuration(createPart)
        }
    }

    private fun updatePartCover(createPart: CreatePart) {
        runOnUiThread {
            video_create_part_view.updatePartCover(createPart)
        }
    }

    /**
     * A download path counts as removable when no material item in any part uses it as its
     * download path.
     */
    override fun isRemove(path: String): Boolean {
        return !isExists(path)
    }

    private fun isExists(path: String): Boolean {
        for (createPart in video_create_part_view.getAllParts()) {
            for (mediaItem in createPart.mediaItemEntities) {
                if (mediaItem is MaterialMediaItem && mediaItem.downloadPath == path) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Type 3 stores the path on every matching material item in all parts and restarts the current
     * part's preview if needed. Type 2 drops matching items: for the current part, the first match
     * is unselected through the spec and a toast shows the message; for other parts, items are
     * removed from the list directly. Other types are ignored.
     */
    override fun onDownloadEvent(downloadPayload: MediaMaterialDownloader.DownloadPayload) {
        runOnUiThread {
            if (downloadPayload.type == 3) {
                video_create_part_view.getAllParts().forEach {
                    val isCurrentPart = it == getCurrentPart()
                    //先在数据中更新
                    it.mediaItemEntities.forEach { mediaItem ->
                        if (mediaItem is MaterialMediaItem && downloadPayload.downloadKey == mediaItem.materialKey) {
                            // A null path is stored as an empty string.
                            mediaItem.downloadPath = downloadPayload.path ?: ""
                            if (isCurrentPart) {
                                mCreateMediaSelectedAdapter.notifyDataSetChanged()
                                media_preview_player.notifyStartIfNecessary(it)
                            }
                        }
                    }
                }
            } else {
                if (downloadPayload.type == 2) {
                    video_create_part_view.getAllParts().forEach {
                        if (it == getCurrentPart()) {
                            val index = mCreateMediaSelectedAdapter.data.indexOfFirst { item -> item is MaterialMediaItem && item.materialKey == downloadPayload.downloadKey }
                            if (index >= 0) {
                                MediaSelectionSpec.unSelectMedia(mCreateMediaSelectedAdapter.data[index])
                                ToastUtil.showToast("素材无法下载\n${downloadPayload.message}")
                                media_preview_player.notifyStartIfNecessary(it)
                            }
                        } else {
                            // Removing through the iterator avoids changing the list while it is
                            // being looped over.
                            val iterator = it.mediaItemEntities.iterator()
                            while (iterator.hasNext()) {
                                val mediaItem = iterator.next()
                                if (mediaItem is MaterialMediaItem && mediaItem.materialKey == downloadPayload.downloadKey) {
                                    iterator.remove()
                                }
                            }
                        }
                    }
                }
            }
        }


    }

    override fun onPlayIconClicked() {
        previewCurrentPart()
    }

    /**
     * In state 1, back closes the search, previews and returns to state 0, saving the draft if any
     * part has content. In state 0, leaving while offline with content and no draft id asks first.
     * Otherwise it finishes and releases the selection spec, downloader and player.
     */
    override fun onBackPressed() {
        isCloseKeyborad=false
        if (mPageState == 1) {
            video_create_media_view.findViewById<VideoCreateNetMaterialView>(R.id.net_material_view)?.close()
            previewCurrentPart()
            startPageAnimation(0)
            if (hasContents()) {
                uploadDraftInfo()
            }
        } else {
            if (hasContents() && !NetworkUtil.isConnected(this) && mDraftId.isEmpty()) {
                MessageTipsDialog(this).let {
                    it.setTitle("无网络连接，退出将不\n保存创作内容")
                    it.setConfirmTextColor("#EE0051")
                    it.setCancelTextColor("#333333")
                    it.setConfirm("留在页面") { }
                    it.setCancel("退出") {
                        super.onBackPressed()
                        release()
                    }
                    it.show()
                }
            } else {
                super.onBackPressed()
                release()
            }
        }
    }

    /**
     * After coming back with the preview-all window up, only the first frame is restored;
     * otherwise state 0 replays the part.
     */
    override fun onNotFirstResume() {
        super.onNotFirstResume()
        if (isShowWindow) {
            fakePlay2ShowFirstFrame()
        } else {
            if (mPageState == 0) {
                previewCurrentPart()
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        if (isShowWindow) {
            // On restart, an open preview-all window is told to restart, and the recorder resumes
            // in either case.
            PreViewAllWindow.findCurrentPreviewAllWindow(this)?.onRestart()
        }
        video_create_voice_view?.getVoiceRecordView()?.onResume()
    }

    /**
     * Stops all playback and recording and hides the keyboard whenever the screen leaves the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        _onPause()
        video_create_voice_view?.getVoiceRecordView()?.onPuase()
        KeyBoardUtils.hideIme(this)
    }

    /**
     * Stops every player, including an open preview-all window; previewAll also calls it before
     * opening the window.
     */
    fun _onPause() {
        LogUtils.d("播放背景音乐---", "pause")
        PreViewAllWindow.findCurrentPreviewAllWindow(this)?.onPause()
        media_preview_player.stop()
        voice_player_view.stopPlay()
        video_create_voice_view.getVoiceSynthesizerView().stopVoicePreView()
    }

    fun stopVoicePlayerViewPlay() {
        if (voice_player_view != null) {
            voice_player_view.stopPlay()
        }
    }

    /**
     * Called only from onBackPressed, after the activity has been asked to finish.
     */
    private fun release() {
        MediaSelectionSpec.release()
        MediaMaterialDownloader.release()
        media_preview_player.release()
    }

    fun setDisableAllClick(disableAllClick: Boolean): BaseActivity {
        this.disableAllClick = disableAllClick
        return this
    }


    /**
     * Any update to the selected media refreshes the list, duration and cover, and saves the
     * draft.
     */
    @Subscribe
    fun onSelectedMediaUpdateEvent(selectedMediaUpdateEvent: SelectedMediaUpdateEvent) {
        mCreateMediaSelectedAdapter.notifyDataSetChanged()
        updatePartDuration(getCurrentPart())
        updatePartCover(getCurrentPart())
        uploadDraftInfo()
    }

    /**
     * With the search input shown, the operation panel is visible and the button row's bottom
     * margin is 0. With it hidden, the panel is gone and the margin is half the add-media button's
     * height.
     */
    @Subscribe
    fun onMediaSearchInputVisibleEvent(mediaSearchInputVisibleEvent: MediaSearchInputVisibleEvent) {
        video_create_operation_container.visibility =
            if (mediaSearchInputVisibleEvent.visible) View.VISIBLE else {
                View.GONE
            }
        if (mediaSearchInputVisibleEvent.visible) {
            val lp = ll_btn_.layoutParams as LinearLayout.LayoutParams
            lp.bottomMargin = 0
            ll_btn_.layoutParams = lp
        } else {
            val lp = ll_btn_.layoutParams as LinearLayout.LayoutParams
            lp.bottomMargin = video_create_add_media.height / 2
            ll_btn_.layoutParams = lp
        }
    }


    /**
     * Unregisters from EventBus, releases the player, detaches the part adapter's observer,
     * empties the network resource cache and stops selection callbacks.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.e("onDestroy", "onDestroy")
        EventBus.getDefault().unregister(this)
        media_preview_player.release()
        video_create_part_view.getCreatePartAdapter().unregisterAdapterDataObserver()
        LruNetResource.mCache.evictAll()
        MediaSelectionSpec.removeMediaSelectChangeListener(this)
    }

    /**
     * Tapping the input enters state 1 with collapsedBy 0, so both panels stay hidden.
     */
    override fun onInputTaped() {
        startPageAnimation(1, 0)
    }

    override fun onInputTextChanged(createPart: CreatePart) {
        video_create_part_view.updatePartCover(createPart)
        onTxtChangeNotify(createPart.originalText)
    }

    override fun reTranslate() {
        video_create_voice_view.getVoiceRecordView().reTranslate()
    }

    /**
     * @param newVoiceType 要使用的声音类型 1 文字转语音 2 录音
     */
    fun useVoiceAvailable(createPart: CreatePart, newVoiceType: Int, success: () -> Unit) {
        // For voiceSource 0, a switch to recording asks first only when there is non-blank typed
        // text. For 1, moving to recording asks first. For 2, moving to text to speech asks first
        // and marks the voice incomplete. Example: source 1 to type 1 runs success at once. Types
        // other than 1 and 2 do nothing for sources 1 and 2.
        when (createPart.voiceSource) {
            0 -> {
                if (createPart.subtitleSource == 0 && newVoiceType == 2 && getCurrentSubTitleText().isNotBlank()) {
                    showConfirmOrCancelDialog("确定使用录音？", "录音会自动识别成文字，现有文字将会被替换", success)
                } else {
                    success()
                }
            }
            1 -> {
                if (newVoiceType == 2)
                    showConfirmOrCancelDialog("确定使用录音？", "录音会自动识别成文字，现有文字和音频将会被替换", success)
                else if (newVoiceType == 1) {
                    success()
                }
            }
            2 -> {
                if (newVoiceType == 2)
                    success()
                else if (newVoiceType == 1)
                    showConfirmOrCancelDialog("确定使用文字转语音替换现有音频?", "") {
                        createPart.sentenceVoiceCompleted = false
                        success()
                    }
            }
        }
    }

    /**
     * A blank title or content is left unset; cancel only dismisses.
     */
    internal fun showConfirmOrCancelDialog(title: String = "", content: String = "", confirmCallBack: () -> Unit) {
        CommonTipsDialog(this).also {
            if (title.isNotBlank()) {
                it.setTitle(title)
            }
            if (content.isNotBlank()) {
                it.setContent(content)
            }
            it.setConfirm("确认") {
                confirmCallBack()
            }
            it.setCancel("取消") { }
        }.show()
    }

    /**
     * Posted to the main queue; only a part that is still current refreshes the voice player.
     */
    override fun onRecordVoiceMergeBegin(createPart: CreatePart) {
        uploadDraftInfo()
        window.decorView.post {
            if (createPart == getCurrentPart()) {
                voice_player_view.setVoiceData(createPart)
            }
        }
    }

    /**
     * Clears the queued network tips and saves, then refreshes the voice player, part display and
     * input for the current part.
     */
    override fun onRecordVoiceTranslateBegin(createPart: CreatePart) {
        onTxtChangeNotify("", false)
        uploadDraftInfo()
        window.decorView.post {
            if (createPart == getCurrentPart()) {
                voice_player_view.setVoiceData(createPart)
                updatePartDisplay(createPart)
                video_create_input_view.setCurrentCreatePart(createPart)

            }
        }
    }

    /**
     * Reloads the input and, in state 0, previews the part; tips are then queued for the part's
     * subtitle text.
     */
    override fun onRecordVoiceTranslateComplete(createPart: CreatePart) {
        uploadDraftInfo()
        window.decorView.post {
            if (createPart == getCurrentPart()) {
                video_create_input_view.setCurrentCreatePart(createPart)
                if (mPageState == 0) {
                    previewCurrentPart()
                }
            }
        }
        onTxtChangeNotify(createPart.subTitleText)
    }

    /**
     * onChanged clears this on any media change, after which queued network tips no longer open.
     */
    var isShowNetResourceTips = true

    /**
     * Queues tips only while no part has media and the trimmed text is not empty; the callback
     * opens the window at the add-media icon. Otherwise nothing is queued.
     */
    private fun onTxtChangeNotify(originalText: String, isDelayed: Boolean = true) {
        LogUtils.d(TAG, "NetResourceTipsWindow onTxtChangeNotify originalText=$originalText isDelayed=$isDelayed")
        if (!hasMedia() && originalText.trim().isNotEmpty()) {
            NetResourceTipsWindow.enqueue(originalText.trim(), isDelayed, { mediaItems ->
                if (isShowNetResourceTips) {
                    NetResourceTipsWindow.launchWindow(this, video_create_add_media_icon, mediaItems)
                }
            }, TxtChangeClickCallback(this))
        } else {
            runOnUiThread {
            }

        }
    }

    /**
     * Same refresh as onRecordVoiceTranslateBegin, used when a recording is cleared.
     */
    override fun onRecordVoiceClear(createPart: CreatePart) {
        onTxtChangeNotify("", false)
        uploadDraftInfo()
        window.decorView.post {
            if (createPart == getCurrentPart()) {
                voice_player_view.setVoiceData(createPart)
                updatePartDisplay(createPart)
                video_create_input_view.setCurrentCreatePart(createPart)
            }
        }
    }

    override fun onRecordVoiceStart(createPart: CreatePart) {
        window.decorView.post {
            if (createPart == getCurrentPart()) {
                voice_player_view.stopPlay()
            }
        }
    }

    /**
     * While recording, touches are swallowed only until the flag resets: a DOWN returns true, but
     * UP, MOVE and CANCEL reset the flag and reach the views. Example: recording on, ACTION_DOWN
     * returns true; ACTION_MOVE goes to super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        disableAllClick = video_create_voice_view?.getVoiceRecordView()?.isRecordStatus() ?: false
        if (disableAllClick) {
            if (ev != null) {
                if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_MOVE) {
                    disableAllClick = false
                }
                else if(ev.action==MotionEvent.ACTION_CANCEL){
                    disableAllClick = false
                }
            }
            LogUtils.d(TAG, "MotionEvent=" + ev?.action)
        }
        return if (disableAllClick) disableAllClick else super.dispatchTouchEvent(ev)
    }

    /**
     * Keeps 1080 on the short side and caps the long side at 1920, then rounds both down to even
     * numbers. Examples: ratio 1.5 gives 1620x1080; ratio 2.0 gives 2160 wide, capped to 1920x960;
     * ratio 0.4 gives 768x1920; ratio 0.65 gives a height of 1661, rounded to 1660, with width
     * 1080; ratio 1 gives 1080x1080.
     */
    internal fun setCanvasType(canvasType: Int) {
        Log.e(TAG, "setCanvasType = $canvasType")
        // The ratio is based on the first part that has media, or on null when no part has any.
        val canvasTypePart = video_create_part_view.getAllParts().firstOrNull { createPart ->
            !createPart.mediaItemEntities.isNullOrEmpty()
        }
        val widthHeightRatio = CreateUtil.getWidthHeightRatioByCanvasType(canvasTypePart, canvasType)
        var ouputWidth = 1080
        var outputHeight: Int
        if (widthHeightRatio > 1) {
            ouputWidth = (1080 * widthHeightRatio).toInt()
            if (ouputWidth > 1920) {
                outputHeight = (1920 / widthHeightRatio).toInt()
                ouputWidth = 1920
            } else {
                outputHeight = 1080
            }
        } else {
            outputHeight = (1080 / widthHeightRatio).toInt()
            if (outputHeight > 1920) {
                ouputWidth = (1920 * widthHeightRatio).toInt()
                outputHeight = 1920
            }
        }
        //宽高必须是偶数
        ouputWidth = (ouputWidth / 2) * 2
        outputHeight = (outputHeight / 2) * 2

        Log.e("setCanvasType", "canvasType = $canvasType , outputWidth = $ouputWidth , outputHeight = $outputHeight")

        mCreateGlobalInfo.canvasType = canvasType
        mCreateGlobalInfo.outputWidth = ouputWidth
        mCreateGlobalInfo.outputHeight = outputHeight
        mCreateGlobalInfo.widthHeightRatio = widthHeightRatio

        media_preview_player.setWidthHeightRatio(mCreateGlobalInfo)
        sendExDraftData(ExDraftData(HandleType.UPDATE_GLOBAL_INFO, createGlobalInfo = mCreateGlobalInfo))
    }

    /**
     * Pauses a playing preview before resizing, then updates the label and plays the border guide.
     */
    override fun onCanvasTypeSelect(canvasType: Int) {
        if (!media_preview_player.isPause()) {
            media_preview_player.pauseHandle()
        }
        setCanvasType(canvasType)
        updateCreateGlobalTipTxt(canvasType)
        updateVideoView()
        media_preview_player.showPlayerSizeBorderGuideAnimation()
    }

    /**
     * Types 1 to 4 get their icon and label in the accent color; any other value shows the generic
     * label in white.
     */
    private fun updateCreateGlobalTipTxt(canvasType: Int = 1) {
        tv_canvas.setTextColor(ContextCompat.getColor(this, R.color.c_EE0051))
        when (canvasType) {
            1 -> {
                iv_canvas.setImageResource(R.mipmap.canvas_auto)
                tv_canvas.text = "自适应"
            }
            2 -> {
                iv_canvas.setImageResource(R.mipmap.canvas_9_16)
                tv_canvas.text = "9:16"
            }
            3 -> {
                iv_canvas.setImageResource(R.mipmap.canvas_1_1)
                tv_canvas.text = "1:1"
            }
            4 -> {
                iv_canvas.setImageResource(R.mipmap.canvas_16_9)
                tv_canvas.text = "16:9"
            }
            else -> {
                iv_canvas.setImageResource(R.mipmap.icon_canvas_type)
                tv_canvas.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv_canvas.text = "画布比例"
            }
        }
    }

    internal fun fakePlay2ShowFirstFrame() {
        video_create_part_view.getCurrentPart().run {
            media_preview_player.startForFirstFrame(this)
        }
    }

    /**
     * 预览时文字转语音失败的回调
     */
    override fun onPlayButText2VoiceFail(createPart: CreatePart, playForFirstFrame: Boolean) {
        // Only logged here; nothing else reacts to the failure.
        Log.e(TAG, "onPlayButText2VoiceFail text = ${createPart.originalText}")
    }

    private fun updateVideoView() {}
}
