/*
 * Shows a category's videos as a vertical pager of pages, each page a VideoListPager of one or
 * more videos, and drives playback through a Handler that waits for the list's updates to settle.
 * Data arrives either from setPageData with the grid's list or from getVideos, which serves cached
 * videos by id before asking the server for the category's next page. EventBus events from the
 * pagers add recommended videos to a page, report views and update follow state; register and
 * unregister are paired in onViewCreated and onDestroyView.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.OrientationHelper
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.cytelix.module.common.PrefUtils
import com.cytelix.module.http.bean.ExtData
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.adapter.PAGE_TYPE_MAIN
import com.cytelix.piaoquanvideoplus.adapter.PlayPayload
import com.cytelix.piaoquanvideoplus.adapter.ResumePayload
import com.cytelix.piaoquanvideoplus.adapter.VIDEO_PAGER_PAYLOAD_FOLLOW
import com.cytelix.piaoquanvideoplus.adapter.VideoPageAdapter
import com.cytelix.piaoquanvideoplus.adapter.VideoPageEntity
import com.cytelix.piaoquanvideoplus.adapter.tabbar.LinearActionListener
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.base.BaseFragment
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.FollowedEvent
import com.cytelix.piaoquanvideoplus.common.VideoRecommendLoadEvent
import com.cytelix.piaoquanvideoplus.common.VideoRecommendStartCountEvent
import com.cytelix.piaoquanvideoplus.common.VideoRecommendTapedEvent
import com.cytelix.piaoquanvideoplus.common.VideoPlayedEvent
import com.cytelix.piaoquanvideoplus.common.videoViewReport
import com.cytelix.piaoquanvideoplus.database.dao.VideoCacheDao
import com.cytelix.piaoquanvideoplus.player.CommonPlayer
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.videoproxy.videoProxyPreload
import com.cytelix.piaoquanvideoplus.view.VideoListPager
import com.cytelix.piaoquanvideoplus.view.recycler.PagerLayoutManager
import com.shuyu.gsyvideoplayer.GSYVideoManager
import kotlinx.android.synthetic.main.fragment_recommend.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Page 1 of a category: the full-screen vertical feed, one video a page, paged from the category's
 * recommendations (or handed over from the grid of page 0).
 */
class RecommendFragment : BaseFragment() {

    /**
     * Adapter index of the page currently selected; playback and currentPlayer act on it.
     */
    var mSelectListPosition = 0
    lateinit var mVideoPageAdapter: VideoPageAdapter
    var hasHideScrollGuide = false
    var mIsLoadingMore = false
    /**
     * -1 means no category has been set; getVideos refuses to load while the id is negative.
     */
    var mPageCategoryId = -1
    var mInsertedWhenRefreshing = false
    var mPageNum = 1
    val mUpdateCountDismissHandler = Handler()

    /**
     * Page size for both the server request and the batch read from the video cache.
     */
    private val mPageSize = 10
    private var mTextAnimSet: AnimatorSet? = null
    private var mLinearActionListener: LinearActionListener? = null
    /**
     * Counts the retries of a play message; it is reset to 1 whenever a message finds the list
     * settled.
     */
    private var mHandlerRetryCount = 1

    /** Plays (what 1) or resumes (what 2) the selected page once the list has applied its updates. */
    private val mPlayHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Waits until the RecyclerView has applied pending adapter updates, so
            // notifyItemChanged reaches the holder at mSelectListPosition.
            if (swipe_target != null && !swipe_target.hasPendingAdapterUpdates()) {
                mHandlerRetryCount = 1
                // A page that is not shown does not play, and the message is dropped.
                if (!isCurrentPageShow()) {
                    return
                }
                if (msg.what == 1) {
                    val autoType = msg.data.getLong("autoType")
                    val triggerType = msg.data.getString("triggerType") ?: ""
                    mVideoPageAdapter.notifyItemChanged(mSelectListPosition, PlayPayload(autoType, triggerType))
                } else if (msg.what == 2) {
                    mVideoPageAdapter.notifyItemChanged(mSelectListPosition, ResumePayload())
                }
            } else if (++mHandlerRetryCount < 100) {
                val msgNew = obtainMessage()
                msgNew.what = msg.what
                // The bundle is carried over so the retried play keeps its autoType and
                // triggerType.
                msgNew.data = msg.data
                sendMessageDelayed(msgNew, 10)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_recommend

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        mVideoPageAdapter = VideoPageAdapter(ArrayList())
        swipe_target.adapter = mVideoPageAdapter
        swipe_target.layoutManager = PagerLayoutManager(activity, OrientationHelper.VERTICAL, false).apply {
            setOnViewPagerListener(RecommendPagerListener(this@RecommendFragment))
        }
        swipe_refresh_layout.setOnRefreshListener {
            mRxManager.reset()
            getVideos(false)
        }
        recommend_page_back.setOnClickListener {
            mLinearActionListener?.onPageBack()
        }
        // Tells the listener set through setLinearActionListener that the view exists; a listener
        // set later does not get this call.
        mLinearActionListener?.onLinearViewCreated()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // Drops pending play and hint-dismiss messages, which would otherwise touch views that no
        // longer exist.
        mPlayHandler.removeCallbacksAndMessages(null)
        mUpdateCountDismissHandler.removeCallbacksAndMessages(null)
    }

    fun setCategoryId(categoryId: Int) {
        mPageCategoryId = categoryId
    }

    fun getPageCategoryId(): Int = mPageCategoryId

    fun setLinearActionListener(linearActionListener: LinearActionListener) {
        mLinearActionListener = linearActionListener
    }

    fun pageLoadData() {
        getVideos(false)
    }

    /** The grid's videos, shown from the tapped one on. */
    fun setPageData(position: Int, videos: List<VideoBean>) {
        // Returning early also keeps coerceIn below from getting the empty range 0..-1, which
        // would throw.
        if (videos.isEmpty()) {
            return
        }
        loading_layout.visibility = View.GONE
        val pages = mutableListOf<MultiItemEntity>()
        videos.forEachIndexed { index, videoBean ->
            videoBean.belongPageSource = "shanyinApp-category"
            // Each grid video becomes its own page with a one-item list, keeping its grid index as
            // mainListPosition.
            pages.add(VideoPageEntity(videoBean, mainListPosition = index, listVideos = mutableListOf(videoBean)))
        }
        // Clamps the tapped index into the list; for example, position 7 with five videos selects
        // page 4.
        mSelectListPosition = position.coerceIn(0, pages.size - 1)
        mVideoPageAdapter.setNewInstance(pages)
        swipe_target.scrollToPosition(mSelectListPosition)
        // startPlay posts only when the page is shown; the handler then waits for setNewInstance
        // and the scroll to settle.
        startPlay(25L, "userTap")
    }

    /** The feed's videos and the id of the one showing, for the grid to go on from. */
    val pageData: Pair<List<VideoBean>, Int>
        get() {
            val videos = mVideoPageAdapter.data.filterIsInstance<VideoPageEntity>().map { it.topVideoBean }
            // The id of the showing video, or 0 when the index is outside the list.
            return Pair(videos, videos.getOrNull(mSelectListPosition)?.id ?: 0)
        }

    fun getVideos(loadMore: Boolean) {
        // A load-more that is already running makes further load-more calls return; a refresh is
        // never blocked here.
        if (loadMore && mIsLoadingMore) {
            return
        }
        if (loadMore) {
            mIsLoadingMore = true
        } else {
            // Only a refresh resets the page; mPageNum is not advanced here for a load-more.
            mPageNum = 1
        }
        if (mPageCategoryId < 0) {
            ToastUtil.showToast("未知分类ID，请联系管理员")
            return
        }
        val callback = RecommendVideosCallback(this, loadMore, !loadMore)
        // Shared error path: clears the load-more guard, stops the refresh spinner and shows the
        // server message if there is one.
        val failure: (String?) -> Unit = { error ->
            mIsLoadingMore = false
            swipe_refresh_layout?.isRefreshing = false
            error?.let { ToastUtil.showToast(it) }
        }
        val cachedVideos = VideoCacheDao.getBatchCachedVideos(mPageCategoryId, mPageSize)
        // When the cache holds videos for this category, their ids are sent to getVideosById and
        // the category request is skipped for this call.
        if (cachedVideos.isNotEmpty()) {
            mRxManager.add(
                RequestService.getInstance().getVideosById(Utils.getVideoIdsFromCache(cachedVideos))
                    .subscribe(RecommendDataSubscriber(cachedVideos, callback::invoke, failure))
            )
            return
        }
        // The request carries the shared-link values held in App and the personalised-recommend
        // setting, which is 1 when unset.
        mRxManager.add(
            RequestService.getInstance().getCategoryVideoList(
                Gson().toJson(CategoryJsonBean(mPageCategoryId)),
                mPageNum,
                mPageSize,
                1,
                "shanyinApp-category",
                App.get().h5MsgVid,
                App.get().cutBoard,
                App.get().cutBoardInfo,
                PrefUtils.getInt(context, "PERSONALIZED_RECOMMEND", 1)
            ).subscribe(object : BaseResponseSubscriber<List<VideoBean>>() {
                override fun responseOnNext(t: List<VideoBean>?, extData: ExtData?) {
                    super.responseOnNext(t, extData)
                    // The received list is written to the cache under this category before the
                    // callback handles it.
                    t?.let { VideoCacheDao.insertVideoCache(it, mPageCategoryId) }
                    callback(t, extData, false)
                }

                override fun responseOnNext(t: List<VideoBean>) {
                }

                override fun responseOnError(error: String?) {
                    super.responseOnError(error)
                    failure(error)
                }
            })
        )
    }

    fun isCurrentPageShow(): Boolean =
        activity is MainActivity && (activity as MainActivity).isCurrentPageShow(this)

    fun startPlay(autoType: Long, triggerType: String?) {
        if (isCurrentPageShow()) {
            // Cancels earlier play or resume messages, so only the latest request plays.
            mPlayHandler.removeCallbacksAndMessages(null)
            val message = mPlayHandler.obtainMessage()
            message.what = 1
            message.data = Bundle().apply {
                putLong("autoType", autoType)
                putString("triggerType", triggerType)
            }
            mPlayHandler.sendMessage(message)
        }
    }

    /** Resumes the attached player, or starts the selected page when none is attached. */
    fun resumePlay() {
        if (!hasViewCreated() || mVideoPageAdapter.data.isEmpty()) {
            return
        }
        // No listener on GSYVideoManager means no player is attached, so the selected page starts
        // anew; otherwise message 2 resumes it.
        if (GSYVideoManager.instance().listener() == null) {
            startPlay(23L, "autoStart")
        } else {
            mPlayHandler.removeCallbacksAndMessages(null)
            mPlayHandler.sendEmptyMessage(2)
        }
    }

    fun refreshFromTabReClick() {
        // Ignored while a refresh runs, so repeated taps on the tab do not stack requests.
        if (hasViewCreated() && !swipe_refresh_layout.isRefreshing) {
            swipe_refresh_layout.isRefreshing = true
            mRxManager.reset()
            getVideos(false)
        }
    }

    /**
     * False before onViewCreated has made the adapter, as well as when the list is empty.
     */
    override fun pageHasVideo(): Boolean =
        this::mVideoPageAdapter.isInitialized && mVideoPageAdapter.data.isNotEmpty()

    /**
     * Null when the selected page's holder is not laid out.
     */
    val currentPlayer: CommonPlayer?
        get() = getVideoPager(mSelectListPosition)?.getCurrentPlayer()

    fun findCurrentViewBean(view: View?, callback: (VideoBean) -> Unit) {
        if (view == null) {
            return
        }
        // The callback gets the video at the pager's current position; nothing happens when the
        // holder or the item is missing.
        val pager = getVideoPager(mSelectListPosition) ?: return
        pager.getItemByPosition(pager.getCurrentPosition())?.let(callback)
    }

    private fun getVideoPager(position: Int): VideoListPager? {
        // findViewHolderForAdapterPosition returns null for a page that is not laid out, and the
        // pager is then null too.
        val holder = swipe_target?.findViewHolderForAdapterPosition(position)
        return if (holder is BaseViewHolder) holder.getViewOrNull(R.id.video_list_pager_view) else null
    }

    internal fun resetUpdateCountDismissAnimation() {
        mUpdateCountDismissHandler.removeCallbacksAndMessages(null)
        mTextAnimSet?.cancel()
        // Restores the hint after the dismiss animation shrank and faded it, so it can be shown at
        // full size again.
        recommend_count_text.scaleX = 1f
        recommend_count_text.scaleY = 1f
        recommend_count_text.alpha = 1f
    }

    /** Shrinks and fades the "recommended N videos" hint, then hides it. */
    internal fun getUpdateCountDismissAnimation(): AnimatorSet {
        // The set is built once and reused; resetUpdateCountDismissAnimation cancels it.
        mTextAnimSet?.let { return it }
        val text: TextView = recommend_count_text
        return AnimatorSet().apply {
            // Scales to zero while alpha only falls to 0.4; the end listener hides the view with
            // GONE instead.
            playTogether(
                ObjectAnimator.ofFloat(text, "scaleX", 1f, 0f),
                ObjectAnimator.ofFloat(text, "scaleY", 1f, 0f),
                ObjectAnimator.ofFloat(text, "alpha", 1f, 0.4f)
            )
            duration = 500
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The view may be gone when the animation ends, so it is read with a null
                    // check.
                    recommend_count_text?.visibility = View.GONE
                }
            })
            mTextAnimSet = this
        }
    }

    /**
     * Finds the page in this adapter by the top video's id, so an event's entity matches even when
     * it is a different object; null if the page is no longer listed.
     */
    private fun pageOf(entity: VideoPageEntity): VideoPageEntity? =
        mVideoPageAdapter.data.find { it is VideoPageEntity && it.topVideoBean.id == entity.topVideoBean.id } as? VideoPageEntity

    @Subscribe
    fun onVideoRecommendLoadEvent(event: VideoRecommendLoadEvent) {
        // Only main-feed pages are handled here; events from other page types are ignored.
        if (event.currentPageEntity.pageType != PAGE_TYPE_MAIN) return
        val entity = pageOf(event.currentPageEntity) ?: return
        val recommend = event.recommendVideos.firstOrNull() ?: return
        // Only the first recommended video is used, inserted right after the pager's current
        // position, and its videoPath is handed to videoProxyPreload; nothing is inserted if the
        // page's holder is not laid out.
        getVideoPager(mVideoPageAdapter.data.indexOf(entity))?.addRecommendVideo(entity.currentPosition + 1, recommend)
        videoProxyPreload(recommend.videoPath)
    }

    /** A page's video shown: reported as viewed, which takes it out of the unseen video cache. */
    @Subscribe
    fun onVideoPlayedEvent(event: VideoPlayedEvent) {
        if (event.currentPageEntity.pageType == PAGE_TYPE_MAIN) {
            pageOf(event.currentPageEntity)?.let { videoViewReport(it.topVideoBean) }
        }
    }

    @Subscribe
    fun onVideoRecommendStartCountEvent(event: VideoRecommendStartCountEvent) {
        if (event.currentPageEntity.pageType == PAGE_TYPE_MAIN) {
            showRecommendVideo(event.currentPageEntity, event.videoBean, 22L)
        }
    }

    @Subscribe
    fun onVideoRecommendTapedEvent(event: VideoRecommendTapedEvent) {
        if (event.currentPageEntity.pageType == PAGE_TYPE_MAIN) {
            showRecommendVideo(event.currentPageEntity, event.videoBean, 25L)
        }
    }

    /** Puts [videoBean] next in the page's horizontal list (unless it is there) and scrolls to it. */
    private fun showRecommendVideo(pageEntity: VideoPageEntity, videoBean: VideoBean, autoType: Long) {
        val entity = pageOf(pageEntity) ?: return
        val pager = getVideoPager(mVideoPageAdapter.data.indexOf(entity)) ?: return
        // For example, with currentPosition 3 the slot checked is 4: an empty slot takes the video
        // through tapedRecommendVideo, a different video there goes through
        // tapedNewRecommendVideo, and the same video is left in place; the pager scrolls in every
        // case.
        val next = pager.getItemByPosition(entity.currentPosition + 1)
        if (next == null) {
            pager.tapedRecommendVideo(entity.currentPosition + 1, videoBean)
        } else if (next.id != videoBean.id) {
            pager.tapedNewRecommendVideo(entity.currentPosition + 1, videoBean)
        }
        pager.scroll2NextVideo(autoType)
    }

    @Subscribe
    fun onFollowEvent(followedEvent: FollowedEvent) {
        // Sets followed on every video by the target user in each page's list, then rebinds only
        // the pages that had one, with the follow payload for a partial update.
        mVideoPageAdapter.data.forEachIndexed { index, it ->
            if (it is VideoPageEntity && it.listVideos.any { video -> video.user?.uid == followedEvent.targetUid }) {
                it.listVideos.forEach { video ->
                    if (video.user?.uid == followedEvent.targetUid) video.user?.followed = followedEvent.followed
                }
                mVideoPageAdapter.notifyItemChanged(index, VIDEO_PAGER_PAYLOAD_FOLLOW)
            }
        }
    }
}
