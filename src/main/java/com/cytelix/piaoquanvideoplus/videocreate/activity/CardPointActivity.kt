/*
 * Runs a preview screen that syncs the chosen materials to music rhythm points, then hands the
 * result on to export or publishing. The screen reads its input from the companion field set by
 * launchActivity, so that call must come before onCreate. If the audio is still a searched music
 * bean, onCreate first fetches rhythm data and puts it in place of the bean; init then starts a
 * music download on a HandlerThread. startInit parses the rhythm point times and hands control to
 * CardPointFunLayout and the editor-player callbacks. Those callbacks switch the loading views,
 * the MP3 decoder and the mMuxerAvailable flag. The next-step click reads the shared clip range,
 * rhythm speed and edit source, saves a draft and builds the MuxerData that it passes on.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.cytelix.core.editor.PQVideoEditorPlayer
import com.cytelix.core.entity.EditSource
import com.cytelix.core.entity.ExpandData
import com.cytelix.core.export.ExportType
import com.cytelix.core.player.DecodeData
import com.cytelix.core.player.IPlayerListener
import com.cytelix.core.player.SourceType
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.Method
import com.cytelix.core.utils.Print
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.upload.VideoPublishActivity
import com.cytelix.piaoquanvideoplus.api.CreateService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.bean.RhythmSdata
import com.cytelix.piaoquanvideoplus.bean.RtythmMusicData
import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.musicvideoplus.CardPointFunManager
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.CardPointFunLayout
import com.cytelix.piaoquanvideoplus.musicvideoplus.view.CardPointType
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.JsonUtil
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.dp
import com.cytelix.piaoquanvideoplus.util.qmui.StatusBarUtil
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.VideoPublishParams
import com.cytelix.piaoquanvideoplus.videocreate.draft.BgmInfo
import com.cytelix.piaoquanvideoplus.videocreate.draft.CardPointDraftInfo
import com.cytelix.piaoquanvideoplus.videocreate.draft.ExDraftData
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.DraftControl
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.DraftData
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.ExData
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp.DefaultDraftDownloader
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.uploadDraftInfo
import com.cytelix.piaoquanvideoplus.videocreate.media.CardPointPreviewPlayer
import com.cytelix.piaoquanvideoplus.videocreate.media.Mp3DecodePlayer
import com.cytelix.piaoquanvideoplus.videocreate.service.DispatchDraftHandleMessage
import com.cytelix.piaoquanvideoplus.videocreate.service.DraftHandleService
import com.cytelix.piaoquanvideoplus.videocreate.util.RhythmUtil
import com.cytelix.piaoquanvideoplus.videocreate.view.cardpoint.CardPointMusicTimeLineView

import java.io.File

import kotlin.math.round

import kotlinx.android.synthetic.main.activity_card_point.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import rx.Subscriber

/**
 * The activity is its own listener for the music timeline, the MP3 decoder, the preview player,
 * clicks, draft data and the editor player, so all these callbacks share the fields declared
 * below.
 */
class CardPointActivity :
    BaseActivity(),
    CardPointMusicTimeLineView.MusicTimeLineListener,
    Mp3DecodePlayer.Mp3DecodePlayerListener, CardPointPreviewPlayer.OnPlayerListener,
    View.OnClickListener, DraftControl.IDraftData,
    IPlayerListener {

    /**
     * Assigned in onCreate only after the companion value passes its null check. Every getter and
     * handler below reads it, so nothing may touch it when onCreate exits early.
     */
    internal lateinit var chooseMaterialModel: ChooseMaterialModel

    /**
     * Non-null only when the audio material is already rhythm data. This is true from the start,
     * or after onCreate swaps in the fetched RtythmMusicData in place of a search bean.
     */
    val rtythmMusicData: RtythmMusicData? get() {
        val audioMaterial = chooseMaterialModel.audioMaterial
        if (audioMaterial !is RtythmMusicData) {
            return null
        }
        return audioMaterial
    }

    /**
     * The opposite type check. It is non-null only while the audio material is still a
     * VideoChooseMusicBean, which is before the rhythm fetch in onCreate has replaced it.
     */
    private val serachData: VideoChooseMusicBean? get() {
        val audioMaterial = chooseMaterialModel.audioMaterial
        if (audioMaterial !is VideoChooseMusicBean) {
            return null
        }
        return audioMaterial
    }

    companion object {
        /**
         * Carries the model from launchActivity to onCreate instead of Intent extras. A second
         * launch overwrites it before the new activity reads it, and this class never clears it.
         */
        var sChooseMaterialModel: ChooseMaterialModel? = null
        /**
         * Passing null here makes onCreate show a parameter-error toast and finish at once.
         */
        fun launchActivity(context: Context, chooseMaterialModel: ChooseMaterialModel?) {
            sChooseMaterialModel = chooseMaterialModel
            context.startActivity(Intent(context, CardPointActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_card_point
    }
    override fun keepScreenOn(): Boolean {
        return true
    }

    /**
     * EventBus subscriber, registered in onCreate and unregistered in onDestroy. Only a
     * LOAD_DEFAULT_DRAFT event with a non-null draftId changes mDraftId, which the next-step
     * handler later passes into DraftProject. Other event types are ignored.
     */
    @Subscribe
    fun onDraftLoaderEvent(event: ExDraftData) {
        when (event.type) {
            DraftHandleService.HandleType.LOAD_DEFAULT_DRAFT -> { // 记录默认草稿 id
                    event.draftId?.let {
                        mDraftId = it
                        LogUtils.d(TAG, "测试卡点做同款  mDraftId=" + mDraftId)
                    }
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 缺少参数时直接退出
        if (sChooseMaterialModel == null) {
            ToastUtil.showToast("参数错误")
            finish()
            return
        }

        if (AppConstants.isDuoShan) {
            //设置状态栏格式
            StatusBarUtil.setStatusBarLightMode(window)
        }

        // Registration happens after the null check, so an activity that finishes early never
        // subscribes.
        EventBus.getDefault().register(this)

        chooseMaterialModel = sChooseMaterialModel!!

        // A copyType of 3 picks the recreate page source. The next-step handler repeats the same
        // rule to build its copyType string.
        mRootPageSource = if (chooseMaterialModel.copyType?.toInt() == 3) {
            "shanyinApp-main-syncedUpMusicRecreate"
        } else {
            "shanyinApp-main-syncedUpMusic"
        }

        // Any null hit here stops the remaining assignments and the failure is swallowed. That
        // happens with no material list, or when a music id or name is missing, where the !!
        // throws. Later publish fields then keep their defaults. Example: two videos of 3000 and
        // 5000 plus three pictures give 8000 + 3 * 1000 = 11000 as the original material duration.
        runCatching {
            mVideoPublishParams.syncedUpVideoNumber = chooseMaterialModel.videoMaterial!!.count {
                it.isVideo()
            }
            mVideoPublishParams.syncedUpImageNumber = chooseMaterialModel.videoMaterial!!.count {
                it.isPicture()
            }
            mVideoPublishParams.syncedUpMusicId = rtythmMusicData?.rhythmMusicData?.musicId!!
            mVideoPublishParams.syncedUpMusicName = rtythmMusicData?.rhythmMusicData?.musicName!!

            // The count check guards reduce, which throws on an empty list.
            val videoDuration: Long = if (mVideoPublishParams.syncedUpVideoNumber > 0) {
                chooseMaterialModel.videoMaterial!!.filter { it.isVideo() }.map { it.duration }
                    .reduce { acc, i -> acc + i }
            } else {
                0L
            }
            mVideoPublishParams.syncedUpOriginalMaterialDuration =
                videoDuration + mVideoPublishParams.syncedUpImageNumber * 1000
        }
        // The DraftControl is given this activity as its IDraftData, and getDraftData below
        // supplies the content.
        mDraftControl = DraftControl(this)

        // A search bean needs a network round trip before init can run, because init and startInit
        // read rtythmMusicData. A failed request finishes the activity without calling init. Audio
        // that is already rhythm data goes straight to init.
        serachData?.let {
            serachData2CardPointData(
                it,
                {
                    // 用节奏点数据替换音频素材
                    chooseMaterialModel.audioMaterial = it
                    // init must come after the replacement, or the rtythmMusicData getter would
                    // still return null.
                    init()
                },
                {
                    finish()
                },
            )
        } ?: run {
            init()
        }

        bizTypeAndObjectTypeReport(
            "shanyinApp_previewSyncedUp",
            BizTypeAndObjectType(
                "shanyinApp_viewWindow_previewSyncedUp",
                "windowView",
                mRootPageSource,
            ),
        )
    }

    /**
     * Requests rhythm data by originType and musicId, where a null id becomes an empty string. It
     * wraps the response's t field in RtythmMusicData. The subscription is held by mRxManager. A
     * null error message reaches errorListener as an empty string; the onCreate caller ignores the
     * message and finishes.
     */
    private fun serachData2CardPointData(
        videoChooseMusicBean: VideoChooseMusicBean,
        cardPointData: (RtythmMusicData) -> Unit,
        errorListener: (String) -> Unit,
    ) {
        mRxManager.add(
            CreateService.getInstance().getRhythmMusicData(
                videoChooseMusicBean.originType, videoChooseMusicBean.musicId ?: ""
            )
                .map { RtythmMusicData(it.t) }
                .subscribe(object : Subscriber<RtythmMusicData>() {
                    override fun onCompleted() = Unit

                    override fun onError(e: Throwable) {
                        errorListener.invoke(e.message ?: "")
                    }

                    override fun onNext(t: RtythmMusicData) {
                        cardPointData.invoke(t)
                    }
                }),
        )
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity.
     * setMuxerAvailable uses it to post view changes from any callback thread.
     */
    internal var mHandler = Handler()
    internal var mDefaultDraftDownloader = DefaultDraftDownloader()
    /**
     * Started once in startDownloadMusic and quit in releasePreview. A Thread cannot be started
     * twice, so init must not run more than once per instance.
     */
    private val mDownloadHandlerThread = HandlerThread("music download")
    /**
     * Stays -1 until init. After that it holds 1, 2 or 3, matching the fast, medium and slow
     * buttons.
     */
    private var mRhythmSpeed = -1
    var mIEditPlayer: PQVideoEditorPlayer? = null
    /**
     * Written by downMusic and startInit on the download thread, then read by the decoder and the
     * muxer data.
     */
    internal var mMp3Path: String = ""
    /**
     * mMp3StartTime and mMp3ClipDuration together define the played range [start, start + clip].
     * Timeline updates and the next-step handler both rewrite them.
     */
    private var mMp3StartTime: Long = 0
    private var mMp3ClipDuration: Long = 0
    private var mMp3DecodePlayer: Mp3DecodePlayer? = null
    /**
     * Set true by the first timeline range update. Until then, a rhythm change made with play
     * enabled only shows a preparing toast.
     */
    private var mPrepared = false
    private var mTempoPrepared = false
    /**
     * Keeps pausePlay and resumePlay from calling the decoder twice in a row.
     */
    private var mPaused = false
    private var mOutputWidthHeightRatio = 1.0f
    /**
     * Gates the next-step button. onPlayerStart sets it true, and onFirstFramePrepared and
     * onPlayerRestart set it false.
     */
    private var mMuxerAvailable = false
    private var mDraftControl: DraftControl<DispatchDraftHandleMessage>? = null
    private var mDraftId = ""
    private var mRootPageSource = ""
    private val mVideoPublishParams = VideoPublishParams(
        VideoPublishParams.Entrance.SyncedUpVideo,
        editStartTime = System.currentTimeMillis(),
    )

    /**
     * A one-element array until startInit replaces it with the first rhythm entry's point times.
     */
    private var mPointTimes = LongArray(1)

    /**
     * 初始化
     */
    private fun init() {
        // Falls back to 1 (fast) when the rhythm data has no speed.
        mRhythmSpeed = rtythmMusicData?.rhythmMusicData?.speed ?: 1

        title_music_name_text.text = rtythmMusicData?.rhythmMusicData?.musicName
        // 音乐名称超过140dp需要滚动
        if (title_music_name_text.isNeedScroll(140.dp)) {
            title_music_name_text.startScroll()
        }


        // 下载音乐
        startDownloadMusic()
        // forceInit skips the analytics report and the unchanged-speed early return. play=false
        // leaves mPaused alone and shows no toast, so this call only paints the buttons and saves
        // a draft.
        setRhythmSpeed(mRhythmSpeed, true, false)

        // Posting waits until the container has been laid out, so player_container.height is
        // measured before the surface is sized. Example: a first material of 1080x1920 gives a
        // ratio of 0.5625.
        player_container.post {
            mOutputWidthHeightRatio =
                chooseMaterialModel.videoMaterial?.get(0)?.let { it.getSize()[0].toFloat() / it.getSize()[1] }!!
            loading_container.visibility = View.VISIBLE
            card_point_loading.startPlayer()
            cardpoint_surface_view.adjustPlayerSize(
                App.get().screenWidth,
                player_container.height,
                mOutputWidthHeightRatio,
            )
            Glide.with(this).load(chooseMaterialModel.videoMaterial?.get(0)?.uri).asBitmap()
                .centerCrop()
                .into(cover_image)
            card_point_fun.initCardPointMusicConfig(null, null)
            // Each of the three known tabs makes the surface visible, and any other tab leaves it
            // as it is.
            when (card_point_fun.curTab) {
                CardPointType.SKIP -> {
                    cardpoint_surface_view.visibility = View.VISIBLE
                }

                CardPointType.TEMPO,
                CardPointType.MUSIC,
                -> {
                    cardpoint_surface_view.visibility = View.VISIBLE
                }

                else -> {

                }
            }
        }

        // 打印节奏点数据
        val rtythm = chooseMaterialModel.audioMaterial
        if (rtythm is RtythmMusicData) {
            LogUtils.d(TAG, "节奏点数据：" + rtythm.rhythmMusicData?.rhythmSdata)
        }
    }

    private val tempoHandleLock = Any()
    /**
     * Back releases the editor player before finishing. The three speed containers map to rhythm
     * speeds 1, 2 and 3.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.preview_toolbar_back -> {
                mIEditPlayer?.release()
                finish()

                bizTypeAndObjectTypeReport(
                    "shanyinApp_previewSyncedUp",
                    BizTypeAndObjectType(
                        "shanyinApp_clickButton_back",
                        "buttonClick",
                        mRootPageSource,
                    ),
                )
            }

            fast_container.id -> {
                setRhythmSpeed(1)
            }

            medium_container.id -> {
                setRhythmSpeed(2)
            }

            slow_container.id -> {
                setRhythmSpeed(3)
            }

            next_step_button.id -> {
                // The flag is true only between onPlayerStart and the next first-frame or restart
                // callback.
                if (!mMuxerAvailable) {
                    ToastUtil.showToast("资源准备中，请稍等...")
                    return
                }

                // The draft is saved before the publish fields below are updated.
                goSaveDraft()
                mVideoPublishParams.syncedUpRhythmNumber = mRhythmSpeed
                mVideoPublishParams.syncedUpVideoDuration = mMp3ClipDuration
                mVideoPublishParams.editCostTime =
                    System.currentTimeMillis() - mVideoPublishParams.editStartTime

                val copyType = if (chooseMaterialModel.copyType?.toInt() == 3) {
                    "shanyinApp-main-syncedUpMusicRecreate"
                } else {
                    "shanyinApp-main-syncedUpMusic"
                }

                // A snapshot of the function layout's tempo data. It decides below whether the
                // materials count as all pictures.
                val speedData = totalTempoData

                (chooseMaterialModel.audioMaterial as? RtythmMusicData)?.let {
                    // 先使用建议的截取区间
                    mMp3StartTime =
                        it.rhythmMusicData?.suggestRhythmStart?.div(1000) ?: 0
                    mMp3ClipDuration = it.rhythmMusicData?.suggestRhythmEnd?.div(1000) ?: 0
                }
                // A newSuggestRhythmStart of 1000 or more replaces the start, divided the same
                // way. The clip then runs to the end of the music. For example, duration 60000
                // and start 2000 give 60 - 2.
                rtythmMusicData?.rhythmMusicData?.let { rhythmMusicData ->
                    if (rhythmMusicData.newSuggestRhythmStart / 1000 > 0) {
                        // 有新的建议起始时间时改用它
                        mMp3StartTime = rhythmMusicData.newSuggestRhythmStart / 1000
                        // 截取到音乐结尾
                        val duration = rhythmMusicData.duration
                        mMp3ClipDuration = duration / 1000 - mMp3StartTime
                    }
                }
                var originAssetsDuration = 0L
                val videoCount = speedData.total?.toLong()
                // With only pictures, the MEDIA edit-source end times are summed. Otherwise each
                // video counts its duration and each picture counts 1500. Example: a 4000 video
                // plus one picture give 5500.
                originAssetsDuration = if (chooseMaterialModel.isAllArePictures()) {
                    mIEditPlayer?.editSource?.get(SourceType.MEDIA)?.sumOf { it.endTime } ?: 0
                } else {
                    chooseMaterialModel.videoMaterial?.sumOf {
                        if (it.isVideo()) {
                            it.duration
                        } else {
                            1500L
                        }
                    } ?: 0
                }
                // SKIP maps to 1, TEMPO to 2 (which also records the current tempo), MUSIC to 3,
                // and any other tab to 2.
                val mode = when (card_point_fun.curTab) {
                    CardPointType.SKIP -> 1
                    CardPointType.TEMPO -> 2.also {
                        mVideoPublishParams.syncedUpVideoSpeed = card_point_fun.curTempo
                    }

                    CardPointType.MUSIC -> 3
                    else -> 2
                }
                mVideoPublishParams.syncedUpVideoType = mode

                // When the editor holds a global audio track, its first item's start time replaces
                // every start chosen above, and its duration expression sets the clip. If that
                // expression throws, the clip becomes Long.MAX_VALUE.
                if ((mIEditPlayer?.editSource?.get(SourceType.GLOBAL_AUDIO)?.size
                        ?: 0) > 0
                ) {
                    mMp3StartTime =
                        mIEditPlayer?.editSource?.get(SourceType.GLOBAL_AUDIO)?.get(0)?.startTime
                            ?: 0L
                    mMp3ClipDuration = runCatching {
                        mIEditPlayer?.editSource?.get(SourceType.GLOBAL_AUDIO)?.get(0)?.duration
                            ?: 0L - mMp3StartTime
                    }.getOrElse {
                        Long.MAX_VALUE
                    }
                }

                //合成视频耗时采集
                val startTime = System.currentTimeMillis()
                // The sum of each MEDIA item's endTime - startTime. It is used only in the timing
                // log below.
                val videoDuration: Long = mIEditPlayer?.editSource?.get(SourceType.MEDIA)
                    ?.map { it.endTime - it.startTime }
                    ?.reduce { acc, duration -> acc + duration } ?: 0L
                val curSpeed = card_point_fun.curRhy
                Print.start(
                    ">>>视频合成耗时采集<<<",
                    Method(
                        startTime,
                        "原素材时长=${videoDuration / 1000}s，模式=${mode} (跳=1 慢速=2 音=3)，倍速=${card_point_fun.curTempo}, 节奏=$curSpeed ",
                    ),
                )

                // The range runs from start to start + clip. RhythmUtil trims the rhythm points to
                // the current speed and range. Materials are rebuilt from the edit source when all
                // are pictures, and the original list is used otherwise. The draft id is empty
                // unless a default-draft event arrived.
                val muxerData = CardPointMuxerActivity.MuxerData(
                    mMp3Path,
                    mMp3StartTime,
                    mMp3StartTime + mMp3ClipDuration,
                    RhythmUtil.getAvailablePoints(
                        mPointTimes,
                        mRhythmSpeed,
                        mMp3StartTime,
                        mMp3ClipDuration,
                    ),
                    if (speedData.material?.isAllArePictures() == true) {
                        // Each MEDIA item becomes an AlbumMediaItem with a file Uri, a PNG mime
                        // type and endTime as its duration.
                        ArrayList<AlbumMediaItem>().also {
                            mIEditPlayer?.editSource?.get(SourceType.MEDIA)?.forEach { item ->
                                val albumMediaItem = AlbumMediaItem()
                                albumMediaItem.width = item.width
                                albumMediaItem.height = item.height
                                albumMediaItem.uri = Uri.fromFile(File(item.path))
                                albumMediaItem.mimeType = "image/png"
                                albumMediaItem.size = File(item.path).totalSpace
                                albumMediaItem.duration = item.endTime
                                it.add(albumMediaItem)
                            }
                        }
                    } else {
                        speedData.material?.videoMaterial!!
                    },
                    chooseMaterialModel.fromScene,
                    CardPointMuxerActivity.DraftProject(draftId = mDraftId),
                    EditSource(
                        mIEditPlayer?.editSource,
                        ExpandData(
                            mIEditPlayer?.tempoConfig,
                            curSelectType,
                            originAssetsDuration,
                        ),
                    ),
                )
                // A missing copyType is passed as -1.
                val copyTypeValue = chooseMaterialModel.copyType ?: -1
                // Community builds go directly to the publish screen, while other builds go
                // through the muxer screen first. Both receive the same arguments.
                if (AppConstants.isCommunity) {
                    VideoPublishActivity.launchActivityForCardPoint(
                        this,
                        mVideoPublishParams,
                        muxerData,
                        copyType,
                        copyTypeValue,
                        mode,
                    )
                } else {
                    CardPointMuxerActivity.launchActivity(
                        this,
                        mVideoPublishParams,
                        muxerData,
                        copyType,
                        copyTypeValue,
                        mode,
                    )
                }

                bizTypeAndObjectTypeReport(
                    BizTypeAndObjectType(
                        "shanyinApp_clickButton_commit",
                        "buttonClick",
                        mRootPageSource,
                    ),
                    mapOf(
                        "musicName" to (rtythmMusicData?.rhythmMusicData?.musicName ?: ""),
                        "musicId" to (rtythmMusicData?.rhythmMusicData?.musicId ?: ""),
                        "rhythmNumber" to mRhythmSpeed,
                        "duration" to mMp3ClipDuration,
                    ),
                    "shanyinApp_previewSyncedUp",
                )

            }
        }
    }

    /**
     * The export type mirrors the tab: SKIP, SPEED or ONLY_MUSIC, with any other tab falling back
     * to ONLY_MUSIC.
     */
    private val curSelectType: ExportType
        get() = when (card_point_fun.curTab) {
            CardPointType.SKIP -> ExportType.SKIP
            CardPointType.TEMPO -> ExportType.SPEED
            CardPointType.MUSIC -> ExportType.ONLY_MUSIC
            else -> ExportType.ONLY_MUSIC
        }

    private val totalTempoData: CardPointFunManager.SpeedData get() = card_point_fun.totalTempoData

    /**
     * Called by every setRhythmSpeed that passes its early return, and by the next-step click.
     */
    private fun goSaveDraft() {
        uploadDraftInfo()
    }

    /**
     * 草稿信息
     */
    override fun getDraftData(): DraftData? {
        return DraftData(
            5,
            ExData(
                CardPointDraftInfo(bgminfo),
                chooseMaterialModel.fromScene,
                chooseMaterialModel.copyType,
                chooseMaterialModel.originProjectId,
            ),
        )
    }

    /**
     * Packs the music id, originType, the constant 2 and the current rhythm speed.
     */
    private val bgminfo: BgmInfo
        get() {
            return BgmInfo(
                rtythmMusicData?.rhythmMusicData?.musicId,
                rtythmMusicData?.rhythmMusicData?.originType,
                2,
                mRhythmSpeed,
            )
        }

    /**
     * Reports the selection unless forceInit is set. Choosing the speed that is already selected
     * returns early. With play set, a prepared preview only clears mPaused, and no decoder call
     * happens here.
     */
    private fun setRhythmSpeed(rhythmSpeed: Int, forceInit: Boolean = false, play: Boolean = true) {
        if (!forceInit) {
            bizTypeAndObjectTypeReport(
                BizTypeAndObjectType(
                    "shanyinApp_clickButton_selectRhythm",
                    "buttonClick",
                    mRootPageSource,
                ),
                mapOf("rhythmNumber" to rhythmSpeed),
                "shanyinApp_previewSyncedUp",
            )
        }


        if (mRhythmSpeed == rhythmSpeed && !forceInit) {
            return
        }
        // 选中的节奏
        mRhythmSpeed = rhythmSpeed

        if (play) {
            if (mPrepared) {
                mPaused = false
            } else {
                ToastUtil.showToast("资源正在准备中...")
            }
        }

        // 快速
        fast_container.setBackgroundColor(
            ContextCompat.getColor(
                this,
                if (rhythmSpeed == 1) R.color.preview_speed_background_select else R.color.preview_speed_background,
            ),
        )
        fast_rhythm_text.setTextColor(
            ContextCompat.getColor(
                this,
                if (rhythmSpeed == 1) R.color.preview_speed_text_select else R.color.preview_speed_text,
            ),
        )
        // Only the selected speed gets fake bold. Example: speed 2 highlights medium and resets
        // fast and slow.
        fast_rhythm_text.paint.isFakeBoldText = rhythmSpeed == 1

        // 中速
        medium_container.setBackgroundColor(
            ContextCompat.getColor(
                this,
                if (rhythmSpeed == 2) R.color.preview_speed_background_select else R.color.preview_speed_background,
            ),
        )
        medium_rhythm_text.setTextColor(
            ContextCompat.getColor(
                this,
                if (rhythmSpeed == 2) R.color.preview_speed_text_select else R.color.preview_speed_text,
            ),
        )
        medium_rhythm_text.paint.isFakeBoldText = rhythmSpeed == 2

        // 慢速
        slow_container.setBackgroundColor(
            ContextCompat.getColor(
                this,
                if (rhythmSpeed == 3) R.color.preview_speed_background_select else R.color.preview_speed_background,
            ),
        )
        slow_rhythm_text.setTextColor(
            ContextCompat.getColor(
                this,
                if (rhythmSpeed == 3) R.color.preview_speed_text_select else R.color.preview_speed_text,
            ),
        )
        slow_rhythm_text.paint.isFakeBoldText = rhythmSpeed == 3

        // 保存草稿
        goSaveDraft()
    }

    /**
     * Both the download and startInit run on the download thread, and startInit runs only when
     * downMusic reports success.
     */
    private fun startDownloadMusic() {
        mDownloadHandlerThread.start()
        Handler(mDownloadHandlerThread.looper).post {
            if (downMusic()) {
                startInit(mMp3Path)
            }
        }
    }

    /**
     * The cache key is the music path's hashCode widened to Long. Because runCatching is inline,
     * the return false inside it leaves downMusic itself. A missing file shows a toast and
     * finishes the activity. A thrown exception only prints its stack trace and returns false,
     * without finishing.
     */
    fun downMusic(): Boolean {
        kotlin.runCatching {
            val downloadPath = mDefaultDraftDownloader.commonDownload(
                (rtythmMusicData?.rhythmMusicData?.musicPath.hashCode()).toLong(),
                "voice",
                rtythmMusicData?.rhythmMusicData?.musicPath,
                FileUtils.getOssDownloadDir(),
            )
            mMp3Path = downloadPath
            if (!File(downloadPath).exists()) {
                ToastUtil.showToast("音乐文件下载失败")
                finish()
                return false
            }
        }.onFailure {
            it.printStackTrace()
            return false
        }
        return true
    }

    /**
     * Parses the rhythm JSON into RhythmSdata entries and takes the first entry's pointTimes. It
     * checks the file again and reads its duration through MediaMetadataRetriever. Null rhythm
     * data or a missing file shows a toast and finishes. For a tab outside the three known ones it
     * returns before registering the player and function-layout listeners.
     */
    fun startInit(musicPath: String) {
        Log.e(TAG, "startInit ... ")
        val rhyData = JsonUtil.getListFromJson(
            rtythmMusicData?.rhythmMusicData?.rhythmSdata,
            Array<RhythmSdata>::class.java,
        )
        if (rhyData == null) {
            ToastUtil.showToast("音乐数据异常")
            finish()
            return
        }
        LogUtils.d(TAG, "rhyData->" + rhyData)

        mPointTimes = rhyData[0].pointTimes

        mMp3Path = musicPath
        if (!File(mMp3Path).exists()) {
            ToastUtil.showToast("音乐文件下载失败")
            finish()
            return
        }

        // 读取音乐时长
        val mediaMetadataRetriever = MediaMetadataRetriever().also {
            it.setDataSource(mMp3Path)
        }
        val mMp3TotalDuration =
            mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                .toLong()

        card_point_music_view.setMusicTimeLineListener(this)

        // 推荐开始播放时间
        val recommendStartTime = rtythmMusicData?.rhythmMusicData?.suggestRhythmStart?.div(1000) ?: 0L
        // 推荐结束播放时间
        val recommendEndTime = rtythmMusicData?.rhythmMusicData?.suggestRhythmEnd?.div(1000) ?: 0L
        // 推荐歌曲（音频）长度
        val recommendClipDuration = rtythmMusicData?.rhythmMusicData?.duration?.div(1000) ?: 0L

        val videoCount = RhythmUtil.calculateMusicDuration(
            chooseMaterialModel.videoMaterial!!,
            mRhythmSpeed,
            mPointTimes,
            rtythmMusicData!!.rhythmMusicData!!.suggestRhythmStart,
            rtythmMusicData!!.rhythmMusicData!!.suggestEnd,
        )
        val bubbleNumberLimit = minOf(
            videoCount,
            (rtythmMusicData?.rhythmMusicData?.duration!!
                    - rtythmMusicData?.rhythmMusicData?.suggestRhythmStart!!) / 1000,
        )
        when (card_point_fun.curTab) {
            CardPointType.MUSIC -> {
            }

            CardPointType.TEMPO,
            CardPointType.SKIP,
            -> {
            }

            else -> return
        }


        cardpoint_surface_view?.setPlayerListener(this)
        // The start-init listener receives the suggested start divided by 1000.
        card_point_fun.setCardPointHandleListener(CardPointStartInitListener(this, recommendStartTime))
    }

    /**
     * Same rule as the next-step handler. With suggestRhythmStart 12000 this returns 12. A
     * newSuggestRhythmStart of 2000 returns 2, while 500 is ignored because 500/1000 is 0.
     */
    fun getStartTime(): Long {
        var startTime = rtythmMusicData?.rhythmMusicData?.suggestRhythmStart?.div(1000) ?: 0L
        if ((rtythmMusicData?.rhythmMusicData?.newSuggestRhythmStart ?: 0L) / 1000 > 0) {
            startTime = rtythmMusicData?.rhythmMusicData?.newSuggestRhythmStart?.div(1000) ?: 0L
        }
        return startTime
    }

    /**
     * The flag changes at once on the calling thread, while the button restyle is posted to the
     * main handler. Player callbacks can therefore call this from any thread. The default argument
     * disables the button.
     */
    fun setMuxerAvailable(avilable: Boolean = false) {
        mMuxerAvailable = avilable
        mHandler.post {
            if (avilable) {
                next_step_button.setBackgroundResource(R.drawable.upload_next_button)
                next_step_button.setTextColor(ContextCompat.getColor(this, R.color.white))
            } else {
                next_step_button.setBackgroundResource(R.drawable.upload_next_button_disable)
                next_step_button.setTextColor(ContextCompat.getColor(this, R.color.c_999999))
            }
        }
    }

    /**
     * Ignored once the activity is finishing or destroyed. fromEvent 1 reports the front handle at
     * startTime, and 2 reports the back handle at startTime + clipDuration; other values send no
     * report. Example: start 5, clip 20 and event 2 report targetTime 25. The new range is then
     * stored, playback resumes and the preview counts as prepared.
     */
    override fun onStartTimeAndDurationUpdate(
        startTime: Long,
        clipDuration: Long,
        fromEvent: Int,
    ) {
        if (isFinishing || isDestroyed) {
            return
        }
        if (fromEvent == 1 || fromEvent == 2) {
            val currentEventName = when (fromEvent) {
                1 -> "shanyinApp_clickButton_dragFront"
                else -> "shanyinApp_clickButton_dragBehind"
            }
            val uitime = when (fromEvent) {
                1 -> startTime to 0
                else -> (startTime + clipDuration) to 0
            }
            bizTypeAndObjectTypeReport(
                BizTypeAndObjectType(
                    currentEventName,
                    "buttonClick",
                    mRootPageSource,
                ),
                mapOf("targetTime" to uitime.first),
                "shanyinApp_previewSyncedUp",
            )
        }
        // Used only for logging. The !! throws when either suggested bound is missing.
        val recommendClipDuration =
            (rtythmMusicData?.rhythmMusicData?.suggestRhythmEnd!! - rtythmMusicData?.rhythmMusicData?.suggestRhythmStart!!) / 1000

        Log.e(
            TAG,
            "onStartTimeAndDurationUpdate , recommendStartTime = ${rtythmMusicData?.rhythmMusicData?.suggestRhythmStart} , recommendEndTime = ${rtythmMusicData?.rhythmMusicData?.suggestRhythmEnd} , recommendClipDuration = $recommendClipDuration",
        )
        Log.e(TAG, "onStartTimeAndDurationUpdate , realStartTime = $startTime , clipDuration = $clipDuration")
        mMp3StartTime = startTime
        mMp3ClipDuration = clipDuration

        resumePlay()

        when (card_point_fun.curTab) {
            CardPointType.TEMPO -> {
                LogUtils.d("速率转换", "速率转换成功开始播放")
            }

            else -> {
            }
        }
        mPrepared = true
    }

    /**
     * Each video counts its duration and each picture 1500. Example: videos of 3000 and 2000 plus
     * one picture give 6500.
     */
    private val originMediaItemsTotalDuration: Int
        get() {
            var total = 0
            chooseMaterialModel.videoMaterial?.forEach {
                total += if (it.isVideo()) it.duration.toInt() else 1500
            }
            return total
        }

    /**
     * A decoder that is playing only has its range updated. In every other case a new decoder is
     * built over [start, start + clip], given this listener and started.
     */
    private fun startPlayMusic() {
        if (mMp3DecodePlayer != null && mMp3DecodePlayer!!.isPlaying()) {
            mMp3DecodePlayer?.setStartAndEndTime(
                mMp3StartTime,
                mMp3StartTime + mMp3ClipDuration,
            )
        } else {
            mMp3DecodePlayer = Mp3DecodePlayer(
                mMp3Path,
                mMp3StartTime,
                mMp3StartTime + mMp3ClipDuration,
            )
                .also {
                    it.setMp3DecodePlayerListener(this)
                    it.startPlay()
                }
        }
    }

    /**
     * Forwards timeline seeks to the decoder, and does nothing if none exists yet.
     */
    override fun onSeekTime(seekTime: Long) {
        mMp3DecodePlayer?.seekTo(seekTime)
    }

    override fun onMp3PlayProgress(pts: Long) {
        card_point_music_view.setCurrentPlayTime(pts)
    }

    override fun onMp3Replay() {
        Log.e(TAG, "Mp3播放完成")
    }

    /**
     * The preview is released only when the activity is actually going away, so a stop while in
     * the background keeps the download thread and decoder.
     */
    override fun onStop() {
        super.onStop()
        Log.e(TAG, "card point activity onStop , isFinishing = $isFinishing")
        if (isFinishing || isDestroyed) {
            releasePreview()
        }
        when (card_point_fun.curTab) {
            CardPointType.MUSIC -> {
            }

            CardPointType.SKIP -> {
            }

            CardPointType.TEMPO -> {
            }

            else -> {
            }
        }
    }

    /**
     * quitSafely lets messages already due on the download thread finish before the looper stops.
     * The downloader is cancelled first.
     */
    private fun releasePreview() {
        mMp3DecodePlayer?.stopPlay()
        mDefaultDraftDownloader.cancel()
        mDownloadHandlerThread.quitSafely()
    }

    /**
     * Pauses the MP3 decoder through the mPaused guard. For the three known tabs it also pauses
     * the editor player and releases the function layout.
     */
    override fun onPause() {
        super.onPause()
        pausePlay()
        when (card_point_fun.curTab) {
            CardPointType.TEMPO,
            CardPointType.SKIP,
            CardPointType.MUSIC,
            -> {
                mIEditPlayer?.pause()
                card_point_fun.release()
            }

            else -> {
            }
        }
    }

    /**
     * Resumes only the editor player. The MP3 decoder resumes through onNotFirstResume.
     */
    override fun onRestart() {
        super.onRestart()
        when (card_point_fun.curTab) {
            CardPointType.TEMPO,
            CardPointType.SKIP,
            CardPointType.MUSIC,
            -> {
                mIEditPlayer?.resume()
            }

            else -> {
            }
        }
    }

    /**
     * resumePlay does nothing unless pausePlay ran earlier.
     */
    override fun onNotFirstResume() {
        super.onNotFirstResume()
        resumePlay()
    }

    private fun pausePlay() {
        if (!mPaused) {
            mMp3DecodePlayer?.pausePlay()
            mPaused = true
        }
    }

    private fun resumePlay() {
        if (mPaused) {
            mMp3DecodePlayer?.resumePlay()
            mPaused = false
        }
    }

    /**
     * Tapping the player container toggles the MP3 decoder between pause and resume.
     */
    override fun onContainerClicked() {
        if (mPaused) {
            resumePlay()
        } else {
            pausePlay()
        }
    }

    /**
     * The loading view hides after a 100 ms delay. The next-step button stays disabled until
     * onPlayerStart, and music playback starts from the current range.
     */
    override fun onFirstFramePrepared() {
        if (loading_container.visibility == View.VISIBLE) {
            loading_container.postDelayed({
                loading_container.visibility = View.GONE
            }, 100)
        }
        setMuxerAvailable(false)
        startPlayMusic()
    }

    /**
     * Unregisters the EventBus subscriber and the draft observer. For the known tabs it releases
     * and destroys the editor player.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mDraftControl?.unregisterAdapterDataObserver()
        when (card_point_fun.curTab) {
            CardPointType.TEMPO,
            CardPointType.SKIP,
            CardPointType.MUSIC,
            -> {
                mIEditPlayer?.apply {
                    release()
                    onDestory()
                }
            }

            else -> {
            }
        }
    }

    override fun onPlayerError(e: Throwable) {}
    /**
     * Posting to the loading view moves the work onto the UI thread. This is the point where the
     * next-step button becomes available.
     */
    override fun onPlayerStart(decodeData: DecodeData?) {
        loading_container?.post {
            LogUtils.d(TAG, "测试同步播放问题：loading gone")
            loading_container.visibility = View.GONE
            cover_image.visibility = View.GONE
            setMuxerAvailable(true)
            card_point_fun.onPlayerStart()
        }
    }

    /**
     * Milliseconds are rounded to whole seconds, and the shown position is clamped to the total.
     * Example: pro 61400 and total 59600 give 61 and 60, so both sides show 60. A null total
     * counts as 0 for the text but is passed as 1 to onProgress. The update runs only when the
     * text changes, so onProgress fires at most once per shown second.
     */
    override fun onPlayerProgress(pro: Long, total: Long?) {
        val proSecond = round(pro / 1000F).toLong()
        val totalSecond = round((total ?: 0L) / 1000F).toLong()
        val playTimeText = "${
            Utils.formatSeconds(
                if (proSecond < totalSecond)
                    proSecond
                else totalSecond,
            )
        } / ${
            Utils.formatSeconds(
                totalSecond,
            )
        }"
        if (playTimeText != tv_play_time.text.toString()) {
            card_point_fun.onProgress(pro,total ?: 1L)
            tv_play_time.text = playTimeText
        }
    }

    /**
     * Shows the cover and play icon again so the finished preview looks idle.
     */
    override fun onPlayerCompleted() {
        card_point_fun.onPlayerCompleted()
        cover_image.visibility = View.VISIBLE
        card_player_play_icon.visibility = View.VISIBLE
    }

    /**
     * A restart shows the loading view again and disables the next step until the next
     * onPlayerStart.
     */
    override fun onPlayerRestart() {
        super.onPlayerRestart()
        runOnUiThread {
            loading_container.visibility = View.VISIBLE
            card_point_loading.startPlayer()
            cover_image.visibility = View.VISIBLE
            setMuxerAvailable(false)
        }
    }

    /**
     * Status 2 or 4 shows the play icon. When the icon shows while the loading view is still
     * visible, the loading animation stops.
     */
    override fun onPlayerStatus(playerStatus: Int) {
        super.onPlayerStatus(playerStatus)
        runOnUiThread {
            card_player_play_icon.visibility = if (playerStatus == 2
                || playerStatus == 4
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }
            if (card_player_play_icon.visibility == View.VISIBLE &&
                card_point_loading.visibility == View.VISIBLE
            ) {
                card_point_loading.stopPlayer()
            }
        }
        LogUtils.d(TAG, "onPlayerStatus=$playerStatus ${card_player_play_icon.visibility == View.VISIBLE}")
    }

    /**
     * The function layout switches to the chosen materials only after the surface exists, forcing
     * a refresh.
     */
    override fun onSurfaceCreate() {
        super.onSurfaceCreate()
        card_point_fun.switchCardPointModel(null, chooseMaterialModel, true)
    }
}
