/*
 * Lets the user pick a cover image for a video: either a local clip about to be uploaded (an Item
 * extra) or an already uploaded video being edited (a VideoBean extra). onCreate builds the player
 * and seeds a grid with an optional current cover plus ten blank placeholders. It then fills the
 * blanks with frames, extracted locally on a background thread for uploads or fetched from the
 * server for edits. The user can select a grid item, add a screenshot of the video to the front of
 * the grid, or pick an image from the album. A chosen path is returned as the "selectedCoverPath"
 * result extra and the activity finishes; selection state lives in the adapter's items, and each
 * selection is also shown as the player's cover.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.adapter.CoverAdapter
import com.cytelix.piaoquanvideoplus.album.matisse.Matisse
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Item
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget.MediaGridInset
import com.cytelix.piaoquanvideoplus.album.matisse.internal.utils.PathUtils
import com.cytelix.piaoquanvideoplus.album.matisse.REQUEST_CODE_FOR_IMAGE
import com.cytelix.piaoquanvideoplus.album.matisse.launchAlbumForImage
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.bean.VideoFramesBean
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.player.AlbumVideoPlayer
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.videocreate.bean.ReProduceParams
import com.cytelix.piaoquanvideoplus.videocreate.bean.VideoPublishParams
import com.cytelix.piaoquanvideoplus.videocreate.codec.decode.Video2Bitmap
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.CommonUtil

import java.io.File

import kotlin.concurrent.thread

class ChooseCoverActivity : BaseActivity() {

    /**
     * Set only when launched with a local media Item; its presence selects the upload path
     * throughout: analytics, frame extraction and the player source.
     */
    private var mSelectedMedia: Item? = null
    /**
     * Set when launched from video editing, and used only where mSelectedMedia is null.
     */
    private var mEditVideoBean: VideoBean? = null


    /**
     * True for the upload entry; every analytics report in this screen is gated on it.
     */
    fun isUploadChooseCover(): Boolean {
        return mSelectedMedia != null
    }


    companion object {
        /**
         * Request code for the two launchers that wait for a result; the caller reads
         * "selectedCoverPath" from the returned Intent.
         */
        const val COVER_CHOOSE_REQUEST_CODE = 1000
        /**
         * Upload entry point; it starts the screen with startActivity, not for a result.
         */
        fun launchActivityFromUpload(context: Context, videoItem: Item,fromCreate:Boolean =false, projectId: String ="",
                                     reProduceParams: ReProduceParams?=null,
                                     videoPublishParams: VideoPublishParams?=null) {
            val intent = Intent(context, ChooseCoverActivity::class.java)
            intent.putExtra("selectedMediaItem", videoItem)
            intent.putExtra("fromCreate", fromCreate)
            intent.putExtra("projectId",projectId)
            reProduceParams?.also {
                intent.putExtra("reProduceParams", it)
            }
            videoPublishParams?.also {
                // Unless the video is a pure upload, composeCostTime becomes the time from
                // composeStartTime to now; uploadStartTime is then stamped as now. Both are set on
                // the caller's object before it is put into the Intent.
                if (!it.isPureUploadVideo) {
                    it.composeCostTime = System.currentTimeMillis() - it.composeStartTime
                }
                it.uploadStartTime = System.currentTimeMillis()
                intent.putExtra("videoPublishParams", it)
            }
            context.startActivity(intent)
        }

        fun launchActivityFromVideoEdit(
            context: Activity,
            editVideoBean: VideoBean,
            currentSelectedCoverPath: String = ""
        ) {
            val intent = Intent(context, ChooseCoverActivity::class.java)
            intent.putExtra(
                "editVideoBean",
                editVideoBean
            )
            // The extra is left out when empty; onCreate reads a missing extra back as an empty
            // string, so both mean there is no current cover.
            if (currentSelectedCoverPath.isNotEmpty()) {
                intent.putExtra("currentSelectedCoverPath", currentSelectedCoverPath)
            }
            context.startActivityForResult(intent, COVER_CHOOSE_REQUEST_CODE)
        }

        /**
         * Upload-style entry that, unlike launchActivityFromUpload, waits for a result with
         * COVER_CHOOSE_REQUEST_CODE.
         */
        fun launchActivity(context: Activity, videoItem: Item, currentSelectedCoverPath: String) {
            val intent = Intent(context, ChooseCoverActivity::class.java)
            intent.putExtra("selectedMediaItem", videoItem)
            if (currentSelectedCoverPath.isNotEmpty()) {
                intent.putExtra("currentSelectedCoverPath", currentSelectedCoverPath)
            }
            context.startActivityForResult(intent, COVER_CHOOSE_REQUEST_CODE)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_cover
    }

    internal val tag = "ChooseCoverActivity"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Which of these two extras is present decides the mode. The when block below needs one of
        // them so that mAlbumVideoMediaInfo is assigned before its rate is read.
        mSelectedMedia = intent.getParcelableExtra("selectedMediaItem")
        mEditVideoBean = intent.getParcelableExtra("editVideoBean")
        if (isUploadChooseCover()) {
            bizTypeAndObjectTypeReport("shanyinApp-upload_coverSelect",
                BizTypeAndObjectType("shanyinApp-upload_coverSelect", "pageView")
            )
        }
        // Passes the video's oriented width and height to the album picker; the chosen image comes
        // back through onActivityResult.
        findViewById<TextView>(R.id.choose_cover_container).setOnClickListener {
            if (isUploadChooseCover()) {
                bizTypeAndObjectTypeReport("shanyinApp-upload_coverSelect",
                    BizTypeAndObjectType("shanyinApp-uploadCoverButton", "buttonClick")
                )
            }
            //去选择封面
            launchAlbumForImage(
                this,
                REQUEST_CODE_FOR_IMAGE,
                mAlbumVideoMediaInfo.width,
                mAlbumVideoMediaInfo.height
            )
        }
        findViewById<TextView>(R.id.screen_shot_cover_container).setOnClickListener {
            //截取当前画面作为封面
            screenShot { bitmap, coverItem ->
                if (bitmap != null) {
                    // A bitmap arrives only when the video was playing. It is rotated for any
                    // degree other than 0 or 180; for 0 and 180 it is kept as is.
                    val rotateDegree = mAlbumVideoMediaInfo.rotateDegree
                    val newBitmap = if (rotateDegree != 0 && rotateDegree != 180) FileUtils.rotateBitmap(bitmap, rotateDegree.toFloat()) else bitmap
                    // If saving fails the lambda returns here and no item is added. When bitmap is
                    // null the coverItem already carries an existing image path and goes straight
                    // to the list.
                    coverItem.imagePath = FileUtils.saveBitmap(newBitmap, File(mCoverImageDirPath, "screenShot${System.currentTimeMillis()}.jpg")) ?: return@screenShot
                }
                addCoverItemFromScreenShot(coverItem)
            }
        }

        // Built first so the player exists before selectCover below calls release and setCover on
        // it.
        prepareVideo()

        val initList = mutableListOf<CoverItem>()
        var hasSelected = false
        val currentSelectedCoverPath = intent.getStringExtra("currentSelectedCoverPath") ?: ""
        if (currentSelectedCoverPath.isNotEmpty()) {
            // The current cover becomes item 0, already selected. selectCover runs before the
            // adapter exists, so its isInitialized guard skips the list pass and it only sets the
            // player cover.
            val coverItem = CoverItem(currentSelectedCoverPath, true, 4)
            initList.add(coverItem)
            //首先选中第一个
            selectCover(coverItem, true)
            hasSelected = true
        }
        // Ten blank items act as loading slots; showImage and the server response fill the first
        // blank one, in order.
        for (i in 0 until 10) {
            initList.add(CoverItem("", false, 2))
        }
        when {
            mSelectedMedia != null -> {
                // The cover directory must be set before prepareMediaInfo, because its background
                // thread saves frames into it.
                prepareCoverDir()
                prepareMediaInfo(mSelectedMedia!!, hasSelected)
            }
            mEditVideoBean != null -> {
                prepareEditCoverDir()
                prepareEditVideoInfo(mEditVideoBean!!)
            }
        }

        // Cover aspect from getRate, for example 0.5625 for a 1920x1080 video.
        val rate = mAlbumVideoMediaInfo.rate


        mCoverAdapter =
            CoverAdapter(R.layout.layout_item_choose_cover, initList, rate)


        findViewById<RecyclerView>(R.id.cover_recycler_view).setHasFixedSize(true)
        val spanCount = 2//列的数量
        findViewById<RecyclerView>(R.id.cover_recycler_view).layoutManager = GridLayoutManager(this, spanCount)
        val spacings = CommonUtil.dip2px(this, 10f)
        findViewById<RecyclerView>(R.id.cover_recycler_view).addItemDecoration(
            MediaGridInset(
                spanCount,
                spacings,
                true
            )
        )
        findViewById<RecyclerView>(R.id.cover_recycler_view).adapter = mCoverAdapter

        mCoverAdapter.setOnItemClickListener { baseQuickAdapter, view, position ->
            val selectedCover = mCoverAdapter.data[position]
            // A blank path means the slot is still waiting for a frame.
            if (selectedCover.imagePath.isBlank()) {
                ToastUtil.showToast("封面正在生成中，请稍候")
                return@setOnItemClickListener
            }
            // Reselecting the same item does nothing, so the player is not released again.
            if (selectedCover.isSelected) {
                return@setOnItemClickListener
            }
            selectCover(selectedCover)
        }

        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            if (isUploadChooseCover()) {
                bizTypeAndObjectTypeReport("shanyinApp-upload_coverSelect",
                    BizTypeAndObjectType("shanyinApp-uploadBackButton", "buttonClick")
                )
            }
            onBackPressed()
        }
        findViewById<TextView>(R.id.button_apply).setOnClickListener {
            if (isUploadChooseCover()) {
                bizTypeAndObjectTypeReport("shanyinApp-upload_coverSelect",
                    BizTypeAndObjectType("shanyinApp-uploadNextButton", "buttonClick")
                )
            }
            if (hasSelectCover()) {
                goNext()
            } else {
                ToastUtil.showToast("请选择封面")
            }
        }

    }

    /**
     * Created in onCreate after the frame thread has started. The thread reaches it only through
     * runOnUiThread, whose posted work runs on the main thread after onCreate returns.
     */
    internal lateinit var mCoverAdapter: CoverAdapter


    /**
     * Clears every item's flag, marks the given one and redraws the list, then shows its image as
     * the player cover. With stopPlay true, playback is released first; screenshots pass false so
     * the video keeps playing.
     */
    private fun selectCover(selectedCover: CoverItem, stopPlay: Boolean = true) {
        if (this::mCoverAdapter.isInitialized) {
            mCoverAdapter.data.forEach {
                it.isSelected = false
            }
            selectedCover.isSelected = true
            mCoverAdapter.notifyDataSetChanged()
        }
        //停止播放
        if (stopPlay) {
            findViewById<AlbumVideoPlayer>(R.id.choose_cover_player).release()
        }

        findViewById<AlbumVideoPlayer>(R.id.choose_cover_player).setCover(selectedCover.imagePath)

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker returns nothing to handle.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            REQUEST_CODE_FOR_IMAGE -> {
                // Only the first picked URI is used. Its file path is returned at once, which
                // finishes the screen without adding the image to the grid.
                val selectedUirs = Matisse.obtainResult(data)
                if (selectedUirs.isNotEmpty()) {
                    val selectedUri = selectedUirs[0]
                    val selectedFilePath = PathUtils.getPath(this, selectedUri)
                    saveCoverPath(selectedFilePath)
                }
            }

        }
    }

    private fun goNext() {
        val coverItemList = mCoverAdapter.data
        // At most one item is selected, because selectCover clears the others.
        val selectedCoverItem = coverItemList.firstOrNull { it.isSelected }

        if (selectedCoverItem != null) {
            saveCoverPath(selectedCoverItem.imagePath)
        }

    }

    /**
     * Ends the screen with RESULT_OK and the path under "selectedCoverPath".
     */
    private fun saveCoverPath(selectedFilePath: String) {
        val data = Intent()
        data.putExtra("selectedCoverPath", selectedFilePath)
        setResult(Activity.RESULT_OK, data)
        finish()
    }


    /**
     * Briefly lays a copy of the new cover over the player area. The copy is sized to the player
     * plus the seek bar offset and pushed down by the back button's height; the window locations
     * are only logged.
     */
    private fun showScreenShotAnimation(coverItem: CoverItem) {
        findViewById<AlbumVideoPlayer>(R.id.choose_cover_player).getPlayerContainer()
        val location = IntArray(2)
        findViewById<AlbumVideoPlayer>(R.id.choose_cover_player).getLocationInWindow(location)
        val playerContainerWidth = findViewById<AlbumVideoPlayer>(R.id.choose_cover_player).width
        val playerContainerHeight =
            findViewById<AlbumVideoPlayer>(R.id.choose_cover_player).height + resources.getDimensionPixelSize(R.dimen.seek_bar_height_offset)
        Log.e("showScreenShotAnimation", "locationInWindow = ${location[0]} , ${location[1]}" +
                " ,playerContainerWidth = $playerContainerWidth , playerContainerHeight =$playerContainerHeight ")
        findViewById<RecyclerView>(R.id.cover_recycler_view).scrollToPosition(0)
        val cloneView = ImageView(this)
        val params = FrameLayout.LayoutParams(playerContainerWidth, playerContainerHeight).apply {
            topMargin = findViewById<ImageView>(R.id.toolbar_back).height
        }

        cloneView.scaleType = ImageView.ScaleType.FIT_CENTER
        cloneView.setBackgroundColor(Color.parseColor("#FFFFFF"))
        val recyclerLocation = IntArray(2)
        findViewById<RecyclerView>(R.id.cover_recycler_view).getLocationInWindow(recyclerLocation)
        Log.e("showScreenShotAnimation", "recycler locationInWindow = ${recyclerLocation[0]} , ${recyclerLocation[1]}")

        findViewById<FrameLayout>(R.id.transition_container).addView(cloneView, params)

        Glide.with(this).load(coverItem.imagePath).asBitmap()
            .priority(Priority.HIGH)
            .fitCenter().into(cloneView)

        // The overlay is removed 300 ms after being posted, whether or not Glide has finished
        // loading it.
        cloneView.postDelayed(Runnable {
            findViewById<FrameLayout>(R.id.transition_container).removeView(cloneView)
        }, 300)
    }

    /**
     * Plays the overlay, then inserts the item at index 0 and selects it without releasing the
     * player.
     */
    fun addCoverItemFromScreenShot(coverItem: CoverItem) {
        //先播放动画
        showScreenShotAnimation(coverItem)
        //再添加到列表开头
        if (mCoverAdapter.data.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.cover_recycler_view).scrollToPosition(0)
        }
        mCoverAdapter.addData(0, coverItem)
        selectCover(coverItem, false)
    }

    /**
     * When the player is not playing, no bitmap is made. The callback gets an item pointing at an
     * existing image: the selected cover if any, else the first grid item for uploads or the
     * stored cover for edits. When playing, the player's frame grab supplies the bitmap along with
     * an empty-path item for the caller to fill.
     */
    fun screenShot(result: (bitmap: Bitmap?, coverItem: CoverItem) -> Unit) {
        if (!findViewById<AlbumVideoPlayer>(R.id.choose_cover_player).isInPlayingState) {
            //未在播放
            //优先查找已经选择的帧
            val coverList = mCoverAdapter.data
            val selectedCoverImg = coverList.firstOrNull { it.isSelected }
            if (selectedCoverImg != null) {
                //暂停后点击
                result.invoke(
                    null,
                    CoverItem(
                        selectedCoverImg.imagePath,
                        false,
                        1
                    )
                )
                return
            }
            if (mSelectedMedia != null) {
                //从相册进入视频编辑
                result.invoke(
                    null,
                    CoverItem(
                        mCoverAdapter.getItem(0).imagePath,
                        false,
                        1
                    )
                )
            }
            if (mEditVideoBean != null) {
                //从已经上传的视频进入视频编辑
                val coverImgPath = mEditVideoBean?.coverImg?.coverImgPath ?: ""
                result.invoke(
                    null,
                    CoverItem(coverImgPath, false, 1)
                )
            }
        } else {
            //正在播放
            findViewById<AlbumVideoPlayer>(R.id.choose_cover_player).taskShotPic {
                //截图
                result.invoke(it, CoverItem("", false, 1))
            }
        }
    }


    //视频媒体信息
    internal lateinit var mAlbumVideoMediaInfo: AlbumVideoMediaInfo


    /**
     * Reads rotation and size from the file's metadata and swaps width and height for 90 or 270,
     * so that they describe the picture as shown. These are stored with the cover rate, and frame
     * extraction runs on a new thread.
     */
    private fun prepareMediaInfo(mediaItem: Item, hasSelectCover: Boolean = false) {
        //准备好视频信息
        val videoToBitmap = Video2Bitmap()
        val path = PathUtils.getPath(this, mediaItem.uri)
        videoToBitmap.setDataSource(path)
        val media = MediaMetadataRetriever()
        media.setDataSource(path)
        val rotation = (media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)).toInt()
        //视频宽
        var rawWidth = (media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)).toInt()
        //视频高
        var rawHeight = (media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)).toInt()
        if (rotation == 90 || rotation == 270) {
            val temp = rawHeight
            rawHeight = rawWidth
            rawWidth = temp
        }
        val rate = getRate(rawWidth, rawHeight)
        //获得封面列表
        val numFrames = 10
        // The item duration is treated as milliseconds and converted to microseconds. For 20000 ms
        // the total is 20,000,000 µs and the delta 2,000,000 µs, giving times 1000, 2,000,000,
        // 4,000,000 … 18,000,000 µs; the first frame is taken at 1 ms instead of 0.
        val totalDurationUs = mediaItem.duration * 1000L
        val deltaDurationUs = totalDurationUs / numFrames
        val frameTimes = mutableListOf<Long>().apply {
            for (i in 0 until numFrames) {
                if (i == 0) {
                    add(1 * 1000L)
                } else {
                    add(i * deltaDurationUs)
                }
            }
        }

        Log.e(
            tag,
            "totalDurationUs = $totalDurationUs , so ... $frameTimes" + " deltaDurationUs=$deltaDurationUs"
        )
        //在子线程中逐帧生成封面
        thread {
            // If a current cover is already selected, no frame is auto-selected; otherwise the
            // first frame saved gets selected.
            var selected = hasSelectCover
            run frameLoop@{
                frameTimes.forEach {
                    // The file name is the video path plus a random number from 0 to 999.
                    val coverImagePath = "${path}${(Math.random() * 1000).toInt()}.jpg"
                    val success =
                        videoToBitmap.save(coverImagePath, this.mCoverImageDirPath, it, rate)
                    if (success) {
                        if (selected) {
                            showImage(coverImagePath, false)
                        } else {
                            selected = true
                            showImage(coverImagePath, true)
                        }
                    } else {
                        // The first failed save stops the loop, leaving later slots blank, so
                        // clicks on them show the waiting toast.
                        return@frameLoop
                    }
                }
            }
        }
        // Assigned after the thread starts; the thread itself does not read it.
        mAlbumVideoMediaInfo = AlbumVideoMediaInfo(rotation, rawWidth, rawHeight, rate)
        media.release()
    }

    /**
     * Called from the frame thread. It hops to the UI thread and fills the first blank slot,
     * selecting it when asked; null or blank paths are ignored, and if no blank slot is left the
     * frame is dropped.
     */
    fun showImage(coverImagePath: String?, isSelect: Boolean) {
        if (!coverImagePath.isNullOrBlank()) {
            runOnUiThread {
                //找到第一个加载中的item
                val firstLoadingItem = mCoverAdapter.data.firstOrNull { it.imagePath.isEmpty() }
                if (firstLoadingItem != null) {
                    val position = mCoverAdapter.data.indexOf(firstLoadingItem)
                    firstLoadingItem.imagePath = coverImagePath
                    mCoverAdapter.notifyItemChanged(position)
                    if (isSelect) {
                        selectCover(firstLoadingItem)
                    }
                }
            }

        }
    }


    /**
     * Edit mode assumes rotation 0, takes the size from the bean, then asks the server for cover
     * frames with the total time divided by 1000. Returned paths fill blank slots in order, extras
     * beyond the blanks are dropped, and none is auto-selected.
     */
    private fun prepareEditVideoInfo(editVideoBean: VideoBean) {
        mAlbumVideoMediaInfo = AlbumVideoMediaInfo(
            0,
            editVideoBean.realWidth,
            editVideoBean.realHeight,
            getRate(editVideoBean.realWidth, editVideoBean.realHeight)
        )

        mRxManager.add(RequestService.getInstance()
            .getCoverImagePaths(editVideoBean.id, editVideoBean.videoPath, (editVideoBean.totalTime / 1000))
            .subscribe(object : BaseResponseSubscriber<VideoFramesBean>() {
                override fun responseOnNext(response: VideoFramesBean) {
                    response.videoCoverImages.forEach { coverImagePath ->
                        //找到第一个加载中的item
                        val firstLoadingItem = mCoverAdapter.data.firstOrNull { it.imagePath.isEmpty() }
                        if (firstLoadingItem != null) {
                            val position = mCoverAdapter.data.indexOf(firstLoadingItem)
                            firstLoadingItem.imagePath = coverImagePath
                            mCoverAdapter.notifyItemChanged(position)
                        }
                    }
                }
            }))
    }


    //封面项的高宽比
    private fun getRate(rawWidth: Int, rawHeight: Int): Float {

        //默认约16:9
        var rate = 0.56f
        // Gives the height-to-width ratio of cover items: 1.0 for portrait, else the real ratio
        // with 0.56 as a floor. 1920x1080 gives 0.5625; 2560x1080 gives 0.42, raised to 0.56;
        // 1080x1920 gives 1.0; a square 1000x1000 also gives 1.0, through the else branch.
        if (rawHeight > rawWidth) {
            rate = 1.0f
        } else {
            val originRate = (rawHeight / rawWidth.toFloat())
            if (originRate > rate) {
                rate = originRate
            }
        }
        return rate
    }

    //封面目录
    internal var mCoverImageDirPath = ""

    /**
     * Each upload visit gets a fresh directory named by the current time in milliseconds, with an
     * autoFrameImage subfolder that is created if absent.
     */
    private fun prepareCoverDir() {
        mCoverImageDirPath =
            "${FileUtils.getUploadTaskDir(System.currentTimeMillis().toString())}${File.separator}autoFrameImage"
        val coverDir = File(mCoverImageDirPath)
        if (!coverDir.exists()) {
            coverDir.mkdirs()
        }
    }

    /**
     * Edit mode reuses the shared edit cover directory and does not create it here.
     */
    private fun prepareEditCoverDir() {
        mCoverImageDirPath = FileUtils.getEditCoverDir()
    }


    /**
     * Goes by the selection flags in the adapter, so an item in a loading slot never counts until
     * it is filled and chosen.
     */
    private fun hasSelectCover(): Boolean {
        val coverList = mCoverAdapter.data
        coverList.forEach {
            if (it.isSelected) {
                return true
            }
        }
        return false
    }


    override fun onPause() {
        super.onPause()
        // Pauses playback when the screen leaves the foreground.
        findViewById<AlbumVideoPlayer>(R.id.choose_cover_player).onVideoPause()
    }

    private fun getVideoUrl(): String {
        var videoUrl = ""
        when {
            mSelectedMedia != null -> {
                val path = PathUtils.getPath(this, mSelectedMedia!!.uri)
                // A local file becomes a file: URL, while edit mode plays the stored video path;
                // with neither extra the URL stays empty.
                videoUrl = "file:/$path"
            }
            mEditVideoBean != null -> {
                videoUrl = mEditVideoBean?.videoPath ?: ""
            }
        }
        return videoUrl
    }

    private fun prepareVideo() {
        //初始化播放器
        val videoUrl = getVideoUrl()
        // Touch gestures, caching and auto rotation are off, and playback starts as soon as the
        // video is prepared.
        val gsyVideoOption = GSYVideoOptionBuilder()
        gsyVideoOption.setUrl(videoUrl)
            .setIsTouchWiget(false)
            .setIsTouchWigetFull(false)
            .setCacheWithPlay(false)
            .setRotateViewAuto(false)
            .setStartAfterPrepared(true)
        gsyVideoOption.build(findViewById<AlbumVideoPlayer>(R.id.choose_cover_player))

        // Until a cover is selected, the player shows the media's content URI or the stored cover
        // image, along with the video's duration.
        if (mSelectedMedia != null) {
            findViewById<AlbumVideoPlayer>(R.id.choose_cover_player).setCover(mSelectedMedia!!.contentUri)
            findViewById<AlbumVideoPlayer>(R.id.choose_cover_player).setVideoDuration(mSelectedMedia!!.duration)
        } else if (mEditVideoBean != null) {
            findViewById<AlbumVideoPlayer>(R.id.choose_cover_player).setCover(mEditVideoBean?.coverImg?.coverImgPath ?: "")
            findViewById<AlbumVideoPlayer>(R.id.choose_cover_player).setVideoDuration(mEditVideoBean!!.totalTime.toLong())
        }

        findViewById<AlbumVideoPlayer>(R.id.choose_cover_player).setSeekBarHeightAndMargin(
            resources.getDimensionPixelSize(R.dimen.seek_bar_height),
            resources.getDimensionPixelSize(R.dimen.seek_bar_height_offset)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
