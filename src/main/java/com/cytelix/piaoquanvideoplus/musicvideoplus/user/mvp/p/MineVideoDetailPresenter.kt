/*
 * Drives a vertical, page-snapping feed of the user's own videos on the root view's RecyclerView.
 * setPlayData posts a rebuild of the adapter list, then attaches a page-change listener and
 * scrolls to the starting row. Each page selection may ask the view for more rows and then
 * schedules playback on that row's player after a delay. mCurrentCardPointPlayIndex records the
 * started row, and pause, resume and destroy use it to find the active player. EventBus handlers
 * raise share counts on a matching video and append rows from update events, with every incoming
 * row forced to item type 0.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.user.mvp.p

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.VideoShareMomentsEvent
import com.cytelix.piaoquanvideoplus.common.VideoShareWechatEvent
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.utils.FastScrollLinearLayoutManager
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.utils.RecyclerViewPageChangeListenerHelper
import com.cytelix.piaoquanvideoplus.musicvideoplus.user.adapter.MineVideoDetailAdapter
import com.cytelix.piaoquanvideoplus.musicvideoplus.user.mvp.ui.MineVideoUpdateReceiveEvent
import com.cytelix.piaoquanvideoplus.musicvideoplus.user.mvp.v.IMineVideoDetailContract
import com.cytelix.piaoquanvideoplus.player.MineVideoDetailVideoPlayer
import com.cytelix.piaoquanvideoplus.util.adapter.BaseMultiItemExpandAdapter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.BasePersenter
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity
import com.cytelix.piaoquanvideoplus.view.gallery.CardScaleHelper

import org.greenrobot.eventbus.Subscribe

class MineVideoDetailPresenter(
    model: IMineVideoDetailContract.IMineVideoDetailModel,
    view: IMineVideoDetailContract.IMineVideoDetailView
) : BasePersenter<IMineVideoDetailContract.IMineVideoDetailModel,
        IMineVideoDetailContract.IMineVideoDetailView, IBaseModelEntity>(model, view) {


    override fun getAdapter(): BaseMultiItemExpandAdapter<IBaseModelEntity, BaseViewHolder> {
        // playPosition, getPlayer and the default adapter argument of player all treat mAdapter as
        // this type, so returning a different adapter would stop playback.
        return MineVideoDetailAdapter(this, null)
    }

    override fun initView() {
        super.initView()
    }

    /**
     * Called only from the post in setPlayData, so the RecyclerView already exists; it clears the
     * old rows before installing the new list and the page listener.
     */
    private fun initRecyclerViewPage(videos: List<VideoBean>?, position: Int) {
        mRootView?.apply {
            val linearLayoutManager =
                FastScrollLinearLayoutManager(mRootView?.getViewContext(), LinearLayoutManager.VERTICAL, false)
            val cardScaleHelper = CardScaleHelper()
            val pagerSnapHelper = cardScaleHelper.pagerSnapHelper

            getRecyclerView()?.apply {
                initRecyclerViewPager(this, linearLayoutManager, pagerSnapHelper)

                mAdapter?.setList(null)
                // Set before any player starts, so onPause and onResume target the starting row
                // even before its delayed start fires.
                mCurrentCardPointPlayIndex = position
                for (video in videos ?: mutableListOf()) {
                    // All rows share item type 0, so the multi-type adapter binds each of them
                    // with the same video layout.
                    video.itemType = 0
                }
                mAdapter?.setNewInstance(videos as MutableList<IBaseModelEntity>)
                addOnScrollListener(
                    RecyclerViewPageChangeListenerHelper(pagerSnapHelper,
                        object : RecyclerViewPageChangeListenerHelper.OnPageChangeListener {
                            override fun onPageSelected(position: Int) {
                                LogUtils.d(TAG, "Selected onPageSelected=${position}")
                                post {
                                    // Loads early while more rows remain: at page 16 with 20 rows
                                    // loaded and a total of 50, 21 > 20 and 20 < 50, so loadMore
                                    // runs. Once all 50 are loaded, the second test stops further
                                    // requests.
                                    if (position + 5 > (mAdapter?.data?.size ?: 0) &&
                                        (mAdapter?.data?.size ?: 0) < (mRootView?.getTotalCount() ?: 0)
                                    ) {
                                        mRootView?.loadMore()
                                    }
                                    selectPlayer(position)
                                }
                            }

                            override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {

                            }

                            override fun onScrollStateChanged(view: RecyclerView, newState: Int) {

                            }

                        })
                )
                // Posted so the new list is laid out before scrolling. An out-of-range start
                // position neither scrolls nor plays; any other row starts when its bind runs.
                post {
                    //定位到初始位置并开始播放
                    if (position < (videos?.size ?: 0)) {
                        ScrollToPlayerRunnable(linearLayoutManager, pagerSnapHelper, this@MineVideoDetailPresenter, position, videos.orEmpty()).run()
                    }
                }
            }

        }
    }

    fun setPlayData(videos: List<VideoBean>, position: Int, totalCount: Int) {
        // runCatching covers only the call to post; errors thrown later inside the posted block
        // are not caught here.
        runCatching {
            mRootView?.getRecyclerView()?.post {
                LogUtils.d(TAG, "setViewScroll position=$position total=${videos.size}")
                initRecyclerViewPage(videos, position)
            }
        }.onFailure {
            LogUtils.e(TAG, "setPlayData error = ${it.message}")
        }
    }


    private fun setFastScroll(position: Int) {
        mRootView?.getRecyclerView()?.apply {
            // Jumps to one row above the target and then smooth-scrolls the last step. For target
            // 5 it jumps to 4 and then glides to 5. Targets 0 and 1 skip the jump.
            val fastScrollPosition = if (position > 1) position - 1 else position
            if (fastScrollPosition != position) {
                layoutManager?.scrollToPosition(Math.max(1, fastScrollPosition))
            }
            post {
                smoothScrollToPosition(position)
            }
        }
    }


    /**
     * 切换播放startPlayLogic
     */
    fun selectPlayer(position: Int) {
        playPosition(position)
    }


    /**
     * 首次播放startPlayLogic
     */
    fun firstPlay(gsyVideoPlayer: MineVideoDetailVideoPlayer, position: Int) {
        // A delay of 0 starts the first video at once, while page changes go through playPosition
        // with its 150 ms default.
        gsyVideoPlayer.player(position, delay = 0)
    }

    /**
     * 播放指定的位置视频
     */
    fun playPosition(position: Int, delay: Long = 150) {
        val adapter = mAdapter
        if (adapter is MineVideoDetailAdapter) {
            // Returns silently when the row has no player yet, for example when it is not bound.
            val player = adapter.getPlayer(position) ?: return
            player.player(position, adapter, delay)
        }
    }

    private fun MineVideoDetailVideoPlayer.player(
        position: Int,
        adapter: MineVideoDetailAdapter = mAdapter as MineVideoDetailAdapter, delay: Long
    ): Boolean {
        // The Boolean only reports whether the runnable was queued. The index is recorded when the
        // runnable fires, not when it is scheduled, so quick swipes can queue several starts, and
        // the last one to run sets the current row.
        return postDelayed({
            mCurrentCardPointPlayIndex = position
            adapter.setCurPlayerIndex(position)
            startPlayLogic()
        }, delay)
    }

    fun setViewScroll(position: Int) {
        LogUtils.d(TAG, "setViewScroll position=$position total=${mAdapter?.data?.size}")
        mRootView?.getRecyclerView()?.apply {
            //快速滑动处理
            val fastScrollPosition = when {
                position > mCurrentCardPointPlayIndex ->
                    position - 1
                position < mCurrentCardPointPlayIndex ->
                    position + 1
                else -> position
            }

            //直接滑动快速滑动的位置
            if (fastScrollPosition != position) {
                layoutManager?.scrollToPosition(Math.max(1, fastScrollPosition))
            }
            post {
                smoothScrollToPosition(position)
            }
        }
    }

    /**
     * Row last marked as playing, either by the page setup or by a fired play runnable. It is
     * reset to 0 on destroy.
     */
    internal var mCurrentCardPointPlayIndex = 0

    private fun getPlayer(playIndex: Int): MineVideoDetailVideoPlayer? {
        // Returns null before an adapter exists; otherwise it relies on the adapter being
        // MineVideoDetailAdapter.
        return if (mAdapter != null) (mAdapter as MineVideoDetailAdapter).getPlayer(playIndex) else null
    }

    fun onPause() {
        getPlayer(mCurrentCardPointPlayIndex)?.pause()
    }

    fun onResume() {
        getPlayer(mCurrentCardPointPlayIndex)?.resume()
    }

    override fun onDestory() {
        super.onDestory()
        // Releases the active player first, then resets the index. setCurPlayerIndex(-1) marks
        // that no row is current.
        getPlayer(mCurrentCardPointPlayIndex)?.release()
        mCurrentCardPointPlayIndex = 0
        (mAdapter as? MineVideoDetailAdapter)?.setCurPlayerIndex(-1)

    }


    /**
     * 微信分享到好友
     */
    @Subscribe
    fun onVideoShareWechatEvent(videoShareWechatEvent: VideoShareWechatEvent) {
        // Linear search over the loaded rows. Non-video rows are skipped, and the search stops at
        // the first id match. A bound player for that row gets the updated bean and redraws its
        // info.
        val list = mAdapter?.data ?: return
        for (index in list.indices) {
            val data = list[index]
            if (data !is VideoBean) {
                continue
            }
            if (data.id == videoShareWechatEvent.videoId) {
                // Friend shares use shareCountFriend, while moments shares use shareCount.
                data.shareCountFriend += 1
                val videoPlayer = getPlayer(index)
                videoPlayer?.setVideoBean(data)
                videoPlayer?.initVideoInfo()
                break
            }
        }
    }

    /**
     * 微信分享到朋友圈
     */
    @Subscribe
    fun onVideoShareMomentsEvent(videoShareMomentsEvent: VideoShareMomentsEvent) {
        // Same search as the friend-share handler, but it increments the moments counter.
        val list = mAdapter?.data ?: return
        for (index in list.indices) {
            val data = list[index]
            if (data !is VideoBean) {
                continue
            }
            if (data.id == videoShareMomentsEvent.videoId) {
                data.shareCount += 1
                val videoPlayer = getPlayer(index)
                videoPlayer?.setVideoBean(data)
                videoPlayer?.initVideoInfo()
                break
            }
        }
    }

    @Subscribe
    fun receiver(event: MineVideoUpdateReceiveEvent) {
        // Delivered by EventBus because openEventBus opts this presenter in.
        updateVideoData(event)
    }

    fun updateVideoData(event: MineVideoUpdateReceiveEvent) {
        LogUtils.d(TAG, "updateVideoData size=${event.videos.size}")
        // Appended rows get type 0 like the initial list, so they bind with the same layout.
        for (video in event.videos ?: mutableListOf()) {
            video.itemType = 0
        }
        mAdapter?.addData(event.videos)
    }

    override fun openEventBus(): Boolean {
        return true
    }
}
