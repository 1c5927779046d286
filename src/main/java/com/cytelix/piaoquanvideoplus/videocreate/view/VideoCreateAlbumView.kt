/*
 * Shows the device's local photos and videos one album at a time, with a popup to switch albums
 * and tabs to filter the grid to all items, videos only or images only. setPageInstance starts
 * AlbumCollection. onAlbumLoad then rebuilds mAlbumList on the main thread, drops ignored albums
 * and selects the stored album index. onAlbumSelected restarts AlbumMediaCollection for that
 * album, and onAlbumMediaLoad turns the cursor into mCurrentAlbumAllMedias, which
 * getCurrentMediaTypeResult filters and setList or incremental adapter inserts display.
 * mAlbumMediaLoadByAlbumChanged gates onAlbumMediaLoad, so a media load changes the list only
 * after an album change, an album reload or the first load.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Album
import com.cytelix.piaoquanvideoplus.album.matisse.internal.entity.Item
import com.cytelix.piaoquanvideoplus.album.matisse.internal.loader.AlbumMediaLoader
import com.cytelix.piaoquanvideoplus.album.matisse.internal.model.AlbumCollection
import com.cytelix.piaoquanvideoplus.album.matisse.internal.model.AlbumMediaCollection
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget.AlbumWindow
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.RecyclerViewUtils
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseVisualMaterialActivity
import com.cytelix.piaoquanvideoplus.videocreate.adapter.VideoCreateMediaAdapter
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import com.cytelix.piaoquanvideoplus.view.ScrollRecyclerView

/**
 * Acts as the listener for three sources: album list loads from AlbumCollection, popup picks from
 * AlbumWindow, and per-album media loads from AlbumMediaCollection.
 */
open class VideoCreateAlbumView : BaseVideoCreateView, AlbumCollection.AlbumCallbacks, AlbumWindow.OnAlbumSelectedListener, AlbumMediaCollection.AlbumMediaCallbacks {

    companion object {

        //专辑媒资类型 / 全部
        const val ALBUM_MEDIA_TYPE_ALL = 1
        //仅仅视频
        const val ALBUM_MEDIA_TYPE_VIDEO = 2
        //仅仅图片
        const val ALBUM_MEDIA_TYPE_IMAGE = 3
    }

    /**
     * Stays null until the album name is first tapped, and a new window replaces it on each tap;
     * updateAlbumInfo keeps it to refresh the open popup's rows.
     */
    var mAlbumWindow: AlbumWindow? = null

    /**
     * Set once in updateAlbumInfo, so the video album's count and cover come only from the first
     * media load that reaches it.
     */
    private var mLoadVideoAlbumInfo: Boolean = false //是否已更新过视频专辑信息

    //相册集合
    val mAlbumList: MutableList<Album> = mutableListOf()

    constructor(context: Context) : super(context) {
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

    }

    //专辑集合
    val mAlbumCollection = AlbumCollection()

    //专辑媒资集合
    private val mAlbumMediaCollection = AlbumMediaCollection()

    /**
     * Starts true so the very first media load is displayed; reset to false at the end of every
     * handled load.
     */
    private var mAlbumMediaLoadByAlbumChanged = true //本地媒资列表刷新是否是专辑切换引起的

    private var mAlbumMediaType = ALBUM_MEDIA_TYPE_ALL //当前专辑媒资类型,默认为全部

    /**
     * Unfiltered media of the selected album; for the all filter, getCurrentMediaTypeResult hands
     * back this same list instance rather than a copy.
     */
    private var mCurrentAlbumAllMedias: MutableList<MediaItemEntity> = mutableListOf() //当前专辑下的全部媒资

    override fun getLayoutId(): Int {
        return R.layout.layout_video_create_album_view
    }

    override fun doInit() {
        //选择专辑弹窗逻辑处理
        findViewById<TextView>(R.id.create_album_name_text).setOnClickListener {
            // The popup reads the shared mAlbumList and the current selection index, and reports
            // picks back through onAlbumItemSelected.
            mAlbumWindow = AlbumWindow(context, mAlbumList, this, mAlbumCollection.currentSelection)
            mAlbumWindow!!.show()
        }

        // Syncs the tab indicators with mAlbumMediaType, which setDefaultMediaType may already
        // have changed.
        updateSelectStatus() //更新选择状态

        //全部
        findViewById<TextView>(R.id.video_create_album_type_all).setOnClickListener {
            setCurrentAlbumMediaType(ALBUM_MEDIA_TYPE_ALL)
        }

        //视频
        findViewById<TextView>(R.id.video_create_album_type_video).setOnClickListener {
            setCurrentAlbumMediaType(ALBUM_MEDIA_TYPE_VIDEO)
        }

        //照片
        findViewById<TextView>(R.id.video_create_album_type_image).setOnClickListener {
            setCurrentAlbumMediaType(ALBUM_MEDIA_TYPE_IMAGE)
        }
    }

    //设置默认的媒资筛选方式
    fun setDefaultMediaType(type: Int) {
        // Stores the type and repaints the tabs without rebuilding the list; the next setList or
        // media load applies it. A value outside 1 to 3 highlights no tab and makes
        // getCurrentMediaTypeResult return an empty list.
        mAlbumMediaType = type
        updateSelectStatus()
    }

    /**
     * 设置当前专辑媒资类型
     *
     * @param type 1:全部 2 视频 3 图片
     */
    private fun setCurrentAlbumMediaType(type: Int, updateList: Boolean = true) {

        // Re-tapping the active tab returns here, so the list is not rebuilt and scrolled back to
        // the top.
        if (mAlbumMediaType == type) { //类型未变更
            return
        }

        mAlbumMediaType = type

        updateSelectStatus() //更新选中状态指示器

        // The filtered list goes through setList, which either shows the matching empty state or
        // fills the adapter and scrolls to the top.
        setList(getCurrentMediaTypeResult()) //设置RecyclerView数据源
    }

    /**
     * 更新筛选标签的选中指示器状态
     */
    @SuppressLint("ResourceAsColor", "ResourceType")
    private fun updateSelectStatus() {
        //全部
        findViewById<View>(R.id.video_create_album_type_all_indicator).visibility =
            if (mAlbumMediaType == ALBUM_MEDIA_TYPE_ALL) View.VISIBLE else View.INVISIBLE
        // Each tab's indicator, color and bold state use the same comparison, so for types 1, 2 or
        // 3 exactly one tab is highlighted.
        findViewById<TextView>(R.id.video_create_album_type_all).setTextColor(
            ContextCompat.getColor(
                context,
                if (mAlbumMediaType == 1) R.color.music_point_album_type_select else R.color.music_point_album_type_un_select
            )
        )
        findViewById<TextView>(R.id.video_create_album_type_all).paint.isFakeBoldText =
            if (mAlbumMediaType == ALBUM_MEDIA_TYPE_ALL) true else false
        //视频
        findViewById<View>(R.id.video_create_album_type_video_indicator).visibility =
            if (mAlbumMediaType == ALBUM_MEDIA_TYPE_VIDEO) View.VISIBLE else View.INVISIBLE
        findViewById<TextView>(R.id.video_create_album_type_video).setTextColor(
            ContextCompat.getColor(
                context,
                if (mAlbumMediaType == ALBUM_MEDIA_TYPE_VIDEO) R.color.music_point_album_type_select else R.color.music_point_album_type_un_select
            )
        )
        findViewById<TextView>(R.id.video_create_album_type_video).paint.isFakeBoldText =
            if (mAlbumMediaType == ALBUM_MEDIA_TYPE_VIDEO) true else false
        //图片
        findViewById<View>(R.id.video_create_album_type_image_indicator).visibility =
            if (mAlbumMediaType == ALBUM_MEDIA_TYPE_IMAGE) View.VISIBLE else View.INVISIBLE
        findViewById<TextView>(R.id.video_create_album_type_image).setTextColor(
            ContextCompat.getColor(
                context,
                if (mAlbumMediaType == ALBUM_MEDIA_TYPE_IMAGE) R.color.music_point_album_type_select else R.color.music_point_album_type_un_select
            )
        )
        findViewById<TextView>(R.id.video_create_album_type_image).paint.isFakeBoldText =
            if (mAlbumMediaType == ALBUM_MEDIA_TYPE_IMAGE) true else false
    }

    /**
     *
     * 设置RecyclerView数据并处理数据为空时的展示状态
     *
     */

    private fun setList(data: MutableList<MediaItemEntity>) {
        // An empty result leads to one of three states: the whole album is empty, a filtered view
        // is empty while mFromScene is 2, or a filtered view is empty with a button that jumps to
        // the other type.
        if (data.isEmpty()) {
            findViewById<ScrollRecyclerView>(R.id.video_create_album_recycler_view).visibility = View.GONE
            findViewById<LinearLayout>(R.id.video_create_album_empty_container).visibility = View.VISIBLE

            // With the all filter, an empty list means the album has no items, so the filter
            // header is hidden because switching types could not help.
            if (mAlbumMediaType == ALBUM_MEDIA_TYPE_ALL) { //全部为空状态
                findViewById<LinearLayout>(R.id.album_media_type_container).visibility = View.GONE //隐藏选择头部
                findViewById<ImageView>(R.id.video_create_album_empty_icon).visibility = View.VISIBLE //显示默认图标
                findViewById<TextView>(R.id.video_create_album_empty_text).text = "暂无内容"

            } else if (mFromScene == 2) {
                //该场景不显示去选择
                findViewById<LinearLayout>(R.id.album_media_type_container).visibility = View.VISIBLE
                // When mFromScene is 2 the icon and the jump button are hidden, and only the text
                // names the missing type.
                findViewById<ImageView>(R.id.video_create_album_empty_icon).visibility = View.GONE //隐藏默认图标
                findViewById<TextView>(R.id.video_create_album_empty_text).text = "该相薄中没有${if (mAlbumMediaType == ALBUM_MEDIA_TYPE_IMAGE) "照片" else "视频"}"
                findViewById<TextView>(R.id.go_select).visibility = View.GONE
            } else { //媒资筛选后空状态
                // The button offers the opposite type. For example, an empty image filter shows
                // "去选视频", and tapping it calls setCurrentAlbumMediaType(ALBUM_MEDIA_TYPE_VIDEO).
                findViewById<TextView>(R.id.go_select).visibility = View.VISIBLE
                findViewById<TextView>(R.id.go_select).text = "去选${if (mAlbumMediaType == ALBUM_MEDIA_TYPE_IMAGE) "视频" else "照片"}"
                findViewById<ImageView>(R.id.video_create_album_empty_icon).visibility = View.VISIBLE //显示默认图标
                when (mAlbumMediaType) {
                    ALBUM_MEDIA_TYPE_IMAGE -> {
                        findViewById<LinearLayout>(R.id.album_media_type_container).visibility = View.VISIBLE //显示选择头部
                        findViewById<TextView>(R.id.video_create_album_empty_text).text = "此相册中没有照片"
                        findViewById<ImageView>(R.id.video_create_album_empty_icon).setImageDrawable(context.getDrawable(R.mipmap.stuck_point_image_empty))
                    }
                    ALBUM_MEDIA_TYPE_VIDEO -> {
                        findViewById<LinearLayout>(R.id.album_media_type_container).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.video_create_album_empty_text).text = "此相册中没有视频"
                        findViewById<ImageView>(R.id.video_create_album_empty_icon).setImageDrawable(context.getDrawable(R.mipmap.stuck_point_video_empty))
                    }
                }
                // setOnClickListener keeps one listener per view, so registering it on every empty
                // render replaces the previous one. The lambda reads mAlbumMediaType at click
                // time, not at registration time.
                findViewById<TextView>(R.id.go_select).setOnClickListener {
                    if (mAlbumMediaType == ALBUM_MEDIA_TYPE_IMAGE) { //照片选择空状态
                        //跳转至视频页
                        setCurrentAlbumMediaType(ALBUM_MEDIA_TYPE_VIDEO)
                    } else if (mAlbumMediaType == ALBUM_MEDIA_TYPE_VIDEO) { //视频选择空状态
                        //跳转至图片页
                        setCurrentAlbumMediaType(ALBUM_MEDIA_TYPE_IMAGE)
                    }
                }
            }
        } else {
            findViewById<ScrollRecyclerView>(R.id.video_create_album_recycler_view).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.video_create_album_empty_container).visibility = View.GONE
            findViewById<LinearLayout>(R.id.album_media_type_container).visibility = View.VISIBLE
            mVideoCreateMediaAdapter.setList(data)
            // The scroll is posted so it runs after the adapter's new data has been laid out;
            // otherwise a previous scroll offset could remain.
            findViewById<ScrollRecyclerView>(R.id.video_create_album_recycler_view).post {
                findViewById<ScrollRecyclerView>(R.id.video_create_album_recycler_view).scrollToPosition(0)
            }
        }
    }

    /**
     *
     * 获取专辑档期类型对应的媒资数据
     *
     */
    private fun getCurrentMediaTypeResult(): MutableList<MediaItemEntity> {
        // The all filter skips filtering and returns the backing list itself.
        if (mAlbumMediaType == ALBUM_MEDIA_TYPE_ALL) {
            return mCurrentAlbumAllMedias
        }
        var result: MutableList<MediaItemEntity> = mutableListOf()
        // enableGif always returns true here, so GIFs count as images in the image filter.
        val pointCreateEnableGif = enableGif()
        mCurrentAlbumAllMedias.forEach {
            when (mAlbumMediaType) {
                ALBUM_MEDIA_TYPE_IMAGE -> {
                    //添加图片或者GIF / 不含视频
                    if (it.isImage() || (pointCreateEnableGif && it.isGif())) {
                        result.add(it)
                    }
                }
                ALBUM_MEDIA_TYPE_VIDEO -> {
                    //添加视频
                    if (it.isVideo()) {
                        result.add(it)
                    }
                }
            }
        }
        return result
    }

    /**
     * 从游标读取媒资，跳过时长不足1秒的视频和宽高超过10000的图片，结果在主线程回调
     */
    private fun getMediaDataByCursor(cursor: Cursor, callback: (MutableList<MediaItemEntity>) -> Unit) {
        // Runs on the caller's thread and delivers its result only through the callback.
        val list: MutableList<MediaItemEntity> = mutableListOf()
        try {
            if (cursor.moveToFirst()) {
                do {
                    val item = Item.valueOf(cursor)
                    // Drops a video shorter than 1000 (for example 800 gives false) and an image
                    // wider or taller than 10000 (for example 12000x500); items that are neither
                    // video nor image always pass.
                    if ((!item.isVideo || item.duration >= 1000)
                        && (!item.isImage || item.width <= 10000 && item.height <= 10000)) {
                        val mediaItem = AlbumMediaItem()
                        mediaItem.width = item.width
                        mediaItem.height = item.height
                        mediaItem.uri = item.contentUri
                        mediaItem.duration = item.duration
                        mediaItem.size = item.size
                        mediaItem.mimeType = item.mimeType
                        list.add(mediaItem)
                    }
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, e.toString())
        }
        // The callback is posted to the main thread because it touches views and the adapter.
        ThreadUtils.runMainThread { callback(list) }
    }

    /**
     * Gives outside code access to the adapter that backs the grid.
     */
    fun getAlbumContentView(): VideoCreateMediaAdapter {
        return mVideoCreateMediaAdapter
    }

    override fun setPageInstance(videoCreateActivity: FragmentActivity) {
        super.setPageInstance(videoCreateActivity)

        //加载专辑列表集合
        mAlbumCollection.onCreate(videoCreateActivity, this, true)
        // Results arrive asynchronously in onAlbumLoad.
        mAlbumCollection.loadAlbums()
    }

    fun setBgColor(resColor: Int) {
        findViewById<RelativeLayout>(R.id.content_bg).setBackgroundColor(resColor)
        findViewById<ScrollRecyclerView>(R.id.video_create_album_recycler_view).setBackgroundColor(resColor)
    }

    override fun setPageInstance() {
        super.setPageInstance()
        // Takes the page from the app's top activity only when that activity is an
        // AppCompatActivity; the cast holds because AppCompatActivity extends FragmentActivity.
        if (App.get().topActivity is AppCompatActivity) {
            setPageInstance(App.get().topActivity as FragmentActivity)
        }
    }

    /**
     *
     * 处理专辑加载完成回调
     *
     */
    override fun onAlbumLoad(cursor: Cursor?) {

        // Sets the flag before the rebuild, so the media load started by reselecting the album
        // below replaces the visible list.
        updateAlbumChanged()

        // Posted to the main looper because mAlbumList and the views change here. A null cursor
        // raises a NullPointerException inside the posted block.
        Handler(Looper.getMainLooper()).post {
            if (cursor!!.moveToFirst()) {
                // The list is cleared only when the cursor has rows; an empty cursor leaves the
                // previous albums, which are then filtered again.
                mAlbumList.clear()
                do {
                    val album = Album.valueOf(cursor)
                    mAlbumList.add(album)

                    LogUtils.d(TAG, "相册 <-> 素材有更新:$album")
                } while (cursor.moveToNext())
            }

            //排除过滤专辑
            val iterator = mAlbumList.iterator()
            // An ignored album is removed from the list, and its id is passed to
            // AlbumMediaLoader.addExcludeAlbumId.
            while (iterator.hasNext()) {
                val curAlbum = iterator.next()
                if (Album.isIgnoreAlbum(curAlbum.getDisplayName(getContext()))) {
                    AlbumMediaLoader.addExcludeAlbumId(curAlbum.id)
                    iterator.remove()
                }
            }

            LogUtils.d("VideoCreateAlbumView", "${mAlbumList.size}")

            // With no albums left, the empty container is shown and no album is selected, so no
            // media load starts.
            if (mAlbumList.isEmpty()) { //无可操作相册
                findViewById<LinearLayout>(R.id.video_create_album_empty_container).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.video_create_album_empty_container).visibility = View.GONE
                // The album name button is hidden when the page is a ChooseVisualMaterialActivity.
                if (mPageInstance is ChooseVisualMaterialActivity) {
                    findViewById<TextView>(R.id.create_album_name_text).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.create_album_name_text).visibility = View.VISIBLE
                }
                //设置当前默认选择的专辑
                val currentAlbumSelect = mAlbumCollection.currentSelection
                // The stored index refers to the filtered list. For example, a selection of 3 with
                // only 2 albums left selects nothing and loads no media.
                if (currentAlbumSelect >= 0 && currentAlbumSelect < mAlbumList.size) {
                    onAlbumSelected(mAlbumList[currentAlbumSelect])
                }
            }

            // Subclasses are notified even when the list ended up empty.
            onAlbumDataChangeNotify(mAlbumList)
        }
    }


    /**
     * Hook for subclasses; the base version does nothing.
     */
    open fun onAlbumDataChangeNotify(mAlbumList: MutableList<Album>) {

    }

    override fun onAlbumReset() {

    }

    /**
     *
     * 专辑切换选中回调
     *
     */
    override fun onAlbumItemSelected(album: Album, position: Int) {
        // Picking the already selected position is ignored; otherwise the flag ensures the coming
        // media load replaces the list.
        if (mAlbumCollection.currentSelection != position) {
            mAlbumCollection.setStateCurrentSelection(position)
            mAlbumMediaLoadByAlbumChanged = true
            onAlbumSelected(album)
        }
    }

    /**
     * Public so callers can force the next media load to refresh the grid.
     */
    fun updateAlbumChanged() {
        mAlbumMediaLoadByAlbumChanged = true
    }

    /**
     *
     * 专辑切换回调处理
     *
     */
    private fun onAlbumSelected(album: Album) {
        // The display name is passed to Utils.getEllipsizeText with a limit of 10.
        findViewById<TextView>(R.id.create_album_name_text).text = Utils.getEllipsizeText(album.getDisplayName(getContext()), 10)
        loadAlbumMedia(album)
    }

    /**
     *
     * 加载当前专辑媒资
     *
     */
    private fun loadAlbumMedia(album: Album) {
        // The previous collection is torn down before being re-created with the current page, so
        // each album change starts a new load.
        mAlbumMediaCollection.onDestroy()
        mAlbumMediaCollection.onCreate(mPageInstance, this)
        mAlbumMediaCollection.loadFromVideoCreate(album)
    }

    override fun onAlbumMediaLoad(cursor: Cursor) {

        // While the flag is false, repeat deliveries for the same album are dropped and the
        // visible list is kept.
        if (!mAlbumMediaLoadByAlbumChanged) return //防止重新拉取专辑媒资全部数据导致刷新当前媒资列表

        getMediaDataByCursor(cursor) {

            // The unfiltered list is replaced, not merged, so the filter tabs always work on the
            // latest load.
            mCurrentAlbumAllMedias = it

            //处理筛选后的媒资列表展示
            val currentSourceData = getCurrentMediaTypeResult()

            // Runs before display so the popup's video album count and cover match this load.
            updateAlbumInfo(it)

            if (currentSourceData.isEmpty()) { //筛选类型空数据
                setList(currentSourceData)
            } else {
                findViewById<ScrollRecyclerView>(R.id.video_create_album_recycler_view).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.video_create_album_empty_container).visibility = View.GONE

                // Constants.isChangeAlbumType is a global one-shot flag; it forces a full setList
                // and is then cleared.
                if (Constants.isChangeAlbumType) { //切换媒资类型，直接刷新列表
                    setList(currentSourceData)
                    Constants.isChangeAlbumType = false
                } else if (currentSourceData.size != 0 && mVideoCreateMediaAdapter.data.size != 0 && currentSourceData.size > mVideoCreateMediaAdapter.data.size) { //发现新增的拍摄媒资
                    val indexEnd =   //新增媒资数量
                        currentSourceData.size - mVideoCreateMediaAdapter.data.size
                    for (i in 0 until indexEnd) {
                        RecyclerViewUtils.smoothMoveToPosition(findViewById<ScrollRecyclerView>(R.id.video_create_album_recycler_view), 0)
                        mVideoCreateMediaAdapter.addData(0, currentSourceData[i]) //新增数据源
                        findViewById<ScrollRecyclerView>(R.id.video_create_album_recycler_view).smoothScrollToPosition(0)
                    }
                } else if (currentSourceData.size == 0 || mVideoCreateMediaAdapter.data.size == 0 || currentSourceData.size != mVideoCreateMediaAdapter.data.size) { //媒资有更新(更多媒资展示，删除拍摄媒资)
                    setList(currentSourceData)
                }
            }
            // Cleared inside the callback, after display, so later deliveries are gated out until
            // an album change sets the flag again.
            mAlbumMediaLoadByAlbumChanged = false
        }
    }

    /**
     * 更新视频专辑的视频个数和封面
     */
    private fun updateAlbumInfo(mediaItemEntities: List<MediaItemEntity>) {

        // 更新视频个数和第一个视频
        if (!mLoadVideoAlbumInfo) {
            // The first album whose isVideo is true receives the count and first video of the list
            // passed in, which is the selected album's media.
            val videoAlbum = mAlbumList.firstOrNull { it.isVideo }
            if (videoAlbum != null) {
                val videoCount = mediaItemEntities.count {
                    it.isVideo()
                }.toLong()
                // The count is converted to Long before being stored on the album.
                videoAlbum.count = videoCount
                LogUtils.d(TAG, "name=${videoAlbum.getDisplayName(context)} count=$videoCount")
                val firstVideo = mediaItemEntities.firstOrNull { it.isVideo() }
                if (firstVideo != null) {
                    videoAlbum.coverUri = (firstVideo as AlbumMediaItem).uri
                }
            }
            mLoadVideoAlbumInfo = true
        }
        // 更新列表数据
        mAlbumWindow?.notifyDataSetChanged()
    }


    override fun onAlbumMediaReset() {

    }

    override fun getRecyclerViewId(): Int {
        return com.bytesflow.musicvideoplus.duoshan.R.id.video_create_album_recycler_view
    }

    override fun isStaggeredGrid(): Boolean {
        return false
    }

    override fun onSaveInstanceState(): Parcelable? {
        val savedState = super.onSaveInstanceState()
        return savedState
    }

    /**
     * Only the file name loses its spaces. For example, "/sdcard/a b/my clip.mp4" is renamed to
     * "myclip.mp4" and "/sdcard/a b/myclip.mp4" is returned, keeping the space in the folder; a
     * path without spaces is returned unchanged.
     */
    fun emptyPathFileRename(oldPath: String): String {
        var path = oldPath
        if (oldPath.contains(" ")) {
            val name = oldPath.substring(oldPath.lastIndexOf("/") + 1, oldPath.length)
            val prePath = oldPath.substring(0, oldPath.lastIndexOf("/") + 1)
            LogUtils.d(TAG, "pre inputPath:$oldPath")
            val newName = name.replace(" ", "")
            FileUtils.rename(oldPath, newName)
            path = "$prePath$newName"
            LogUtils.d(TAG, "change inputPath:$path")
        }
        return path
    }

    /**
     *
     * 是否允许选择GIF
     *
     */
    private fun enableGif(): Boolean {
        // Always true, so the image filter in getCurrentMediaTypeResult always includes GIFs.
        return true
    }
}
