/*
 * Shows the user's media in a three-column grid and lets them pick items for a video or open one
 * in the editor. Each constructor inflates the subclass layout, builds the adapter and list, then
 * calls doInit and registers with EventBus. Tapping an item's count area, or a scroll event from a
 * ScrollRecyclerView, toggles it in MediaSelectionSpec after size checks. Tapping the item itself
 * opens MediaEditActivity on a copy of the selection, starting a material download first when
 * nothing is cached. EventBus updates later write the edited file path back into matching list
 * entries.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.cytelix.core.gles.drawer.CreateGlobalInfo
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget.MediaGridInset
import com.cytelix.piaoquanvideoplus.common.SelectedMediaUpdateEventV2
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseVisualMaterialActivity
import com.cytelix.piaoquanvideoplus.videocreate.activity.MediaEditActivity
import com.cytelix.piaoquanvideoplus.videocreate.activity.VideoCreateActivity
import com.cytelix.piaoquanvideoplus.videocreate.adapter.VideoCreateMediaAdapter
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.bean.MaterialMediaItem
import com.cytelix.piaoquanvideoplus.videocreate.db.MediaMaterialModel
import com.cytelix.piaoquanvideoplus.videocreate.media.MediaSelectionSpec
import com.cytelix.piaoquanvideoplus.view.MyGridLayoutManager
import com.cytelix.piaoquanvideoplus.view.ScrollRecyclerView
import com.shuyu.gsyvideoplayer.utils.CommonUtil

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseVideoCreateView : FrameLayout {
    /**
     * Taken from the runtime subclass, so each concrete view logs under its own class name.
     */
    var TAG: String? = javaClass.simpleName
    /**
     * Must be set through setPageInstance(activity) before any item click, because handleItemClick
     * reads it and an unset lateinit throws.
     */
    lateinit var mPageInstance: FragmentActivity
    lateinit var mVideoCreateMediaAdapter: VideoCreateMediaAdapter

    val mRxManager = RxManager()
    var mCacheList = ArrayList<MaterialMediaItem>()

    /**
     * Written only by delayShow.
     */
    private var mDelayTime:Long = 0L
    var isPosting = false
    /**
     * Passed on to the adapter by setFromScene; 2 matches that method's default argument.
     */
    protected var mFromScene :Int = 2

    /**
     * The same four steps run in every constructor, before subclass property initializers run, so
     * getLayoutId, getRecyclerViewId and doInit must not rely on subclass fields. The adapter
     * already exists when doInit runs.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this)
        initRecyclerView(findViewById(getRecyclerViewId()))
        doInit()
        EventBus.getDefault().register(this)
    }


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this)
        initRecyclerView(findViewById(getRecyclerViewId()))
        doInit()
        EventBus.getDefault().register(this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this)
        initRecyclerView(findViewById(getRecyclerViewId()))
        doInit()
        EventBus.getDefault().register(this)
    }

    abstract fun getLayoutId(): Int
    abstract fun doInit()

    abstract fun getRecyclerViewId(): Int

    open fun isStaggeredGrid(): Boolean {
        return true
    }

    fun checkFileAvailable(path: String): Boolean {
        return checkFileAvailable(File(path))
    }

    // files must be non-empty and at most 500MB
    private fun checkFileAvailable(file:File):Boolean{
        // The size limit is 1024*1024*500 = 524,288,000 bytes, so a file of exactly that size
        // passes and one byte more fails.
        return file.exists() && FileUtils.getFileSize(file.absolutePath)<=1024*1024*500 && FileUtils.getFileSize(file.absolutePath)>0
    }
    private fun initRecyclerView(mediaList: RecyclerView) {
        mVideoCreateMediaAdapter =
            VideoCreateMediaAdapter(context, ArrayList())
        mVideoCreateMediaAdapter.addChildClickViewIds(R.id.video_create_media_count_container)
        // The count container is the only registered child view, so every child click lands in the
        // selection toggle.
        mVideoCreateMediaAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.video_create_media_count_container ->
                    handleSelectClick(position)
            }
        }
        (mediaList as? ScrollRecyclerView)?.setScrollEventListener {
            handleSelectClick(it)
        }
        mVideoCreateMediaAdapter.setOnItemClickListener { adapter, view, position ->
            handleItemClick(position)
        }
        // Registers the adapter with the shared selection store so it can react when the selection
        // changes.
        MediaSelectionSpec.registerObserver(mVideoCreateMediaAdapter)
        mediaList.adapter = mVideoCreateMediaAdapter
        mediaList.setHasFixedSize(true)
        // Both branches use three columns. The staggered branch spaces items by 16dp, and the
        // other uses the media_grid_spacing dimension.
        if (isStaggeredGrid()) {
            var staggeredGridLayoutManager =
                StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            staggeredGridLayoutManager.gapStrategy =
                StaggeredGridLayoutManager.GAP_HANDLING_NONE
            mediaList.layoutManager = staggeredGridLayoutManager
            (mediaList.itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations =
                false
            (mediaList.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations =
                false
            mediaList.itemAnimator?.changeDuration = 0
            val space =
                CommonUtil.dip2px(getContext(), 16f)
            mediaList.addItemDecoration(
                GridSpaceItemDecoration(space, false)
            )
        } else {
            var gridLayoutManager = MyGridLayoutManager(getContext(), 3)
            val spacing =
                resources.getDimensionPixelSize(R.dimen.media_grid_spacing)
            mediaList.addItemDecoration(MediaGridInset(3, spacing, false))
            mediaList.layoutManager = gridLayoutManager
        }
        mediaList.adapter = mVideoCreateMediaAdapter
    }

    /**
     * Files with an empty path or a size of 0 skip both checks and go straight to the toggle. Only
     * AlbumMediaItem entries are held to the size limit.
     */
    private fun handleSelectClick(position: Int) {
        var item = mVideoCreateMediaAdapter.data[position]
        if (item.isVideo() && !TextUtils.isEmpty(item.path) && FileUtils.getFileSize(item.path) > 0 &&
            !Utils.checkBigFileAvailable(item.path)
        ) {

            ToastUtil.showToast("暂不支持该类型素材")
            return
        }
        if (item is AlbumMediaItem && !TextUtils.isEmpty(item.path) && FileUtils.getFileSize(item.path)>0 && !checkFileAvailable(item.path) ){

            ToastUtil.showToast("选择的素材最大限制为:500MB")
            return
        }
        // Calling this again on the same position undoes the last call, since the spec state
        // decides which branch runs.
        val selected = MediaSelectionSpec.isSelected(item)
        Log.e("check", "item selected=${selected}")
        if (selected) {
            MediaSelectionSpec.unSelectMedia(item)
        } else {
            MediaSelectionSpec.selectMedia(item)
        }
    }

    private fun handleItemClick(position: Int) {
        var item = mVideoCreateMediaAdapter.data[position]
        if (item.isVideo()  && !TextUtils.isEmpty(item.path) && FileUtils.getFileSize(item.path) > 0 &&
            !Utils.checkBigFileAvailable(item.path) ) {
            ToastUtil.showToast("暂不支持该类型素材")
            return
        }
        // Items that fail accept() are ignored quietly, with no toast.
        if (!item.accept()) {
            return
        }
        // The editor gets a copy, so adding the clicked item here does not change the live
        // selection. For example, with 2 items selected and an unselected item tapped, a clone is
        // appended and index becomes 2.
        val selectedMedias = MediaSelectionSpec.getSelectedMediasCopy()
        var index = selectedMedias.indexOf(item)
        if (index == -1) {
            val clone = item.copy()
            selectedMedias.add(clone)
            index = selectedMedias.lastIndex
            item = clone
        } else {
            // An item that is already selected is replaced by the instance from the selection, so
            // its edits and download path carry over.
            item = selectedMedias[index]
        }
        if (item is MaterialMediaItem) {
            val cachePath = MediaMaterialModel.getLocalPath(item.materialKey)
            // With no cached file, the download URL is fetched by callback and the download starts
            // on this view's message queue. The editor is launched at once, without waiting for
            // it.
            if (cachePath.isBlank()) {
                MaterialMediaItem.getMaterialMediaDownloadUrl(item) { downloadUrl ->
                    post(MaterialDownloadRunnable(item, downloadUrl))
                }
            } else {
                item.downloadPath = cachePath
            }
        }

        if (mPageInstance is VideoCreateActivity) {
            MediaEditActivity.launchActivity(
                getContext(),
                (mPageInstance as VideoCreateActivity).mCreateGlobalInfo,
                selectedMedias,
                index
            )
        } else if (mPageInstance is ChooseVisualMaterialActivity) {
            val helper = CreateGlobalInfo()
            MediaEditActivity.launchActivity(getContext(), helper, selectedMedias, index, false)
        }
    }

    open fun setPageInstance() {

    }

    open fun setPageInstance(fragmentActivity: FragmentActivity) {
        this.mPageInstance = fragmentActivity
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mRxManager.clear()
        // This undoes the registration made in the constructor.
        EventBus.getDefault().unregister(this)
    }

    fun delayShow(delayTime: Long) {
        mDelayTime = delayTime
    }

    @Subscribe
    fun onSelectedMediaUpdateEvent(selectedMediaUpdateEvent: SelectedMediaUpdateEventV2) {
        // The index is found by equality with the event item. Items not in this list are ignored.
        val index = mVideoCreateMediaAdapter.data.indexOf(selectedMediaUpdateEvent.mediaItemEntity)
        if (index < 0) {
            return
        }
        mVideoCreateMediaAdapter.data[index]?.also {
            // The new path is written only when the stored entry and the event item are the same
            // kind. Nothing is re-bound here, so the change shows on the next bind.
            if (it is AlbumMediaItem && selectedMediaUpdateEvent.mediaItemEntity is AlbumMediaItem) {
                it.uri = Uri.fromFile(File(selectedMediaUpdateEvent.path))
            }
            if (it is MaterialMediaItem && selectedMediaUpdateEvent.mediaItemEntity is MaterialMediaItem) {
                it.downloadPath = selectedMediaUpdateEvent.path
            }
        }
    }

    /**
     * 来源页面卡点
     */
    fun setFromScene(cardPointVideoCreate: Int = 2) {
        mFromScene = cardPointVideoCreate
        mVideoCreateMediaAdapter.setFromScene(mFromScene)
        // A full refresh is needed because the scene can change how every cell is drawn.
        mVideoCreateMediaAdapter.notifyDataSetChanged()

    }


}
