/*
 * Shows one of the current user's video lists in a two-column staggered grid, chosen by the "type"
 * argument (1 uploads, 2 favorites, 3 shares), backed by a single MineListAdapter. Rows come in
 * three view types: a sort row (1001) and in-progress upload rows (1101) are kept at the top, and
 * video rows (2018) follow them. A fresh request cancels pending work through mRxManager.reset().
 * Its results replace the list, and later load-more pages are appended. The hot sort pages by
 * mPageNum, while the other lists pass the last video's lastTimestamp as a cursor. For type 1
 * only, the fragment registers with EventBus while its view exists and inserts, replaces or
 * removes rows as uploads are submitted, published, cancelled or edited.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.lxj.xpopup.XPopup
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.VideoDetailActivity
import com.cytelix.piaoquanvideoplus.activity.fragment.main.MinePageInstance
import com.cytelix.piaoquanvideoplus.activity.fragment.main.ShareCount
import com.cytelix.piaoquanvideoplus.activity.message.ShardNewsDetailsActivity
import com.cytelix.piaoquanvideoplus.adapter.MineListAdapter
import com.cytelix.piaoquanvideoplus.adapter.SortItem
import com.cytelix.piaoquanvideoplus.adapter.StaggeredGridBorderExpandDecoration
import com.cytelix.piaoquanvideoplus.adapter.UploadItem
import com.cytelix.piaoquanvideoplus.album.matisse.launchAlbumForVideoUpload
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.base.BaseFragment
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.VideoEditSuccessEvent
import com.cytelix.piaoquanvideoplus.common.VideoProcessActionEvent
import com.cytelix.piaoquanvideoplus.common.VideoSendSuccessEvent
import com.cytelix.piaoquanvideoplus.common.VideoSubmitSendEvent
import com.cytelix.piaoquanvideoplus.common.VideoUploadCancelEvent
import com.cytelix.piaoquanvideoplus.common.VideoUploadCancelUpdateEvent
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager
import com.cytelix.piaoquanvideoplus.common.video.deleteVideo
import com.cytelix.piaoquanvideoplus.common.video.deleteRxManager
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.util.loadMoreEndAuto
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.getDraftCount
import com.cytelix.piaoquanvideoplus.view.CustomLoadMoreView
import com.cytelix.piaoquanvideoplus.view.popwindow.CenterTipsWindow
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import kotlinx.android.synthetic.main.layout_recycler_view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList

class MineVideoListFragment : BaseFragment(), OnLoadMoreListener {

    /**
     * Assigned in onViewCreated just after EventBus registration, which is why every event handler
     * checks isInitialized before touching it.
     */
    lateinit var mMineListAdapter: MineListAdapter

    // 1：投稿 2：收藏 3：分享
    private var pageType = 0

    // 排序method 1：最热 2：最新
    private var mSortType = 2

    // request data
    private var mPageNum = 1
    /**
     * Every request asks for 10 items. After a fresh load mPageNum becomes 2, so the next hot-sort
     * load-more asks for page 2.
     */
    private val mPageSize = 10

    /**
     * Optional source of already-loaded rows. When it is null or returns nothing for this
     * pageType, onViewCreated falls back to a network request.
     */
    private var mMinePageInstance: MinePageInstance? = null


    fun getPageType(): Int {
        return pageType
    }


    companion object {
        /**
         * The type travels in the arguments Bundle under "type", so onCreate can read it back
         * whenever the fragment is created from these arguments.
         */
        fun getInstance(
            type: Int,
            hasFavorite: Boolean = true
        ): MineVideoListFragment {
            val fragment = MineVideoListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment

        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        // Missing arguments fall back to 1 (uploads). Arguments without a "type" key give 0,
        // because Bundle.getInt returns 0 for absent keys.
        pageType = arguments?.getInt("type") ?: 1
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_recycler_view
    }

    fun setMinePageInstance(minePageInstance: MinePageInstance?) {
        mMinePageInstance = minePageInstance
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // For the uploads tab the list starts with the rows of tasks still uploading. A sort row
        // is placed at index 0 only when such rows exist; otherwise handleRequestedData adds it
        // once data arrives.
        val list: MutableList<MultiItemEntity> = ArrayList()
        // 初始化排序view
        if (pageType == 1) {
            list.addAll(VideoUploadManager.getAllUploadingForInsert())
            if (list.isNotEmpty()) {
                // insert sort
                list.add(0, SortItem(2))
            }

        }
        if (pageType == 1) {
            // Only the uploads tab listens for upload events. onDestroyView unregisters under the
            // same condition, so registration and unregistration stay paired.
            EventBus.getDefault().register(this)

        }
        mMineListAdapter = MineListAdapter(list, pageType)
        recycler_view.adapter = mMineListAdapter
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recycler_view.layoutManager = manager
        recycler_view.addItemDecoration(
            StaggeredGridBorderExpandDecoration(
                CommonUtil.dip2px(activity, 4.5f).toInt(),
                1001
            )
        )
        mMineListAdapter.loadMoreModule.setOnLoadMoreListener(this)
        // 初始化的时候，无论如何都不会自动调用load more
        mMineListAdapter.loadMoreModule.isEnableLoadMore = false
        mMineListAdapter.loadMoreModule.loadMoreView = CustomLoadMoreView()
        setEmptyView()
        // Clicks are dispatched on the row's view type. Sort rows and any other types fall through
        // to the empty branch.
        mMineListAdapter.setOnItemClickListener { ad, view, i ->
            when (mMineListAdapter.getItemViewType(i)) {
                // 视频条目
                2018 -> {
                    val videoBean: VideoBean = mMineListAdapter.getItem(i) as VideoBean
                    // 若视频未处于已发布状态，无法进入详情页
                    if (!videoBean.isAuditAndTranscodeAvailable && pageType != 3) {
                        return@setOnItemClickListener
                    }
                    // 获取列表中所有可播放的videoBean
                    val videoArray = ArrayList<VideoBean>()
                    mMineListAdapter.data.forEach {
                        if (it.itemType == 2018) {
                            it as VideoBean
                            if (it.isAuditAndTranscodeAvailable) {
                                videoArray.add(it as VideoBean)
                            }
                        }
                    }
                    if (pageType == 1) {
                        VideoDetailActivity.launchVideoDetailFromUserVideos(
                            context,
                            videoArray,
                            videoBean,
                            mPageNum,
                            mSortType,
                            0,
                            userId = getCurrentUser()!!.uid,
                            isSelfUploadVideo = true
                        )
                    } else if (pageType == 2) {
                        VideoDetailActivity.lauchVideoDetailFromFavoriteVideos(
                            context,
                            videoArray,
                            videoBean,
                            mPageNum,
                            userId = getCurrentUser()!!.uid
                        )
                    }else if(pageType == 3){
                        // On the shares tab, statuses 2, 3 and 6 show the deleted-video toast
                        // instead of opening the share detail. A null shareId is passed as an
                        // empty string.
                        if(videoBean.status == 2||videoBean.status == 3||videoBean.status == 6){
                            ToastUtil.showToast("该视频已被删除")
                        }else{
                            ShardNewsDetailsActivity.launchActivity(activity!!,videoBean.id,videoBean.shareId?:"")
                        }

                    }
                }
                // 上传中条目
                1101 -> {
                    val item: UploadItem = mMineListAdapter.getItem(i) as UploadItem
                    val videoUploadInfo = VideoUploadManager.getVideoUploadInfo(item.uploadId)
                    if (videoUploadInfo != null) {
                        // A sendStatus of 3 shows the publishing toast, and any other status shows
                        // the uploading toast. When the manager no longer knows the upload, no
                        // toast appears.
                        if (videoUploadInfo.sendStatus != 3) {
                            ToastUtil.showToast("视频正在上传")
                        } else {
                            ToastUtil.showToast("视频正在发布中")
                        }
                    }
                }
                else -> {

                }
            }
        }
        // Only these ids produce child clicks. my_create_right belongs to another module's R
        // class.
        mMineListAdapter.addChildClickViewIds(
            R.id.video_mine_more_icon,
            R.id.video_upload_more_icon,
            R.id.sort_view,
            com.bytesflow.musicvideoplus.duoshan.R.id.my_create_right
        )
        mMineListAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                com.bytesflow.musicvideoplus.duoshan.R.id.my_create_right -> {
                    launchAlbumForVideoUpload(activity!!)
                }
                R.id.sort_view -> {
                    toggleSort()
                }
                R.id.video_mine_more_icon -> {
                    // The more-icon on a video row is handled by MineItemChildClickListener, which
                    // is given this fragment.
                    MineItemChildClickListener(this).onItemChildClick(adapter, view, position)
                }
                R.id.video_upload_more_icon -> {
                    val uploadItem: UploadItem = mMineListAdapter.getItem(position) as UploadItem
                    val uploadId = uploadItem.uploadId
                    // This fragment's own onVideoUploadCancelEvent receives the event, removes the
                    // row and posts VideoUploadCancelUpdateEvent.
                    EventBus.getDefault().post(VideoUploadCancelEvent(uploadId))
                }
            }
        }

        // 有上传任务时不显示加载页
        if (pageType == 1 && VideoUploadManager.hasUploadingTask()) {
            // Upload rows are already on screen, so the loading page would only hide them.
            page_loading.visibility = View.GONE
        } else {
            page_loading.visibility = View.VISIBLE
        }
        val initData = mMinePageInstance?.getInitData(pageType)
        if (initData.isNullOrEmpty()) {
            requestData()
        } else {
            // handleRequestedData increments mPageNum right away, so cached data counts as page 1
            // and load-more continues from page 2.
            mPageNum = 1
            handleRequestedData(false, initData.toList())
        }

    }


    /**
     * 设置空view
     */
    private fun setEmptyView() {
        // Favorites use a different empty layout. updataShareView later fills in the text of the
        // base_empty_layout used by uploads and shares.
        if (pageType == 3 || pageType == 1) {
            mMineListAdapter.setEmptyView(R.layout.base_empty_layout)
        } else if (pageType == 2) {
            mMineListAdapter.setEmptyView(R.layout.layout_mine_video_empty)
        }
    }

    /**
     * Only the uploads tab has a sort row that shows the draft count. getDraftCount answers
     * through a callback, which writes the count into the sort row and redraws position 0. That
     * redraw assumes the sort row is first, as handleRequestedData and the insertions in this
     * fragment keep it. Without a sort row, the callback changes nothing.
     */
    private fun initMyCreateCount() {
        if (pageType != 1) {
            return
        }
        val first = mMineListAdapter.data.find {
            it is SortItem
        } as SortItem?
        getDraftCount { count ->
            first?.let {
                it.myCreateCount = count
                mMineListAdapter.setData(0, it)
            }
        }

    }

    /**
     * 切换排序类型并重新请求数据，返回新的排序类型
     * 1：最热 2：最新
     */
    fun toggleSort(): Int {
        // Flips between 1 (hot) and 2 (latest). For example, 2 becomes 1, and the request below
        // then goes to the hot endpoint starting at page 1.
        mSortType = if (mSortType == 1) {
            2
        } else {
            1
        }
        // 取消未完成的请求
        mRxManager.reset()
        // reset page num
        mPageNum = 1
        // update sort view
        val first = mMineListAdapter.data.find {
            // 1001 is the sort row's view type. Its sortType is updated and position 0 is redrawn
            // so the row shows the new order.
            it.itemType == 1001
        }
        first?.let {
            first as SortItem
            first.sortType = mSortType
            mMineListAdapter.notifyItemChanged(0)
        }
        // Load-more stays off until the fresh results arrive, so an old-order page cannot be
        // appended to the new order.
        mMineListAdapter.loadMoreModule.isEnableLoadMore = false
        requestData()
        return mSortType
    }

    override fun lazyLoadData(){
        super.lazyLoadData()
    }

    private fun requestData(loadmore: Boolean = false) {
        // A fresh load cancels any in-flight request, so a late response from a previous order or
        // page cannot overwrite the new one.
        if (!loadmore) {
            // 仅在下拉刷新时执行
            mRxManager.reset()
        }

        // 挂载后台任务
        val subscriber = object : BaseResponseSubscriber<List<VideoBean>>() {
            override fun responseOnNext(t: List<VideoBean>?) {
                handleRequestedData(loadmore, t ?: ArrayList())
                updataShareView(1)
            }

        }
        // Zero means "from the start" for the cursor-based endpoints. Only load-more replaces it
        // with the timestamp of the last video row.
        var lastTimestamp: Long = 0
        // Used only for the shares tab. It also posts ShareCount(1) and applies the share wording
        // to the empty state.
        val subscribershare = object : BaseResponseSubscriber<List<VideoBean>>() {
            override fun responseOnNext(t: List<VideoBean>?) {
                LogUtils.d(TAG,t.toString())
                handleRequestedData(loadmore, t ?: ArrayList())
                if (pageType == 3) {
                    EventBus.getDefault().post(ShareCount(1))
                    updataShareView(3)
                }
            }
        }
        if (pageType == 1) {
            if (mSortType == 1) {
                if (!loadmore) {
                    // The hot order pages by number, so a fresh load restarts from page 1.
                    mPageNum = 1
                }
                val uid = getCurrentUser()?.uid ?: 0
                mRxManager.add(
                    UserService.getInstance().loadHotVideosByCollectionId(
                        0,
                        uid,
                        mPageNum,
                        mPageSize
                    ).subscribe(subscriber)
                )
            } else {
                // Load-more is enabled only after a fresh load returned videos, so a video row
                // exists to read the cursor from.
                if (loadmore) {
                    // 取最后一个视频的时间戳
                    lastTimestamp = (mMineListAdapter.data.last { it.itemType == 2018 } as VideoBean).lastTimestamp
                }
                val uid = getCurrentUser()?.uid ?: 0
                mRxManager.add(
                    UserService.getInstance().loadLatelyVideosByCollectionId(
                        0,
                        uid,
                        lastTimestamp,
                        mPageSize
                    ).subscribe(subscriber)
                )
            }
        } else if (pageType == 2) {
            if (loadmore) {
                lastTimestamp = (mMineListAdapter.data.last { it.itemType == 2018 } as VideoBean).lastTimestamp
            }
            // Favorites always use the timestamp cursor and ignore mPageNum.
            mRxManager.add(
                RequestService.getInstance().getFavoriteList(0, mPageSize, lastTimestamp)
                    .subscribe(subscriber)
            )
        } else if (pageType == 3) {
            LogUtils.d(TAG,"requestData MINE_VIDEO_LIST_SHARE")
            if (loadmore) {
                lastTimestamp = (mMineListAdapter.data.last { it.itemType == 2018 } as VideoBean).lastTimestamp
            }
            // Shares are paged by the same last-video timestamp cursor.
            mRxManager.add(
                RequestService.getInstance().shareRecordList(lastTimestamp, mPageSize)
                    .subscribe(subscribershare)
            )

        }

    }


    /**
     * On a fresh load, sort and upload rows are kept in front and the new videos are appended
     * after them. Load-more is enabled only if videos came back, and mPageNum always advances. On
     * load-more, a non-empty page is appended and advances the page, while an empty page ends
     * loading. For example, [upload] plus three videos on the uploads tab becomes [sort, upload,
     * v, v, v].
     */
    private fun handleRequestedData(loadmore: Boolean, t: List<VideoBean>) {
        if (!loadmore) {
            page_loading.visibility = View.GONE
            // 保留排序视图和上传中的条目，再追加新数据
            val list: MutableList<MultiItemEntity> =
                mMineListAdapter.data.filter { it.itemType == 1001 || it.itemType == 1101 }
                    .toMutableList()
            list.addAll(t)
            mMineListAdapter.setNewInstance(list)
            mMineListAdapter.loadMoreModule.isEnableLoadMore = t.isNotEmpty()
            mPageNum++
            if (pageType == 1) {
                val sortItem = mMineListAdapter.data.find { it.itemType == 1001 }
                if (sortItem != null) {
                    // 只剩排序视图时移除
                    if (mMineListAdapter.data.size == 1) {
                        mMineListAdapter.remove(sortItem)
                    }
                } else {
                    // 若sort不存在，插入到0
                    if (mMineListAdapter.data.isNotEmpty()) {
                        mMineListAdapter.addData(
                            0,
                            SortItem(2)
                        )
                    }
                }
                // Refreshes the draft count on the sort row, which may have just been inserted.
                initMyCreateCount()
            }
        } else {
            // 加载更多数据
            if (Utils.listNotEmpty(t)) {
                mMineListAdapter.addData(t)
                mMineListAdapter.loadMoreModule.loadMoreComplete()
                mPageNum++
            } else {
                mMineListAdapter.loadMoreEndAuto()
            }
        }
    }


    /**
     * Any exception from scrolling is swallowed.
     */
    fun scroll2Top() {
        try {
            recycler_view.smoothScrollToPosition(0)
        } catch (e: Exception) {

        }
    }


    /**
     * Runs a fresh load in the current sort order. Page number or timestamp cursor restart from
     * the beginning inside requestData.
     */
    fun refreshList() {
        requestData()
    }

    /**
     * The toast and the empty-state refresh run even when no row with this id is found.
     */
    fun deleteToRemoveVideo(videoId: Int) {
        val videoItem =
            mMineListAdapter.data.find { it.itemType == 2018 && (it as VideoBean).id == videoId }
        videoItem?.let { mMineListAdapter.remove(it) }
        ToastUtil.showToast("删除成功")
        updataShareView(1)
    }

    //滑动加载更多
    override fun onLoadMore() {
        // Reached only after a fresh load with results has enabled load-more.
        requestData(true)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        if (pageType == 1)
            EventBus.getDefault().unregister(this)

    }

    /**
     *  提交发送视频后，插入上传中的条目
     */
    @Subscribe
    fun onVideoSubmitSendEvent(videoSubmitSendEvent: VideoSubmitSendEvent) {
        // Each event handler returns early outside the uploads tab and before the view and adapter
        // exist.
        if (getPageType() != 1)
            return
        if (!hasViewCreated() || !this::mMineListAdapter.isInitialized) {
            return
        }

        // The new upload row goes directly under the sort row (index 1), or at index 0 when there
        // is none. The list is scrolled to the top first so the row is in view.
        val first = mMineListAdapter.data.find { it.itemType == 1001 }
        val entity = UploadItem(videoSubmitSendEvent.uploadId)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).scrollToPosition(0)
        mMineListAdapter.addData(if (first == null) 0 else 1, entity)

    }

    /**
     * 视频发送成功的回调
     */
    @Subscribe
    fun onVideoSendSuccessEvent(videoSendSuccessEvent: VideoSendSuccessEvent) {
        if (getPageType() != 1)
            return
        if (!hasViewCreated() || !this::mMineListAdapter.isInitialized) {
            return
        }
        // When no matching upload row is shown, nothing changes and the manager keeps the upload
        // record.
        val first = mMineListAdapter.data.find {
            it.itemType == 1101 && (it as UploadItem).uploadId == videoSendSuccessEvent.uploadId
        }
        first?.let {
            val indexOf = mMineListAdapter.data.indexOf(it)
            // The upload row is replaced in place by the published video, and only then is the
            // upload record removed. A list that already holds the video (loaded while the post
            // was in flight) drops the row instead, and the tab count with it.
            if (findVideoPositionByVideoId(videoSendSuccessEvent.videoBean.id) < 0) {
                mMineListAdapter.setData(indexOf, videoSendSuccessEvent.videoBean)
            } else {
                mMineListAdapter.remove(it)
                EventBus.getDefault().post(VideoUploadCancelUpdateEvent(videoSendSuccessEvent.uploadId))
            }
            VideoUploadManager.removeUpload(videoSendSuccessEvent.uploadId)
        }
    }

    @Subscribe
    fun onVideoProcessActionEvent(videoProcessActionEvent: VideoProcessActionEvent) {
        if (getPageType() != 1)
            return
        if (!hasViewCreated() || !this::mMineListAdapter.isInitialized) {
            return
        }
        val action = videoProcessActionEvent.action
        // Action codes come from VideoProcessActionEvent; values other than 1–4 are ignored.
        when (action) {
            // 修改
            1 -> {
                context?.let {
                    XPopup.Builder(it)
                        .moveUpToKeyboard(false)
                        .hasShadowBg(true)
                        .asCustom(CenterTipsWindow(it, "知道了", "", "修改信息功能暂未上线，如需修改，可进入微信小程序-票圈视频、票圈vlog进行修改"
                            ) {
                        }).show()
                }
            }
            // 删除
            2 -> {
                context?.let {
                    // The request is sent through deleteVideo with the current context. Nothing
                    // here removes the row.
                    deleteVideo(it, videoProcessActionEvent.videoBean.id)
                }
            }
            // 刷新
            3 -> {
                refreshVideo(videoProcessActionEvent.videoBean.id, videoProcessActionEvent.toast)
            }
            // 上传
            4 -> {
                activity?.let {
                    launchAlbumForVideoUpload(it)
                }
            }
        }
    }

    /**
     * Uses deleteRxManager rather than mRxManager, so resets from sorting or reloading do not
     * cancel it. The row's position is looked up when the response arrives, not when the request
     * is sent, so the list may have changed in between. If the video is gone by then, nothing is
     * updated. With toast on, processing or failed transcode/audit states report "still in
     * progress", and anything else reports done.
     */
    private fun refreshVideo(videoId: Int, toast: Boolean = true) {
        deleteRxManager.add(
            RequestService.getInstance().getVideoDetail(videoId).subscribe(object :
                BaseResponseSubscriber<VideoBean>(true) {
                override fun responseOnNext(t: VideoBean) {
                    val position = findVideoPositionByVideoId(videoId)
                    if (position >= 0) {
                        if (toast) {
                            if (t.isProcessingStatus || t.isTranscodeFail || t.isAuditFail) {
                                ToastUtil.showToast("加紧制作中，请稍后再刷新")
                            } else {
                                ToastUtil.showToast("处理完成")
                            }
                        }
                        mMineListAdapter.setData(position, t)
                    }
                }
            })
        )
    }

    @Subscribe
    fun onVideoUploadCancelEvent(videoUploadCancelEvent: VideoUploadCancelEvent) {
        if (getPageType() != 1)
            return
        if (!hasViewCreated() || !this::mMineListAdapter.isInitialized) {
            return
        }
        // If the row was already replaced by onVideoSendSuccessEvent, no match is found and no
        // update event is posted.
        val first = mMineListAdapter.data.find {
            it.itemType == 1101 && (it as UploadItem).uploadId == videoUploadCancelEvent.uploadId
        }
        first?.let {
            mMineListAdapter.remove(it)
            EventBus.getDefault()
                .post(VideoUploadCancelUpdateEvent(videoUploadCancelEvent.uploadId))
        }
    }

    @Subscribe
    fun onVideoEditSuccessEvent(videoEditSuccessEvent: VideoEditSuccessEvent) {
        if (getPageType() != 1)
            return
        if (!hasViewCreated() || !this::mMineListAdapter.isInitialized) {
            return
        }
        // An edit re-fetches the video quietly (toast false) so the row shows the edited details.
        val position = findVideoPositionByVideoId(videoEditSuccessEvent.videoId)
        if (position >= 0) {
            val videoBean = mMineListAdapter.data[position]
            if (videoBean is VideoBean) {
                refreshVideo(videoBean.id, false)
            }
        }
    }


    /**
     * find yields null when no video matches, and indexOf(null) then returns -1 because the list
     * holds no null entries. Callers test for a result of 0 or more.
     */
    fun findVideoPositionByVideoId(videoId: Int): Int {
        val videoItem =
            mMineListAdapter.data.find { it.itemType == 2018 && (it as VideoBean).id == videoId }

        return mMineListAdapter.data.indexOf(videoItem)
    }

    /**
     * Sets the empty layout's visibility and wording. Type 1 uses the upload wording, type 3 keeps
     * the share defaults, and other values keep the defaults without a button action. When type is
     * 1 and exactly one row remains, a lone sort row is removed and the empty layout is made
     * visible. Any other non-empty list hides the empty layout. Exceptions are only logged.
     */
    fun updataShareView(type: Int) {
        try {
            if (mMineListAdapter.data.size != 0) {
                if (type == 1 && mMineListAdapter.data.size == 1) {
                    val sortItem =
                        mMineListAdapter.data.find { it.itemType == 1001 }
                    if (sortItem != null) {
                        // 只剩排序视图时移除
                        if (mMineListAdapter.data.size == 1) {
                            mMineListAdapter.remove(sortItem)
                        }
                    }
                    mMineListAdapter.emptyLayout?.visibility = View.VISIBLE
                    initMyCreateCount()
                } else {
                    mMineListAdapter.emptyLayout?.visibility = View.GONE
                }
            } else {
                mMineListAdapter.emptyLayout?.visibility = View.VISIBLE
            }

            val emptyLayout = mMineListAdapter.emptyLayout
            val btnLayout = emptyLayout?.findViewById<RelativeLayout>(com.bytesflow.musicvideoplus.duoshan.R.id.base_btn_bg)
            // Default icon, text and backgrounds are the share wording. The type 1 branch
            // overrides all of them.
            var string_icon = R.mipmap.shard_news
            var string_tips = "看到喜欢的视频双击"
            var string_des = "期待你的分享~"
            var string_redirect = "去分享"
            var redirect_bg = R.drawable.shard_news_button_background
            var icon_bg = R.mipmap.icon_login_wechat
            when (type) {
                1 -> {
                    string_tips = "还没有作品哦"
                    string_des = "快去创作你的第一个作品吧"
                    string_redirect = "去发布"
                    string_icon = R.mipmap.pic_album_video_no
                    redirect_bg = R.drawable.like_button_background
                    icon_bg = R.mipmap.to_publish
                    btnLayout?.setOnClickListener(View.OnClickListener {
                        launchAlbumForVideoUpload(activity!!)
                    })
                }
                3 -> {
                    btnLayout?.setOnClickListener(View.OnClickListener {
                        val intent = Intent(activity,MainActivity::class.java)
                        intent.putExtra("backMainActivity",true)
                        // The button starts MainActivity in a new task with the backMainActivity
                        // extra set.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    })
                }
            }

            emptyLayout?.findViewById<ImageView>(R.id.base_icon)?.setImageResource(string_icon)
            emptyLayout?.findViewById<TextView>(com.bytesflow.musicvideoplus.duoshan.R.id.base_title)?.text = string_tips
            emptyLayout?.findViewById<TextView>(R.id.base_des)?.text = string_des
            emptyLayout?.findViewById<RelativeLayout>(com.bytesflow.musicvideoplus.duoshan.R.id.base_btn_bg)?.setBackgroundResource(redirect_bg)
            emptyLayout?.findViewById<ImageView>(com.bytesflow.musicvideoplus.duoshan.R.id.base_btn_left_icon)?.setImageResource(icon_bg)
            emptyLayout?.findViewById<TextView>(R.id.base_btn_right_des)?.text = string_redirect
        } catch (e: Exception) {
            e.message?.let { LogUtils.e(LogUtils.TAG, it) }

        }

    }

    override fun onResume() {
        super.onResume()
        // Re-reads the draft count each time the fragment resumes. initMyCreateCount returns at
        // once for tabs other than uploads.
        initMyCreateCount()
    }



}
