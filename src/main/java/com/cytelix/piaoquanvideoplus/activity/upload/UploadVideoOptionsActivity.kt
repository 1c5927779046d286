/*
 * Previews a chosen video and lets the user either publish it directly or continue into the video
 * editor. The Item arrives as an intent extra and feeds the GSY player preview, the publish action
 * and any new edit session. A two-column grid of UploadCreateOption entries, plus the "go create"
 * button, all lead into goCreate with an openType code and an entrance. A LOAD_DEFAULT_DRAFT event
 * delivered over EventBus fills mDraftId and mDraftTitle, and goCreate then reopens that draft
 * instead of starting from the media. Every window view and button tap sends an analytics report
 * first.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.adapter.UploadCreateOption
import com.cytelix.piaoquanvideoplus.adapter.UploadCreateOptionsAdapter
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Item
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget.MediaGridInset
import com.cytelix.piaoquanvideoplus.album.matisse.internal.utils.PathUtils
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.player.UploadOptionsVideoPlayer
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.videocreate.activity.VideoCreateActivity
import com.cytelix.piaoquanvideoplus.videocreate.bean.VideoPublishParams
import com.cytelix.piaoquanvideoplus.videocreate.draft.DraftDataDao
import com.cytelix.piaoquanvideoplus.videocreate.draft.ExDraftData
import com.cytelix.piaoquanvideoplus.videocreate.service.DraftHandleService
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class UploadVideoOptionsActivity : BaseActivity() {

    /**
     * Read from the intent in onCreate; if the extra is absent it stays null, and the preview,
     * publish and new-draft paths silently do nothing.
     */
    private var mSelectedMedia: Item? = null
    /**
     * Set only by the LOAD_DEFAULT_DRAFT event; while it is null or blank, goCreate builds a new
     * edit session from mSelectedMedia.
     */
    private var mDraftId: String? = null
    private var mDraftTitle: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the rest of setup so the draft-load event can be received; onDestroy
        // unregisters it, and the two calls must stay paired.
        EventBus.getDefault().register(this)
        mSelectedMedia = intent.getParcelableExtra(SELECTED_MEDIA_ITEM)
        prepareVideo()

        findViewById<RecyclerView>(R.id.upload_options_create_list).setHasFixedSize(true)
        val listAdapter =
            UploadCreateOptionsAdapter(R.layout.layout_item_upload_create_options, UploadCreateOption.values().toMutableList())
        // A span count of 2 matches the 2 given to MediaGridInset, which adds 10dp spacing between
        // cells.
        findViewById<RecyclerView>(R.id.upload_options_create_list).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.upload_options_create_list).addItemDecoration(MediaGridInset(2, getDp(10), false))
        findViewById<RecyclerView>(R.id.upload_options_create_list).adapter = listAdapter
        // Each option maps to a fixed openType for VideoCreateActivity: AddVideo 7, AddMusic 4,
        // AddVoice 6, AddSubtitle 5. The plain "go create" button passes 0.
        listAdapter.setOnItemClickListener { adapter, view, position ->
            val item = listAdapter.getItem(position) as UploadCreateOption
            when (item) {
                UploadCreateOption.AddVideo -> {
                    bizTypeAndObjectTypeReport("shanyinApp-upload2Compose", BizTypeAndObjectType("shanyinApp_clickButton_upload2Compose_addCompose", "buttonClick"))
                    goCreate(7, VideoPublishParams.Entrance.Upload2ComposeAddMedia)
                }
                UploadCreateOption.AddMusic -> {
                    bizTypeAndObjectTypeReport("shanyinApp-upload2Compose", BizTypeAndObjectType("shanyinApp_clickButton_upload2Compose_addMusic", "buttonClick"))
                    goCreate(4, VideoPublishParams.Entrance.Upload2ComposeAddMusic)
                }
                UploadCreateOption.AddVoice -> {
                    bizTypeAndObjectTypeReport("shanyinApp-upload2Compose", BizTypeAndObjectType("shanyinApp_clickButton_upload2Compose_addVoice", "buttonClick"))
                    goCreate(6, VideoPublishParams.Entrance.Upload2ComposeAddVoice)
                }
                UploadCreateOption.AddSubtitle -> {
                    bizTypeAndObjectTypeReport("shanyinApp-upload2Compose", BizTypeAndObjectType("shanyinApp_clickButton_upload2Compose_addText", "buttonClick"))
                    goCreate(5, VideoPublishParams.Entrance.Upload2ComposeAddSubtitle)
                }
            }
        }
    }

    private fun prepareVideo() {
        mSelectedMedia?.run {
            // The media's content uri is resolved to a file path by PathUtils and prefixed to form
            // the URL the player loads.
            val uri = "file:/${PathUtils.getPath(this@UploadVideoOptionsActivity, this.uri)}"
            val videoOptionBuilder = GSYVideoOptionBuilder()
            // Touch gestures are off in both normal and full-screen mode, caching while playing is
            // off, and playback starts automatically once prepared.
            videoOptionBuilder.setUrl(uri)
                .setIsTouchWiget(false)
                .setIsTouchWigetFull(false)
                .setCacheWithPlay(false)
                .setRotateViewAuto(false)
                .setStartAfterPrepared(true)
                .build(findViewById<UploadOptionsVideoPlayer>(R.id.upload_options_player))
            // The cover image and the duration label come from the same Item, so the preview needs
            // no extra metadata query.
            findViewById<UploadOptionsVideoPlayer>(R.id.upload_options_player).setCover(this.contentUri)
            findViewById<UploadOptionsVideoPlayer>(R.id.upload_options_player).setVideoDuration(this.duration)
        }
    }

    override fun onResume() {
        super.onResume()
        bizTypeAndObjectTypeReport("shanyinApp-upload2Compose", BizTypeAndObjectType("shanyinApp_viewWindow_upload2Compose", "windowView"))
    }

    /**
     * Dispatches by view id; any id other than the two handled ones is ignored.
     */
    fun onClick(view: View) {
        when (view.id) {
            R.id.upload_video_go_create -> { //拼剪视频
                bizTypeAndObjectTypeReport("shanyinApp-upload2Compose", BizTypeAndObjectType("shanyinApp_clickButton_upload2Compose_processingVideo", "buttonClick"))
                goCreate(0, VideoPublishParams.Entrance.Upload2Compose)
            }
            R.id.upload_video_go_publish -> { //去发布
                bizTypeAndObjectTypeReport("shanyinApp-upload2Compose", BizTypeAndObjectType("shanyinApp_clickButton_upload2Compose_publish", "buttonClick"))
                mSelectedMedia?.run {
                    // Publishing skips the editor and any loaded draft, handing the raw Item on
                    // with the Upload entrance.
                    VideoPublishActivity.launchActivityForUpload(this@UploadVideoOptionsActivity, this, VideoPublishParams(VideoPublishParams.Entrance.Upload))
                }
            }
        }
    }

    /**
     * If a default draft id has arrived, that draft is reopened; otherwise editing starts from the
     * selected media, with the draft and extra arguments passed as null.
     */
    private fun goCreate(openType: Int, entrance: VideoPublishParams.Entrance) {
        if (mDraftId.isNullOrBlank()) {
            // no default draft loaded yet: start from the selected media
            mSelectedMedia?.run {
                VideoCreateActivity.launchActivityFromUpload(
                    this@UploadVideoOptionsActivity, VideoPublishParams(entrance)
                    , this
                    , null
                    , null
                    , openType
                )
            }
        } else {
            // The draft's versionCode is read from the local cache; if no cached draft is found, 0
            // is passed instead.
            val ds = DraftDataDao.DraftLocalCacheImp.queryDraftByMessageId(mDraftId)
            VideoCreateActivity.launchActivity(
                this@UploadVideoOptionsActivity, mDraftId!!, ds?.versionCode ?: 0, false, mDraftTitle, null
                , VideoPublishParams(entrance)
                , openType
            )
        }
    }

    //默认草稿加载完成之后，直接将获取到的当前草稿的草稿id以及标题拿出来
    @Subscribe
    fun onLoadEvent(event: ExDraftData) {
        // Only LOAD_DEFAULT_DRAFT is handled; every other handle type is ignored.
        when (event.type) {
            DraftHandleService.HandleType.LOAD_DEFAULT_DRAFT -> {
                // A null draftId leaves any earlier id in place, while a null title resets
                // mDraftTitle to an empty string.
                event.draftId?.let {
                    Log.e(TAG, "save ret , draftId = $it")
                    mDraftId = it
                }
                mDraftTitle = event.title ?: ""
            }

            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        // Pauses the preview whenever the activity leaves the foreground, so the video does not
        // keep playing in the background.
        findViewById<UploadOptionsVideoPlayer>(R.id.upload_options_player).onVideoPause()
    }

    override fun getLayoutId(): Int = R.layout.activity_upload_video_options

    companion object {

        private const val SELECTED_MEDIA_ITEM = "selectedMediaItem"

        /**
         * Stores the Item under SELECTED_MEDIA_ITEM, the key onCreate reads back with
         * getParcelableExtra.
         */
        fun launchActivity(context: Context, videoItem: Item) {
            context.startActivity(Intent(context, UploadVideoOptionsActivity::class.java).apply {
                putExtra(SELECTED_MEDIA_ITEM, videoItem)
            })
        }
    }
}
