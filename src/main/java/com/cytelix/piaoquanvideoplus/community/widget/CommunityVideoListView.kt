/*
 * Shows a vertically scrolling, pull-to-refresh, load-more list of community videos and auto-plays
 * the row closest to the screen centre. The host supplies data through a listener: `onRefresh` or
 * `onLoadMore` calls `requestData`, and the host answers with `setRequestData` or
 * `setRequestError` using the same refresh flag. Playback is chosen after scrolling stops, shortly
 * after new data arrives, and when a row is clicked. Playback itself goes through the shared
 * `GSYVideoManager` singleton. While attached to a window, the view listens on the `EventBus` for
 * favorite, follow, comment, share and not-interested events, edits the matching `VideoBean` in
 * place and refreshes only that row's counters.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.module.common.NetworkUtil
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.CommentSendEvent
import com.cytelix.piaoquanvideoplus.common.FavoriteEvent
import com.cytelix.piaoquanvideoplus.common.FollowedEvent
import com.cytelix.piaoquanvideoplus.common.VideoShareMomentsEvent
import com.cytelix.piaoquanvideoplus.common.VideoShareWechatEvent
import com.cytelix.piaoquanvideoplus.common.VideoUnInterestEvent
import com.cytelix.piaoquanvideoplus.common.videoActionReport
import com.cytelix.piaoquanvideoplus.community.fragment.TabReClickListener
import com.cytelix.piaoquanvideoplus.community.widget.comment.CommentHandler
import com.cytelix.piaoquanvideoplus.util.addExposureListener
import com.cytelix.piaoquanvideoplus.util.Utils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import kotlin.math.abs

class CommunityVideoListView : FrameLayout, SwipeRefreshLayout.OnRefreshListener,
    OnLoadMoreListener , TabReClickListener
{
    companion object {
        /**
         * Passed as the payload to `notifyItemChanged` so that `Adapter.convert(holder, item,
         * payloads)` only rewrites the count text instead of rebinding the whole row.
         */
        const val PAYLOAD_TYPE_COUNT = 1    // 各个计数的刷新
        const val SCENE_TYPE_FOLLOW_LIST = 1    //关注列表
        const val SCENE_TYPE_TOPIC_SUBSCRIBED = 2   //已订阅话题
        /**
         * Only the two topic-detail scenes change behaviour here: they swap in
         * `CommunityTopicDetailLoadMoreView` as the load-more footer.
         */
        const val SCENE_TYPE_TOPIC_DETAIL_HOT = 3   //话题详情-热门
        const val SCENE_TYPE_TOPIC_DETAIL_NEW = 4   //话题详情-最新
        const val SCENE_TYPE_VIDEO_DETAIL_RECOMMEND=5   //视频详情页相关推荐列表
    }

    // Every data request goes through this listener, so while it is null, pull-to-refresh and
    // load-more do nothing.
    var mCommunityVideoListListener: CommunityVideoListListener? = null
    // Handed to each row in `Adapter.convert` as the list-play flag.
    private var mEnableListPlay = true
    // Gates every automatic start: on scroll idle, after new data, on row click and after a row is
    // removed.
    var mAutoPlay = true
    private var mSceneType = SCENE_TYPE_FOLLOW_LIST

    lateinit var mAdapter: Adapter
    lateinit var mLinearLayoutManager: LinearLayoutManager
    // Any message it receives runs `findVideoAutoPlay`; it is used only to delay and coalesce
    // detection after data is set.
    private lateinit var mPlayDetectHandler: Handler

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    init {
        // Inflation must come first, because every `findViewById` below looks up views from this
        // layout.
        LayoutInflater.from(context).inflate(R.layout.layout_community_video_list_view, this)
        mAdapter = Adapter(R.layout.layout_community_video_list_item, arrayListOf())
        mAdapter.loadMoreModule.setOnLoadMoreListener(this)
        mLinearLayoutManager = LinearLayoutManager(context)
        mLinearLayoutManager.orientation=RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.community_video_recycler_view).adapter = mAdapter
        findViewById<RecyclerView>(R.id.community_video_recycler_view).layoutManager =
            mLinearLayoutManager
        findViewById<SwipeRefreshLayout>(R.id.community_video_swipe_refresh_layout).setOnRefreshListener(
            this
        )
        // `findVideoAutoPlay` runs here for its side effect. The current video is resumed only
        // when that call returns false, meaning nothing new was started. When data is empty or
        // auto-play is off, the check short-circuits and neither call runs.
        mAdapter.setOnItemClickListener { _, _, _ ->
            if (!(mAdapter.data.isEmpty() || !mAutoPlay || findVideoAutoPlay())) {
                doResume()
            }
        }
        findViewById<RecyclerView>(R.id.community_video_recycler_view).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 停止滑动后播放离屏幕中央最近的视频
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mAutoPlay && mAdapter.data.isNotEmpty()) {
                    findVideoAutoPlay()
                }
            }
        })

        findViewById<RecyclerView>(R.id.community_video_recycler_view).addExposureListener(mAdapter) { model ->

        }

        // Built without an explicit Looper, so it posts to the looper of the thread that creates
        // the view.
        mPlayDetectHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                findVideoAutoPlay()
            }
        }
    }

    // 找到离屏幕中央最近的视频
    private fun findClosestCenterVideo(): Int {
        // Returns adapter positions, which count header rows, not indexes into `mAdapter.data`.
        val firstVisibleItemPosition = mLinearLayoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = mLinearLayoutManager.findLastVisibleItemPosition()
        val centerY = App.get().getScreenHeight() / 2
        var minDistance = Int.MAX_VALUE
        var closestCenterPosition = firstVisibleItemPosition
        for (position in firstVisibleItemPosition..lastVisibleItemPosition) {
            val view = mLinearLayoutManager.findViewByPosition(position) ?: continue
            val viewLocation = IntArray(2).apply {
                view.getLocationInWindow(this)
            }
            // Distance is measured from the row's vertical midpoint in window coordinates to half
            // the screen height. Example: screen 2000 px, so centerY is 1000; a row at y=700 that
            // is 400 px tall has its midpoint at 900, giving distance 100.
            val distance = abs(viewLocation[1] + view.height / 2 - centerY)
            // A strict `<` means the earlier (upper) row wins a tie. If no visible row has a view,
            // the first visible position is returned unchanged.
            if (distance < minDistance) {
                minDistance = distance
                closestCenterPosition = position
            }
        }
        return closestCenterPosition
    }

    // 找到离屏幕中央最近的视频并自动播放
    fun findVideoAutoPlay(): Boolean {
        // Offline reports true ("handled") without starting anything, which also stops the click
        // handler from resuming.
        if (!NetworkUtil.isConnected(context)) {
            return true
        }
        val closestCenterPosition = findClosestCenterVideo()
        val playingPositionCurrent = getCurrentPlayingPosition()
        // `getCurrentPlayingPosition` gives -1 when nothing is playing, so a paused video at the
        // centre does not match and is started again.
        if (playingPositionCurrent == closestCenterPosition) {
            return false
        }
        val view = mLinearLayoutManager.findViewByPosition(closestCenterPosition)
        // A header or other non-video view at the centre fails this cast, so nothing plays and
        // false is returned.
        val videoItemView = view as? CommunityVideoItemView
        if (videoItemView != null) {
            Log.e("autoPlay","findVideoAutoPlay , closestCenterPosition = $closestCenterPosition ,startPlay")
            videoItemView.startPlay()
            // Subtracting the header count turns the adapter position back into an index into
            // `mAdapter.data`.
            videoActionReport(mAdapter.data[closestCenterPosition - mAdapter.headerLayoutCount],"videoAutoPlay")
            return true
        } else {
            Log.e("autoPlay","findVideoAutoPlay , closestCenterPosition = $closestCenterPosition , view == null")
            return false
        }
    }
    

    // With no data there is nothing to resume, so a fresh load is requested instead.
    fun doResume() {
        if (mAdapter.data.isEmpty()) {
            onRefresh()
        } else {
            findVideoResumePlay()
        }
    }

    // 找到离屏幕中央最近的视频并继续播放
    private fun findVideoResumePlay() {
        val closestCenterPosition = findClosestCenterVideo()
        val videoItemView =
            mLinearLayoutManager.findViewByPosition(closestCenterPosition) as? CommunityVideoItemView
        // Resumes whatever the centred row holds; if the centred view is not a video row, this
        // does nothing.
        videoItemView?.resumePlay()
    }

    fun getRecyclerView(): RecyclerView {
        return findViewById<RecyclerView>(R.id.community_video_recycler_view)
    }

    // 获取正在播放界面的位置
    fun getCurrentPlayingPosition(): Int {
        if (!GSYVideoManager.instance().isPlaying) {
            return -1
        }
        return GSYVideoManager.instance().playPosition
    }

    fun isEmpty(): Boolean {
        return mAdapter.data.isEmpty()
    }

    fun setEmptyView(
        view: View
    ) {
        mAdapter.setEmptyView(view)
    }

    // Replaces the backing list with a new empty one rather than clearing the existing list.
    fun removeCurrentListData() {
        mAdapter.setNewInstance(arrayListOf())
    }

    // Must be called before any refresh or load-more to have an effect. The default arguments keep
    // list play and auto-play on.
    fun setCommunityVideoListListener(
        sceneType:Int,
        communityVideoListListener: CommunityVideoListListener,
        enableListPlay: Boolean = true,
        autoPlay: Boolean = true,
    ) {
        if (sceneType==SCENE_TYPE_TOPIC_DETAIL_HOT || sceneType==SCENE_TYPE_TOPIC_DETAIL_NEW){
            mAdapter.loadMoreModule.loadMoreView=CommunityTopicDetailLoadMoreView()
        }
        mSceneType=sceneType
        mCommunityVideoListListener = communityVideoListListener
        mEnableListPlay = enableListPlay
        mAutoPlay = autoPlay
    }

    //设置是否可以下拉刷新
    fun setRefreshEnable(isEnabled: Boolean) {
        findViewById<SwipeRefreshLayout>(R.id.community_video_swipe_refresh_layout).isEnabled = isEnabled
    }

    fun setRequestError(error: String?, refresh: Boolean) {
        findViewById<SwipeRefreshLayout>(R.id.community_video_swipe_refresh_layout).isRefreshing = false
        // A refresh failure only stops the spinner; the current rows stay. A load-more failure
        // also puts the footer into its failed state.
        if (!refresh) {
            mAdapter.loadMoreModule.loadMoreFail()
        }
    }

    fun setHeaderView(view: View) {
        mAdapter.setHeaderView(view)
    }

    fun setRequestData(data: MutableList<VideoBean>, refresh: Boolean) {
        if (refresh) {
            mAdapter.setNewInstance(data)
            // The listener's visibility check is consulted only on refresh. Releasing all videos
            // here stops whatever was playing for the old list before the new one auto-plays.
            if (mAutoPlay && mCommunityVideoListListener?.isShow() == true) {
                Log.e("startPlay","releaseAllVideos ~~~~~~~~~~~~` ")
                GSYVideoManager.releaseAllVideos()
            }
            autoPlayAfterSetData()
        } else {
            // New rows are filtered against the rows already loaded. If no rows remain after
            // filtering, the footer is marked as ended so no further load-more requests are made.
            val mergeDataList = Utils.filterDuplicateVideo(mAdapter.data.toMutableList(), data.toMutableList())
            if (mergeDataList.isEmpty()) {
                mAdapter.loadMoreModule.loadMoreEnd()
            } else {
                mAdapter.loadMoreModule.loadMoreComplete()
                mAdapter.addData(mergeDataList)
            }
        }
        // Runs on both paths, so a spinner started by pull or by `onTabReClick` always stops once
        // data arrives.
        findViewById<SwipeRefreshLayout>(R.id.community_video_swipe_refresh_layout).isRefreshing = false
    }

    private fun autoPlayAfterSetData() {
        if (mAutoPlay && !mAdapter.data.isEmpty()) {
            // Clearing pending messages collapses rapid successive data sets into a single
            // detection pass.
            mPlayDetectHandler.removeCallbacksAndMessages(null)
            // The 100 ms delay lets the RecyclerView lay out the new rows before
            // `findViewByPosition` looks them up; without it, the centre lookup can find no view.
            mPlayDetectHandler.sendEmptyMessageDelayed(1, 100)
        }
    }


    override fun onRefresh() {
        mCommunityVideoListListener?.requestData(true)
    }

    override fun onLoadMore() {
        mCommunityVideoListListener?.requestData(false)
    }


    @Subscribe
    fun onFavoriteEvent(favoriteEvent: FavoriteEvent) {
        // There is no break, so every row with this video id is updated.
        for (i in 0..mAdapter.data.size - 1) {
            val videoUserBean = mAdapter.data[i]
            if (videoUserBean.id == favoriteEvent.videoId) {
                videoUserBean.favorited = favoriteEvent.favorited
                if (favoriteEvent.favorited) {
                    videoUserBean.favoriteds += 1
                } else {
                    // Clamped at zero so an unfavorite cannot drive the count negative.
                    videoUserBean.favoriteds = maxOf(videoUserBean.favoriteds - 1, 0)
                }
                notifyItemChanged(i, PAYLOAD_TYPE_COUNT)
            }
        }
    }

    @Subscribe
    fun onFollowEvent(followEvent: FollowedEvent) {
        // Matches on the author's uid, so all rows by the same user change together.
        for (i in 0..mAdapter.data.size - 1) {
            val videoUserBean = mAdapter.data[i]
            if (followEvent.targetUid == videoUserBean.user?.uid) {
                videoUserBean.user?.followed = followEvent.followed
                notifyItemChanged(i, PAYLOAD_TYPE_COUNT)
            }
        }
    }

    @Subscribe
    fun onCommentSendEvent(commentSendEvent: CommentSendEvent) {
        for (i in 0..mAdapter.data.size - 1) {
            val videoUserBean = mAdapter.data[i]
            if (videoUserBean.id == commentSendEvent.videoId) {
                videoUserBean.commentCount += 1
                notifyItemChanged(i, PAYLOAD_TYPE_COUNT)
            }
        }
    }

    @Subscribe
    fun onCommentDeleteEvent(commentDeleteEvent: CommentHandler.CommentDeleteEvent) {
        for (i in 0..mAdapter.data.size - 1) {
            val videoUserBean = mAdapter.data[i]
            if (videoUserBean.id == commentDeleteEvent.videoId) {
                // Unlike favorites, this count is decremented without a lower bound.
                videoUserBean.commentCount -= 1
                notifyItemChanged(i, PAYLOAD_TYPE_COUNT)
            }
        }
    }

    @Subscribe
    fun onVideoShareWechatEvent(videoShareWechatEvent: VideoShareWechatEvent) {
        for (i in 0..mAdapter.data.size - 1) {
            val videoUserBean = mAdapter.data[i]
            if (videoUserBean.id == videoShareWechatEvent.videoId) {
                videoUserBean.shareCount += 1
                notifyItemChanged(i, PAYLOAD_TYPE_COUNT)
            }
        }
    }

    @Subscribe
    fun onVideoShareMomentsEvent(videoShareMomentsEvent: VideoShareMomentsEvent) {
        for (i in 0..mAdapter.data.size - 1) {
            val videoUserBean = mAdapter.data[i]
            if (videoUserBean.id == videoShareMomentsEvent.videoId) {
                videoUserBean.shareCountFriend += 1
                notifyItemChanged(i, PAYLOAD_TYPE_COUNT)
            }
        }
    }

    @Subscribe
    fun onVideoUnInterestEvent(videoUnInterestEvent: VideoUnInterestEvent) {
        for (i in 0..mAdapter.data.size - 1) {
            val videoUserBean = mAdapter.data[i]
            if (videoUserBean.id == videoUnInterestEvent.videoId) {
                // `data[i]` is removed before the playing-position check, and the loop then
                // breaks, so only the first matching row is removed.
                mAdapter.remove(i)
                // Compares the data index with the player's position. On a match the player is
                // released and a new centre video is chosen after 500 ms, once the removal has
                // settled.
                if (mAutoPlay && getCurrentPlayingPosition() == i) {
                    GSYVideoManager.releaseAllVideos()
                    findViewById<RecyclerView>(R.id.community_video_recycler_view).postDelayed({
                        findVideoAutoPlay()
                    }, 500)
                }
                // 列表已变短,不能再按原来的长度继续遍历
                break
            }
        }
    }


    // Converts a data index to an adapter position. Example: with one header, data index 3
    // notifies position 4.
    private fun notifyItemChanged(position: Int, payload: Any) {
        mAdapter.notifyItemChanged(position + mAdapter.headerLayoutCount, payload)
    }


    // The host answers each `requestData` call with `setRequestData` or `setRequestError` using
    // the same refresh flag. `isShow` is consulted only on refresh, to decide whether to release
    // playing videos.
    interface CommunityVideoListListener {
        fun requestData(refresh: Boolean)
        fun isShow():Boolean
    }

    inner class Adapter(layoutResId: Int, data: MutableList<VideoBean>) :
        BaseQuickAdapter<VideoBean, BaseViewHolder>(layoutResId, data), LoadMoreModule {

        override fun convert(holder: BaseViewHolder, item: VideoBean, payloads: List<Any>) {
            super.convert(holder, item, payloads)
            val communityVideoItemView =
                holder.getView<CommunityVideoItemView>(R.id.community_video_item_view)
            // Only Int payloads equal to `PAYLOAD_TYPE_COUNT` are acted on; any other payload
            // leaves the row untouched.
            for (payload in payloads) {
                when (payload) {
                    is Int -> {
                        when (payload) {
                            PAYLOAD_TYPE_COUNT -> {
                                communityVideoItemView.setCountText(item)
                            }
                        }
                    }
                }
            }
        }

        override fun convert(holder: BaseViewHolder, item: VideoBean) {
            // The index is found by an equality search through the data list, so it excludes
            // headers, and an item equal to an earlier one gets the earlier index.
            holder.getView<CommunityVideoItemView>(R.id.community_video_item_view)
                .set(item, mEnableListPlay, data.indexOf(item))
        }
    }

    override fun onTabReClick() {
        // Setting `isRefreshing` only shows the spinner and does not fire the refresh listener, so
        // `onRefresh` is called directly afterwards.
        findViewById<SwipeRefreshLayout>(R.id.community_video_swipe_refresh_layout).isRefreshing=true
        onRefresh()
        findViewById<RecyclerView>(R.id.community_video_recycler_view).smoothScrollToPosition(0)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Event subscriptions last only while the view is in a window. Register and unregister are
        // paired with attach and detach so repeated attach cycles do not double-register.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

}
