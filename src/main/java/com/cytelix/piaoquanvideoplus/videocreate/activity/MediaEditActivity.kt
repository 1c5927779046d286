package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.arthenica.mobileffmpeg.FFmpeg
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.cytelix.core.gles.OpenGLUtils
import com.cytelix.core.gles.drawer.BitmapDrawer
import com.cytelix.core.gles.drawer.CreateGlobalInfo
import com.cytelix.core.gles.drawer.GifBitmapDrawer
import com.cytelix.core.gles.drawer.IDrawer
import com.cytelix.core.gles.drawer.VideoDrawer
import com.cytelix.core.utils.ExifInterfaceCompat
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.Rotation
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.common.SelectedMediaUpdateEvent
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.util.layoutmanager.CenterLayoutManager
import com.cytelix.piaoquanvideoplus.videocreate.adapter.CreateMediaSelectedAdapter
import com.cytelix.piaoquanvideoplus.videocreate.adapter.VideoFrameAdapter
import com.cytelix.piaoquanvideoplus.videocreate.bean.MaterialMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.videocreate.codec.player.VideoCodecPlayer
import com.cytelix.piaoquanvideoplus.videocreate.db.MediaMaterialModel
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaMaterialDownloader
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaSelectionSpec
import com.cytelix.piaoquanvideoplus.videocreate.opengl.OpenGLTools
import com.cytelix.piaoquanvideoplus.videocreate.util.CreateUtil
import com.cytelix.piaoquanvideoplus.videocreate.view.rangeslider.RangeSlider
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import java.io.File
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.concurrent.thread
import kotlinx.android.synthetic.main.activity_media_edit.*
import org.greenrobot.eventbus.EventBus

/**
 * Activity that previews the chosen media on a GLSurfaceView, lets the user trim video with a
 * range slider, and receives material download results as a DownloadTaskListener.
 */
class MediaEditActivity : BaseActivity(), GLSurfaceView.Renderer, MediaMaterialDownloader.DownloadTaskListener {

    /**
     * Number of thumbnails pulled from a video, and the divisor for each thumbnail cell's width.
     */
    val FRAME_COUNT = 5
    /**
     * Read on the thumbnail worker thread so the frame loop can stop early; on destroy, FFmpeg is
     * cancelled only when this flag is set.
     */
    @Volatile
    var isExitFFmpeg: Boolean = false
    /**
     * Set on the GL thread in onSurfaceCreated; onNotFirstResume checks it so it only queues a
     * redisplay once a surface exists.
     */
    private var mSurfaceCreated: Boolean = false
    var isNeedEditView: Boolean = false
    /**
     * Guards mDrawers, because displayMedia rebuilds the list while onDrawFrame iterates it on the
     * GL thread.
     */
    private val mLock = Any()
    var mVideoCodecPlayer: VideoCodecPlayer? = null
    private lateinit var mAdapter: CreateMediaSelectedAdapter
    lateinit var mVideoFrameAdapter: VideoFrameAdapter
    private var mPosition: Int = 0
    /**
     * The canvas size from setCanvasType, handed to every drawer as its world size.
     */
    private var mWorldWidth: Int = 0
    private var mWorldHeight: Int = 0
    private val mDrawers = mutableListOf<IDrawer>()
    private var createGlobalInfo: CreateGlobalInfo = CreateGlobalInfo()


    /**
     * The media list is handed over through this shared list, not through the Intent; only the
     * position and flags go in extras.
     */
    companion object {
        private val medias = mutableListOf<MediaItemEntity>()

        // Replaces the shared list with curMedias before starting the activity, so position must
        // index into curMedias.
        fun launchActivity(context: Context, createGlobalInfo: CreateGlobalInfo, curMedias: List<MediaItemEntity>, position: Int,
                           isNeedEditView: Boolean = true) {
            medias.clear()
            medias.addAll(curMedias)
            val intent = Intent(context, MediaEditActivity::class.java)
            intent.putExtra("createGlobalInfo", createGlobalInfo)
            intent.putExtra("clickPosition", position)
            intent.putExtra("isNeedEditView", isNeedEditView)
            context.startActivity(intent)
        }

    }

    override fun getLayoutId(): Int = R.layout.activity_media_edit

    override fun keepScreenOn(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extras are read before setCanvasType because it sizes the surface from
        // createGlobalInfo.widthHeightRatio.
        mPosition = intent.getIntExtra("clickPosition", 0)
        isNeedEditView = intent.getBooleanExtra("isNeedEditView", false)
        createGlobalInfo = intent.getParcelableExtra("createGlobalInfo")
        setCanvasType()

        // An empty list leaves nothing to index by mPosition, so the screen shows a toast and
        // closes.
        if (medias.isEmpty()) {
            ToastUtil.showToast("无可用素材，请重试")
            finish()
            return
        }

        mAdapter = CreateMediaSelectedAdapter(medias)
        // The adapter's scene code is 2 when the edit controls are wanted and 5 otherwise.
        if (isNeedEditView) {
            mAdapter.setFromScene(2)
        } else {
            mAdapter.setFromScene(5)
        }
        mAdapter.setSelectedPosition(mPosition)
        edit_medias_recycler_view.layoutManager = CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        edit_medias_recycler_view.adapter = mAdapter
        edit_medias_recycler_view.smoothScrollToPosition(mPosition)
        // Assumes clickPosition is a valid index into the handed-over list.
        val entity = mAdapter.data[mPosition]
        setSelectedStatus(entity)

        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Tapping the item already shown does nothing, so playback does not restart.
                if (mPosition == position) {
                    return
                }
                val item = mAdapter.data[position]
                // The size checks run only for a non-empty path whose file has a size above zero,
                // so a material that has not been downloaded yet passes straight through.
                if (item.isVideo() && !TextUtils.isEmpty(item.path) && FileUtils.getFileSize(item.path) > 0 && !Utils.checkBigFileAvailable(item.path)) {
                    ToastUtil.showToast("暂不支持该类型素材")
                    return
                }
                if (!TextUtils.isEmpty(item.path) && FileUtils.getFileSize(item.path) > 0 && !Utils.checkFileAvailable(item.path)) {
                    ToastUtil.showToast("选择的素材最大限制为:500MB")
                    return
                }
                mPosition = position
                mAdapter.setSelectedPosition(mPosition)
                setSelectedStatus(item)
                mAdapter.notifyDataSetChanged()
                // displayMedia creates GL textures, so it is queued onto the GL thread and not run
                // here on the UI thread.
                edit_gl_surface.queueEvent { displayMedia(item) }
            }
        })

        // Worked example: a 1080px-wide screen at density 3 gives (1080 - 108) / 5 = 194px per
        // thumbnail cell.
        val itemWidth = (App.get().screenWidth - CommonUtil.dip2px(this, 36f)) / FRAME_COUNT
        mVideoFrameAdapter = VideoFrameAdapter(R.layout.layout_edit_video_frame, mutableListOf(), itemWidth)
        video_frame_recycler_view.adapter = mVideoFrameAdapter
        // Scrolling is disabled because the five cells are sized to fill the strip exactly.
        video_frame_recycler_view.layoutManager = object : LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean = false
        }

        edit_gl_surface.setEGLContextClientVersion(2)
        edit_gl_surface.setRenderer(this)
        range_slider.setRangeChangeListener(object : RangeSlider.OnRangeChangeListener {
            override fun onKeyDown(type: Int) {
            }

            // Seeks to pinIndex percent of the clip; with a duration of 20000 and pin 25, the
            // result is 20000*1000*25/100/1000 = 5000, in the same unit as duration.
            override fun onProgressUp(pinIndex: Int) {
                val duration = (mAdapter.data[mPosition] as MediaItemEntity).duration * 1000
                if (duration > 0) {
                    val progress = duration * pinIndex / 100 / 1000
                    mVideoCodecPlayer?.setCurrentTime(progress)
                }
            }

            // Type 1 is the left pin and sets the start; type 2 is the right pin and sets the end;
            // both are written to the player and to the entity.
            override fun onKeyUp(type: Int, leftPinIndex: Int, rightPinIndex: Int) {
                val entity = mAdapter.data[mPosition] as MediaItemEntity
                val duration = entity.duration * 1000
                if (duration > 0) {
                    if (type == 1) {
                        // Worked example: a duration of 12000 and left pin 25 gives a start of
                        // 3000; the log then prints 3000*100/12000 = 25.
                        val startTime = duration * leftPinIndex / 100 / 1000
                        mVideoCodecPlayer?.setStartTime(startTime)
                        entity.startTime = startTime
                        Log.e(TAG, "progress = ${startTime * 100 / entity.duration}")
                    } else if (type == 2) {
                        val endTime = duration * rightPinIndex / 100 / 1000
                        mVideoCodecPlayer?.setEndTime(endTime)
                        entity.endTime = endTime
                    }
                    // 更新UI
                    displayMediaOperation(entity)
                    // 通知更新数据
                    EventBus.getDefault().post(SelectedMediaUpdateEvent(entity))
                }
            }
        })
        MediaMaterialDownloader.registerObserver(this)
    }


    /**
     * Precondition: mPosition indexes mAdapter.data; each caller that reads the shown item goes
     * through here.
     */
    fun getCurrentEntity(): MediaItemEntity = mAdapter.data[mPosition]


    /**
     * Wrapped in runOnUiThread because this is usually reached from the GL thread inside
     * displayMedia.
     */
    private fun displayMediaOperation(item: MediaItemEntity) {
        runOnUiThread {
            // 仅视频素材显示裁剪控件
            range_slider.visibility = if (item.isVideo()) View.VISIBLE else View.GONE
            video_frame_recycler_view.visibility = if (item.isVideo()) View.VISIBLE else View.GONE
        }
    }


    /**
     * Must run on the GL thread, because it creates textures and clears the buffer; it clears the
     * drawers and stops any player first, so exactly one item's drawer is left.
     */
    fun displayMedia(item: MediaItemEntity) {
        synchronized<Unit>(mLock) {
            displayMediaOperation(item)
            stopVideoPlayIfNecessary()
            mDrawers.clear()
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT or GLES20.GL_COLOR_BUFFER_BIT)
            if (item.isImage()) {
                val path = item.path
                // A file that cannot be decoded leaves mDrawers empty, so the surface just stays
                // cleared.
                val bitmap = BitmapFactory.decodeFile(path)
                if (bitmap != null) {
                    val drawer = BitmapDrawer(bitmap)
                    // The EXIF orientation is turned into a Rotation so photos taken in portrait
                    // are not drawn sideways.
                    val rotation = Rotation.fromInt(ExifInterfaceCompat.getExifOrientation(path))
                    drawer.setRotation(rotation)
                    drawer.setWorldSize(mWorldWidth, mWorldHeight)
                    drawer.setViewSize(bitmap.width, bitmap.height)
                    drawer.setScaleType(item.scaleType)
                    drawer.setTextureID(OpenGLTools.createTextureIds(1)[0])
                    mDrawers.add(drawer)
                }
            } else if (item.isGif()) {
                val path = item.path
                val drawer = GifBitmapDrawer(path)
                drawer.setWorldSize(mWorldWidth, mWorldHeight)
                // The GIF drawer takes its source size from the entity's stored width and height,
                // not from metadata.
                drawer.setViewSize(item.width, item.height)
                drawer.setScaleType(item.scaleType)
                drawer.setTextureID(OpenGLTools.createTextureIds(1)[0])
                mDrawers.add(drawer)
            } else if (item.isVideo()) {
                // Thumbnails load on their own thread while the player is set up here.
                getVideoFrameBitmap(item)
                val path = item.path
                val drawer = VideoDrawer()
                val rotation = Rotation.fromInt(ExifInterfaceCompat.getMediaMetadataOrientation(path))
                drawer.setRotation(rotation)
                drawer.setWorldSize(mWorldWidth, mWorldHeight)
                // The index 0 result is used as width and index 1 as height for the drawer's view
                // size.
                val mediaMetadataWidthHeight = ExifInterfaceCompat.getMediaMetadataWidthHeight(path)
                drawer.setViewSize(mediaMetadataWidthHeight[0], mediaMetadataWidthHeight[1])
                drawer.setTextureID(OpenGLTools.createTextureIds(1)[0])
                drawer.setScaleType(item.scaleType)
                runOnUiThread {
                    // The loading view is shown before playback starts; hiding it is left to the
                    // player listener.
                    download_loading_view.visibility = View.VISIBLE
                }
                mVideoCodecPlayer = VideoCodecPlayer(path, drawer)
                mVideoCodecPlayer?.setPlayerListener(DisplayMediaPlayerListener(drawer, this, item))
                mVideoCodecPlayer?.setStartTime(item.startTime)
                // An endTime of 0 means no trim end, so the player keeps its default end.
                if (item.endTime > 0) {
                    mVideoCodecPlayer?.setEndTime(item.endTime)
                }
                mVideoCodecPlayer?.setAutoPlay(true)
                if (item.duration > 0) {
                    // The slider is given percentages; for example, start 3000, endTime 0 and
                    // duration 12000 give a range of 25 to 100.
                    val progress = item.startTime * 100 / item.duration
                    var endProgress = if (item.endTime > 0) item.endTime else item.duration
                    endProgress = 100 * endProgress / item.duration
                    runOnUiThread {
                        range_slider.setCutRange(progress.toInt(), endProgress.toInt())
                    }
                }
                mVideoCodecPlayer?.changeVolume(item.volume.toFloat())
                mDrawers.add(drawer)
            }
        }
    }

    private fun getVideoFrameBitmap(mediaItemEntity: MediaItemEntity) {
        // A blank path, such as a material still downloading, produces no thumbnails.
        if (mediaItemEntity.path.isEmpty()) {
            LogUtils.e(TAG, "path is empty? ${mediaItemEntity.path}")
            return
        }
        thread {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(mediaItemEntity.path)
                val frames = mutableListOf<Bitmap>()
                for (index in 0 until FRAME_COUNT) {
                    if (isExitFFmpeg) {
                        break
                    }
                    // Frames are taken at evenly spaced times, index/5 of the way in; the factor
                    // of 1000 turns a millisecond duration into the microseconds getFrameAtTime
                    // expects. A duration of 10000 gives 0, 2, 4, 6 and 8 seconds.
                    val timeUs = mediaItemEntity.duration * 1000 * index / FRAME_COUNT
                    // getFrameAtTime can return null, and those frames are skipped, so fewer than
                    // five thumbnails can appear.
                    retriever.getFrameAtTime(timeUs)?.let { frames.add(it) }
                }
                // Adapter changes must happen on the UI thread; the old thumbnails are replaced,
                // not appended.
                runOnUiThread {
                    mVideoFrameAdapter.data.clear()
                    mVideoFrameAdapter.addData(frames)
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "getVideoFrameBitmap failed ${e.message}")
            } finally {
                // The retriever is released in every case, including after a failed setDataSource.
                retriever.release()
            }
        }
    }


    private fun stopVideoPlayIfNecessary() {
        mVideoCodecPlayer?.stop()
        // Clearing the field makes repeated calls (onPause, displayMedia, onDestroy) harmless
        // no-ops.
        mVideoCodecPlayer = null
    }

    private fun setSelectedStatus(mediaItemEntity: MediaItemEntity) {
        // When selected, the badge shows the item's order number from MediaSelectionSpec;
        // otherwise it is blank.
        if (MediaSelectionSpec.isSelected(mediaItemEntity)) {
            edit_media_select_text.text = "取消"
            edit_media_count_text.setBackgroundResource(R.drawable.video_create_media_select_num)
            edit_media_count_text.text = MediaSelectionSpec.checkedNumOf(mediaItemEntity).toString()
        } else {
            edit_media_select_text.text = "选择"
            edit_media_count_text.setBackgroundResource(R.drawable.video_create_media_select)
            edit_media_count_text.text = ""
        }
    }

    fun onClick(view: View) {
        when (view.id) {
            R.id.edit_button_close -> {
                finish()
            }
            R.id.edit_media_count_text, R.id.edit_media_select_text -> {
                // This reads the shared companion list at mPosition rather than mAdapter.data.
                val entity = medias[mPosition]
                if (entity.isVideo() && !TextUtils.isEmpty(entity.path) && FileUtils.getFileSize(entity.path) > 0 && !Utils.checkBigFileAvailable(entity.path)) {
                    ToastUtil.showToast("暂不支持该类型素材")
                    return
                }
                if (!TextUtils.isEmpty(entity.path) && FileUtils.getFileSize(entity.path) > 0 && !Utils.checkFileAvailable(entity.path)) {
                    ToastUtil.showToast("选择的素材最大限制为:500MB")
                    return
                }
                // Toggles selection, then refreshes the label and badge from the new state.
                if (MediaSelectionSpec.isSelected(entity)) {
                    MediaSelectionSpec.unSelectMedia(entity)
                } else {
                    MediaSelectionSpec.selectMedia(entity, false)
                }
                setSelectedStatus(entity)
            }
            R.id.fit_auto_container -> {
                setFitType(1)
            }
            R.id.fit_recycler_container -> {
                setFitType(2)
            }
            R.id.fit_end_container -> {
                setFitType(3)
            }

            R.id.iv_video_pause, R.id.gl_surface_view_container -> {
                // Passes the opposite of the current pause flag; with no player the call is
                // skipped, and the icon then reflects whatever pause state the player now reports.
                mVideoCodecPlayer?.setRunStatus(!(mVideoCodecPlayer?.isPause() ?: true))
                iv_video_pause.visibility = if (mVideoCodecPlayer?.isPause() == true) View.VISIBLE else View.GONE
            }
            R.id.edit_change_scale_icon -> {
                // Toggles between CENTER_INSIDE and CENTER_CROP; any other stored scale type
                // becomes CENTER_INSIDE.
                getCurrentEntity().scaleType = if (getCurrentEntity().scaleType == OpenGLUtils.ScaleType.CENTER_INSIDE) {
                    OpenGLUtils.ScaleType.CENTER_CROP
                } else {
                    OpenGLUtils.ScaleType.CENTER_INSIDE
                }
                // Live drawers are updated so the change shows on the next frame without
                // rebuilding them.
                mDrawers.forEach {
                    it.setScaleType(getCurrentEntity().scaleType)
                }
                // Other screens learn of the new scale type through this event.
                EventBus.getDefault().post(SelectedMediaUpdateEvent(getCurrentEntity()))
            }
        }
    }

    /**
     * Highlights the one option (1, 2 or 3) that matches fitType and stores it on the current
     * entity; unlike scale changes, no update event is posted.
     */
    fun setFitType(fitType: Int) {
        fit_auto_image.setImageResource(if (fitType == 1) R.mipmap.fit_auto_selected else R.mipmap.fit_auto)
        fit_auto_text.setTextColor(ContextCompat.getColor(this, if (fitType == 1) R.color.follow_red else R.color.c_969696))
        fit_recycler_image.setImageResource(if (fitType == 2) R.mipmap.fit_recycler_selected else R.mipmap.fit_recycler)
        fit_recycler_text.setTextColor(ContextCompat.getColor(this, if (fitType == 2) R.color.follow_red else R.color.c_969696))
        fit_end_image.setImageResource(if (fitType == 3) R.mipmap.fit_end_selected else R.mipmap.fit_end)
        fit_end_text.setTextColor(ContextCompat.getColor(this, if (fitType == 3) R.color.follow_red else R.color.c_969696))
        getCurrentEntity().fitType = fitType
    }

    override fun onPause() {
        super.onPause()
        // Playback stops whenever the activity leaves the foreground; onNotFirstResume restarts
        // it.
        stopVideoPlayIfNecessary()
    }

    override fun onNotFirstResume() {
        super.onNotFirstResume()
        // Before the surface exists, onSurfaceCreated shows the media itself, so there is nothing
        // to redisplay yet.
        if (mSurfaceCreated) {
            edit_gl_surface.queueEvent { displayMedia(getCurrentEntity()) }
        }
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(0f, 0f, 0f, 0f)
        GLES20.glEnable(GLES20.GL_BLEND)
        // Standard alpha blending, so transparent parts of images and GIFs blend with what is
        // behind them.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        mSurfaceCreated = true
        // For a material item, the download path is refreshed from the local record first, so an
        // already-downloaded material can show at once.
        val isMaterialItem = if (getCurrentEntity() is MaterialMediaItem) {
            val localPath = MediaMaterialModel.getLocalPath((getCurrentEntity() as MaterialMediaItem).materialKey)
            (getCurrentEntity() as MaterialMediaItem).downloadPath = localPath ?: ""
            true
        } else {
            false
        }
        if (getCurrentEntity().path.isNotBlank()) {
            if (File(getCurrentEntity().path).exists()) {
                displayMedia(getCurrentEntity())
            } else {
                runOnUiThread {
                    ToastUtil.showToast("资源不存在")
                    finish()
                }
            }
        } else if (isMaterialItem) {
            runOnUiThread {
                download_loading_view.visibility = View.VISIBLE
            }
        }
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        Log.e(TAG, "onSurfaceChanged width = $width , height = $height")
        GLES20.glViewport(0, 0, width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        // The buffer is cleared outside the lock; only the drawer list needs protecting.
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT or GLES20.GL_COLOR_BUFFER_BIT)
        synchronized(mLock) {
            mDrawers.forEach {
                it.draw()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        MediaMaterialDownloader.unRegisterObserver(this)
        // The player is stopped before the drawers are released, so the player is no longer
        // feeding a drawer that has been freed.
        stopVideoPlayIfNecessary()
        mDrawers.forEach {
            it.release()
        }
        mVideoCodecPlayer?.setPlayerListener(null)
        if (isExitFFmpeg) {
            FFmpeg.cancel()
        }
    }

    override fun onDownloadEvent(downloadPayload: MediaMaterialDownloader.DownloadPayload) {
        Log.e("onDownloadEvent", "url = ${downloadPayload.downloadKey} , type = ${downloadPayload.type} , path = ${downloadPayload.path}")
        // Events for other keys, or when a non-material item is shown, are ignored.
        if (getCurrentEntity() is MaterialMediaItem && downloadPayload.downloadKey == (getCurrentEntity() as MaterialMediaItem).materialKey) {
            // Type 3 delivers the downloaded path and shows the item; type 2 closes the screen;
            // any other type does nothing.
            if (downloadPayload.type == 3) {
                Log.e("onDownloadEvent", "url = ${(getCurrentEntity() as MaterialMediaItem).materialKey}")
                (getCurrentEntity() as MaterialMediaItem).downloadPath = downloadPayload.path ?: ""
                displayMedia(getCurrentEntity())
            } else if (downloadPayload.type == 2) {
                runOnUiThread {
                    ToastUtil.showToast("资源不存在")
                }
                finish()
            }
        }
    }

    private fun setCanvasType() {
        // Both bounds come from the screen width minus 36dp; CreateUtil fits the project's
        // width-to-height ratio inside them, and the result becomes both the world size and the
        // surface's layout size.
        val commonParentWidthPadding = App.get().screenWidth - getDp(36)
        val commonParentHeightPadding = App.get().screenWidth - getDp(36)
        val finalComputeValue = CreateUtil.calculateWidthAndHeight(
            commonParentWidthPadding,
            commonParentHeightPadding,
            createGlobalInfo.widthHeightRatio
        )

        Log.e(TAG, "calculateWidthAndHeight [${finalComputeValue[0]},${finalComputeValue[1]}]")
        mWorldWidth = finalComputeValue[0]
        mWorldHeight = finalComputeValue[1]

        val params = edit_gl_surface.layoutParams
        params.width = finalComputeValue[0]
        params.height = finalComputeValue[1]
        edit_gl_surface.layoutParams = params
    }
}
