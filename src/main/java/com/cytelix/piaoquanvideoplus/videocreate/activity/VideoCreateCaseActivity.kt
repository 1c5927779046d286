/*
 * Shows a case page for one video that others can reproduce. The header shows the source video's
 * cover, author, title, description and reproduce count. Below it, a two-column staggered list of
 * reproduced videos is loaded page by page from CreateService.listReproduceVideo, keyed by the
 * source project id. Pull-to-refresh, load-more, the sort toggle and a restored network connection
 * all go through requestData, whose results are handed to VideoCreateCaseActivityRequestSubscriber
 * together with the refresh flag. Scroll-idle and app-bar offset events both run
 * reportCurrentVideoView, which reports each list video at most once after enough of it has been
 * on screen. The companion holds the entry points: open the page by video id, open it with a
 * VideoBean, or copy the video's project into a draft.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.google.android.material.appbar.AppBarLayout
import com.cytelix.module.common.NetworkUtil
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.DETAIL_PAGE_FROM_CREATE_CASE
import com.cytelix.piaoquanvideoplus.activity.DETAIL_PAGE_FROM_CREATE_CASE_PARENT
import com.cytelix.piaoquanvideoplus.activity.VideoDetailActivity
import com.cytelix.piaoquanvideoplus.activity.user.UserMainPageActivity
import com.cytelix.piaoquanvideoplus.adapter.StaggeredGridBorderExpandDecoration
import com.cytelix.piaoquanvideoplus.adapter.UserMainPageAdapter
import com.cytelix.piaoquanvideoplus.api.CreateService
import com.cytelix.piaoquanvideoplus.api.DraftService
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.common.videoViewReport
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.layoutmanager.StaggeredRecommendLayoutManager
import com.cytelix.piaoquanvideoplus.videocreate.bean.getReEntranceExtParams
import com.cytelix.piaoquanvideoplus.view.CircularImageView
import com.cytelix.piaoquanvideoplus.view.CustomLoadMoreView
import com.cytelix.piaoquanvideoplus.view.PQStatusView
import com.cytelix.piaoquanvideoplus.view.textview.ExpandableTextView
import com.cytelix.piaoquanvideoplus.view.widget.rclayout.RCRelativeLayout

class VideoCreateCaseActivity : BaseActivity(), View.OnClickListener, OnLoadMoreListener {
    /**
     * List adapter shared by the item-click handler, goDetail and the visibility report; only
     * items whose view type is 2018 are treated as VideoBean entries.
     */
    lateinit var mCaseVideoListAdapter: UserMainPageAdapter
    lateinit var mLayoutManager: StaggeredRecommendLayoutManager
    /**
     * Read only by the network-restored callback: while it is false, regaining a connection
     * reloads the first page. No code in this class sets it.
     */
    var mPageInitRequested = false

    private var mVideoBean: VideoBean? = null

    /**
     * Replaced by the "pageSource" extra when one is given. goDetail compares it with this default
     * to pick the detail-page origin, and every reported VideoBean is stamped with it.
     */
    var mPageSource = "shanyinApp-reproduceCollection_child"
    /**
     * Sent with each list request and to the detail page; the sort toggle only ever switches it
     * between 1 and 2.
     */
    private var mSortType = 1
    /**
     * This class only resets it to 1 on refresh; a load-more request sends whatever value it holds
     * at that moment.
     */
    var mPageNum = 1

    private var mPageSize = 10

    /**
     * Queue of videos judged visible during one reportCurrentVideoView pass; it is emptied at the
     * end of that same pass.
     */
    var mToBeReportBrowseIds = mutableListOf<VideoBean>()

    /**
     * Reports only once scrolling settles, so a fling does not trigger a visibility check on every
     * frame.
     */
    private val mOnScrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportCurrentVideoView()
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both extras are optional: with no videoBean the header keeps its layout defaults, and
        // the list request falls back to an empty project id.
        mVideoBean = intent.getParcelableExtra("videoBean")
        mPageSource = intent.getStringExtra("pageSource")
            ?: "shanyinApp-reproduceCollection_child"

        mVideoBean?.let { videoBean ->
            ImageLoader.instance.displayRoundImage(
                videoBean.coverImg?.coverImgPath, findViewById<ImageView>(R.id.case_video_cover_image),
                getDp(5f)
            )
            ImageLoader.instance.displayImage(
                videoBean.user?.avatarUrl,
                findViewById<CircularImageView>(R.id.case_video_avatar_image)
            )
            findViewById<TextView>(R.id.case_video_title_text).text = videoBean.title
            findViewById<TextView>(R.id.case_video_nick_text).text = videoBean.user?.nickName
            // The description row stays hidden unless there is non-blank text to show.
            if (!videoBean.descr.isNullOrBlank()) {
                findViewById<LinearLayout>(R.id.case_video_desc_container).visibility =
                    View.VISIBLE
                findViewById<ExpandableTextView>(R.id.create_video_desc_text).text =
                    videoBean.descr
            }

            // The toggle is bound to a confirmed single tap, so the first tap of a double tap does
            // not expand or collapse the text.
            val gesture = GestureDetector(this,
                object : GestureDetector.SimpleOnGestureListener() {
                    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                        findViewById<ExpandableTextView>(R.id.create_video_desc_text).toggle()
                        return super.onSingleTapConfirmed(e)
                    }
                })

            // A missing count shows as 0. For example, a count of 12 sets this label to "12" and
            // the button to "做同款（12）".
            findViewById<TextView>(R.id.case_video_count_text).text =
                (videoBean.produceProjectDataV2?.reProduceCount ?: 0).toString()
            findViewById<TextView>(R.id.all_video_text).text =
                "做同款（${videoBean.produceProjectDataV2?.reProduceCount ?: 0}）"

            findViewById<ExpandableTextView>(R.id.create_video_desc_text).setOnTouchListener(
                VideoCreateCaseActivityTouchListener(gesture)
            )

            // The source page is set before the view report so the report carries it.
            videoBean.belongPageSource = mPageSource
            videoViewReport(videoBean)
        }

        // 列表
        mCaseVideoListAdapter = UserMainPageAdapter(arrayListOf(), false)
        // The adapter calls onLoadMore when the list nears its end, which requests the next page
        // without resetting the page number.
        mCaseVideoListAdapter.loadMoreModule.setOnLoadMoreListener(this)
        mCaseVideoListAdapter.loadMoreModule.loadMoreView = CustomLoadMoreView()
        // Taps on items of any type other than 2018 are ignored.
        mCaseVideoListAdapter.setOnItemClickListener { adapter, view, position ->
            if (adapter.getItemViewType(position) == 2018) {
                // 跳详情页
                goDetail(adapter.data[position] as VideoBean)
            }
        }

        // Two columns stacked vertically; reportCurrentVideoView reads the visible range from this
        // manager.
        mLayoutManager =
            StaggeredRecommendLayoutManager(
                2,
                StaggeredGridLayoutManager.VERTICAL
            )

        findViewById<RecyclerView>(R.id.case_recycler_view).layoutManager = mLayoutManager
        findViewById<RecyclerView>(R.id.case_recycler_view).addItemDecoration(
            StaggeredGridBorderExpandDecoration(
                getDp(4.5f).toInt(),
                StaggeredGridLayoutManager.VERTICAL
            )
        )
        findViewById<RecyclerView>(R.id.case_recycler_view).adapter = mCaseVideoListAdapter
        findViewById<RecyclerView>(R.id.case_recycler_view).addOnScrollListener(mOnScrollListener)
        // The first load shows both the loading view and the refresh spinner; because the spinner
        // is on, updateRefreshStatus will clear it when this refresh finishes.
        findViewById<PQStatusView>(R.id.case_status_view).showLoading(true, false)
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            requestData()
        }
        requestData()

        findViewById<PQStatusView>(R.id.case_status_view).setNetWordChangedCallback {
            // 网络恢复连接之后，还没有加载页面数据
            if (NetworkUtil.isConnected(this@VideoCreateCaseActivity)) {
                // Once the page has been requested, this callback does nothing, so a network
                // change after that point does not reload the list.
                if (!mPageInitRequested) {
                    // 无加载过（展示网络错误状态），主动刷新 page
                    findViewById<PQStatusView>(R.id.case_status_view).showLoading(true, false)
                    requestData()
                }
            }
        }

        // Collapsing or expanding the header moves list items on screen without any RecyclerView
        // scroll event, so visibility is checked again here.
        findViewById<AppBarLayout>(R.id.my_video_app_bar_layout).addOnOffsetChangedListener(object :
            AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                reportCurrentVideoView()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_create_case
    }

    override fun onLoadMore() {
        requestData(false)
    }

    /**
     * A refresh restarts at page 1 and resets mRxManager before the new request is added; a
     * load-more keeps the current page and any existing subscriptions.
     */
    private fun requestData(refresh: Boolean = true) {
        if (refresh) {
            mPageNum = 1
            mRxManager.reset()
        }
        mRxManager.add(
            CreateService.getInstance().listReproduceVideo(
                mVideoBean?.produceProjectDataV2?.projectId ?: "",
                mPageNum, mPageSize, mSortType
            ).subscribe(VideoCreateCaseActivityRequestSubscriber(this, refresh))
        )
    }

    /**
     * 请求结束后，结束下拉刷新状态或加载更多状态
     */
    fun updateRefreshStatus(refresh: Boolean) {
        // For a refresh that was shown with the spinner, only the spinner is stopped. Any other
        // completion, such as a load-more, or a sort change that refreshes without the spinner,
        // ends the adapter's load-more state instead.
        if (refresh) {
            if (findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing) {
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                return
            }
        }
        mCaseVideoListAdapter.loadMoreModule.loadMoreComplete()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.case_video_author_layout -> {
                // With no author, 0 is passed as the user id.
                UserMainPageActivity.launchActivity(
                    this,
                    mVideoBean?.user?.uid ?: 0
                )
            }
            R.id.back_image_view -> {
                finish()
            }
            R.id.case_go_create_layout -> {
                // The click is reported before the draft copy starts, using this activity's
                // mRxManager so the copy shares the page's subscriptions.
                bizTypeAndObjectTypeReport(
                    BizTypeAndObjectType("shanyinApp_clickReproduceButton_collection", "buttonClick"),
                    getReEntranceExtParams(mVideoBean),
                    mPageSource
                )
                goCreateFromVideo(this, mVideoBean, mRxManager)
            }
            R.id.case_sort_layout -> {
                // Flipping the sort order restyles the toggle and reloads from page 1.
                when (mSortType) {
                    1 -> mSortType = 2
                    2 -> mSortType = 1
                }
                setSortView()
                requestData()
            }
            R.id.case_video_cover_container -> {
                // The header cover opens the detail page with the source video itself as the
                // current item.
                mVideoBean?.let { v -> goDetail(v) }
            }
        }
    }

    /**
     * Builds the detail page's browse list: the source video first, then every type-2018 item in
     * adapter order. For example, a source video plus 10 loaded items gives a list of 11, with
     * curVideoBean marking where viewing starts. If the source has no project id, nothing is
     * launched and nothing is reported.
     */
    private fun goDetail(curVideoBean: VideoBean) {
        val videoBeanList = arrayListOf<VideoBean>()
        mVideoBean?.let { v -> videoBeanList.add(v) }
        for (item in mCaseVideoListAdapter.data) {
            if (item.itemType == 2018) {
                videoBeanList.add(item as VideoBean)
            }
        }

        mVideoBean?.produceProjectDataV2?.projectId?.let { projectId ->
            var from = DETAIL_PAGE_FROM_CREATE_CASE
            // The default page source opens the detail page as DETAIL_PAGE_FROM_CREATE_CASE; any
            // other source uses DETAIL_PAGE_FROM_CREATE_CASE_PARENT.
            if (mPageSource == "shanyinApp-reproduceCollection_child") {
                // 重制视频
                from = DETAIL_PAGE_FROM_CREATE_CASE
            } else {
                // 所有视频
                from = DETAIL_PAGE_FROM_CREATE_CASE_PARENT
            }
            // The current page number and sort order are passed along together with the project
            // id.
            VideoDetailActivity.launchVideoDetailFromCreateCase(
                this,
                videoBeanList,
                curVideoBean,
                mPageNum,
                mSortType,
                projectId,
                from
            )

            bizTypeAndObjectTypeReport(
                BizTypeAndObjectType("shanyinApp_clickReproduceCollectionVideo", "buttonClick"),
                getReEntranceExtParams(mVideoBean, curVideoBean.id),
                mPageSource
            )
        }
    }

    private fun setSortView() {
        // Both branches use the same two color pairs and only swap which of sort_new and sort_hot
        // gets each pair.
        if (mSortType == 1) {
            findViewById<RCRelativeLayout>(R.id.sort_new).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.page_black
                )
            )
            findViewById<TextView>(R.id.sort_new_text).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.c666666
                )
            )
            findViewById<RCRelativeLayout>(R.id.sort_hot).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.c333333
                )
            )
            findViewById<TextView>(R.id.sort_hot_text).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
        } else {
            findViewById<RCRelativeLayout>(R.id.sort_hot).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.page_black
                )
            )
            findViewById<TextView>(R.id.sort_hot_text).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.c666666
                )
            )
            findViewById<RCRelativeLayout>(R.id.sort_new).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.c333333
                )
            )
            findViewById<TextView>(R.id.sort_new_text).setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.white
                )
            )
        }
    }

    /**
     * Scans the visible range and queues each type-2018 video that has not yet been marked with
     * hasStaggeredView and passes the 30% visibility test. The item is marked when queued, so it
     * is reported at most once for as long as it stays in the adapter.
     */
    fun reportCurrentVideoView() {
        val firstVisibleItem = Utils.findFirstVisibleItemPosition(
            mLayoutManager
        )
        val lastVisibleItem = Utils.findLastVisibleItemPosition(
            mLayoutManager
        )
        // The scan is skipped when either index is negative or the first index is greater than the
        // last.
        if (firstVisibleItem >= 0 && lastVisibleItem >= 0 && firstVisibleItem <= lastVisibleItem) {
            for (i in firstVisibleItem..lastVisibleItem) {
                if (i >= mCaseVideoListAdapter.data.size) {
                    // 列表被清空，但是页面有滑动事件回调(mOnScrollListener的 onScrollStateChanged)
                    break
                }
                val item: MultiItemEntity? = mCaseVideoListAdapter.getItem(i)
                if (mCaseVideoListAdapter.getItemViewType(i) == 2018 && item is VideoBean && !item.hasStaggeredView) {
                    // 判断视频是否有足够部分进入可视区域
                    detectVideoVisible(0.3f, i, firstVisibleItem) {
                        mToBeReportBrowseIds.add(item)
                        item.hasStaggeredView = true
                    }
                }
            }
        }
        // The queue is copied and then cleared before reporting, so each queued item is sent once,
        // tagged with the current page source.
        if (mToBeReportBrowseIds.isNotEmpty()) {
            val reportBrowseIds = mutableListOf<VideoBean>()
            reportBrowseIds.addAll(mToBeReportBrowseIds)
            mToBeReportBrowseIds.clear()
            reportBrowseIds.forEach { item ->
                item.belongPageSource = mPageSource
                videoViewReport(item)
            }
        }
    }

    /**
     * Looks up the child view at position minus firstVisibleItem, so the layout's children must
     * start at the first visible item. The visible band runs from the bottom of the back button
     * down to the bottom of screen_bottom_view, using on-screen coordinates. The callback runs
     * only when the item's share inside that band reaches videoVisiblePercent.
     */
    fun detectVideoVisible(
        videoVisiblePercent: Float,
        position: Int,
        firstVisibleItem: Int = 0,
        callback: () -> Unit
    ) {
        val viewHolder: View? =
            findViewById<RecyclerView>(R.id.case_recycler_view).layoutManager?.getChildAt(position - firstVisibleItem)
        if (viewHolder != null) {
            val viewHolderArr = IntArray(2)
            viewHolder.getLocationOnScreen(viewHolderArr)
            val viewHolderTopPoint = viewHolderArr[1]
            val viewHolderBottomPoint = viewHolderArr[1] + viewHolder.height

            val bottomArr = IntArray(2)
            findViewById<View>(R.id.screen_bottom_view).getLocationOnScreen(bottomArr)

            val topArr = IntArray(2)
            findViewById<ImageView>(R.id.back_image_view).getLocationOnScreen(topArr)
            // 可视区域上边界：返回按钮底部
            val topVisiblePoint =
                topArr[1] + findViewById<ImageView>(R.id.back_image_view).height

            val screenVisiblePoint =
                bottomArr[1] + findViewById<View>(R.id.screen_bottom_view).height

            // Only items that overlap the band at all get to the three cases below.
            if (viewHolderBottomPoint >= topVisiblePoint && viewHolderTopPoint <= screenVisiblePoint) {
                // An item with an edge exactly on a band edge, or one that spans the whole band,
                // matches none of these cases and is not reported on this pass.
                if (viewHolderTopPoint > topVisiblePoint && viewHolderBottomPoint < screenVisiblePoint) {
                    // 完全在可视区域内
                    callback()
                } else if (viewHolderBottomPoint > topVisiblePoint && viewHolderTopPoint < topVisiblePoint) {
                    // 顶部被遮挡，露出部分达到比例
                    val viewRealIn =
                        (viewHolderBottomPoint - topVisiblePoint) / (viewHolder.height * 1.0f)
                    if (viewRealIn >= videoVisiblePercent) {
                        callback()
                    }
                } else if (viewHolderTopPoint > topVisiblePoint && viewHolderBottomPoint > screenVisiblePoint) {
                    // 底部超出可视区域，露出部分达到比例
                    val viewRealIn =
                        (screenVisiblePoint - viewHolderTopPoint) / (viewHolder.height * 1.0f)
                    if (viewRealIn >= videoVisiblePercent) {
                        callback()
                    }
                }
            }
        }
    }

    /**
     * A single RxManager is shared by every id-based launch; each such launch resets it before
     * adding its request.
     */
    companion object {
        // 创建请求接口
        val rxManager by lazy { RxManager() }

        /**
         * Fetches the video's detail first. What happens next is left to
         * VideoCreateCaseActivityLaunchSubscriber, which receives the context.
         */
        fun launchActivity(context: Context, videoId: Int) {
            rxManager.reset()
            rxManager.add(
                RequestService.getInstance().getVideoDetail(videoId)
                    .subscribe(VideoCreateCaseActivityLaunchSubscriber(context))
            )
        }

        /**
         * With no network connection, it shows a toast and does nothing else. This page opens only
         * when the video already has at least one reproduction and isToCreate is false. Otherwise
         * it goes straight to creation; for example, a count of 0 leads to creation even when
         * isToCreate is false.
         */
        fun launchActivity(context: Context, videoBean: VideoBean, isToCreate: Boolean) {
            if (!NetworkUtil.isConnected(context)) {
                ToastUtil.showToast("请连接网络")
                return
            }
            // 模板创作信息
            if ((videoBean.produceProjectDataV2?.reProduceCount ?: 0) >= 1 && !isToCreate) {
                // 已经有其他用户做同款（至少已经有）
                val intent = Intent(context, VideoCreateCaseActivity::class.java)
                intent.putExtra("videoBean", videoBean as Parcelable)
                intent.putExtra("pageSource", "shanyinApp-reproduceCollection_child")
                context.startActivity(intent)
            } else {
                // 没有用户做同款或直接创作，跳转创作页
                goCreateFromVideo(context, videoBean, RxManager())
            }
        }

        /**
         * Each missing piece (the video, its project data, or the project id) stops the flow with
         * its own toast. Otherwise the project is copied through DraftService, and the result goes
         * to VideoCreateCaseActivityGoCreateSubscriber along with the same rxManager, context and
         * video.
         */
        fun goCreateFromVideo(context: Context, videoBean: VideoBean?, rxManager: RxManager) {
            if (videoBean != null) {
                videoBean.produceProjectDataV2?.let { createInfo ->
                    val projectId = createInfo.projectId
                    if (projectId != null) {
                        rxManager.add(
                            DraftService.getInstance()
                                .copyFromProject(projectId, "", 3).subscribe(
                                    VideoCreateCaseActivityGoCreateSubscriber(
                                        rxManager,
                                        context,
                                        videoBean
                                    )
                                )
                        )
                    } else {
                        ToastUtil.showToast("projectID 为空")
                    }
                } ?: run {
                    ToastUtil.showToast("模版创作信息为空")
                }
            } else {
                ToastUtil.showToast("视频信息为空")
            }
        }
    }
}
