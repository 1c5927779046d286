/*
 * Shows the paged hot-topic list, 10 per page, with a skeleton view as the empty state for
 * loading, empty and error. requestData(true) resets to page 1 and replaces the list;
 * requestData(false) appends the next page. The join button calls doTopSubscribeLogic, and the
 * list changes only when a TopicSubscribeEvent arrives through EventBus, so registration is bound
 * to the view's lifetime.
 */
package com.cytelix.piaoquanvideoplus.community.fragment.topic

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.CommunityService
import com.cytelix.piaoquanvideoplus.base.BaseFragment
import com.cytelix.piaoquanvideoplus.common.TopicSubscribeEvent
import com.cytelix.piaoquanvideoplus.common.doTopSubscribeLogic
import com.cytelix.piaoquanvideoplus.community.activity.TopicDetailActivity
import com.cytelix.piaoquanvideoplus.community.adapter.TopicListAdapter
import com.cytelix.piaoquanvideoplus.community.bean.TopicInfo
import com.cytelix.piaoquanvideoplus.community.fragment.TabReClickListener
import com.cytelix.piaoquanvideoplus.community.widget.loading.SkeletonBuilder
import com.cytelix.piaoquanvideoplus.community.widget.loading.SkeletonLoadingView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import kotlin.math.max

/**
 * 热门话题列表，每页10条；点击进入话题详情，按钮加入或退出话题。
 */
class CommunityTopicHotFragment : BaseFragment(), TabReClickListener {

    /**
     * This is the adapter's empty view; its status switches between loading, empty and fail.
     */
    private var mSkeletonLoadingView: SkeletonLoadingView? = null
    /**
     * This is the next page to request; every successful response advances it by one.
     */
    private var mPageNum = 1
    private val mAdapter = TopicListAdapter(data = ArrayList(), type = 1)

    override fun getLayoutId() = R.layout.community_fragment_topic_hot

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration here is paired with unregistering in onDestroyView, so events only reach a
        // live view.
        EventBus.getDefault().register(this)
        // Tapping the skeleton's error state retries a full refresh.
        mSkeletonLoadingView = SkeletonBuilder(context)
            .setSkeletonLayoutId(R.layout.layout_skeleton_topic)
            .setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
            .setEmptyIcon(R.mipmap.pic_search_empty)
            .setErrorClickListener { requestData(true) }
            .setEmptyText("没有热门话题")
            .build()
        mAdapter.setOnItemClickListener { _, _, position ->
            TopicDetailActivity.launchActivity(requireContext(), mAdapter.data[position])
        }
        // Only the join button is registered for child clicks; a tap elsewhere on the row opens
        // the detail page.
        mAdapter.addChildClickViewIds(R.id.recommend_topic_item_join_button)
        mAdapter.setOnItemChildClickListener { _, _, position ->
            val topicInfo = mAdapter.data[position]
            // The current isSubscribed value is passed; the row changes only later, when
            // onTopicSubscribeEvent handles the result.
            doTopSubscribeLogic(requireContext(), topicInfo.id, topicInfo.isSubscribed)
        }
        mAdapter.setEmptyView(mSkeletonLoadingView!!)
        mAdapter.loadMoreModule.setOnLoadMoreListener { requestData(false) }
        view.findViewById<RecyclerView>(R.id.topic_hot_recycler_view).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = mAdapter
        }
        view.findViewById<SwipeRefreshLayout>(R.id.topic_hot_refresh_layout).setOnRefreshListener { requestData(true) }
    }

    /**
     * The first load waits for the base fragment's lazy load, not for view creation.
     */
    override fun lazyLoadData() {
        super.lazyLoadData()
        requestData(true)
    }

    private fun requestData(refresh: Boolean) {
        if (refresh) {
            mPageNum = 1
            // The loading skeleton is shown only over an empty list, so a pull-to-refresh keeps
            // the old rows visible.
            if (mAdapter.data.isEmpty()) {
                mSkeletonLoadingView?.status = SkeletonLoadingView.Status.Loading
            }
        }
        mRxManager.add(CommunityService.getInstance()
            .homeTopicHotList(mPageNum)
            .subscribe(object : BaseResponseSubscriber<List<TopicInfo>>() {
                override fun responseOnNext(t: List<TopicInfo>) {
                    if (refresh) {
                        if (t.isEmpty()) {
                            mSkeletonLoadingView?.status = SkeletonLoadingView.Status.Empty
                        }
                        // The list is replaced even when the result is empty, and then the
                        // skeleton shows its empty state.
                        mAdapter.setNewInstance(t.toMutableList())
                    } else if (t.isEmpty()) {
                        // An empty load-more page ends paging.
                        mAdapter.loadMoreModule.loadMoreEnd()
                    } else {
                        mAdapter.addData(t)
                        mAdapter.loadMoreModule.loadMoreComplete()
                    }
                    // The page advances after every success, including an empty one.
                    mPageNum++
                    stopRefreshing()
                }

                override fun responseOnError(message: String?) {
                    super.responseOnError(message)
                    // The fail skeleton appears only when a refresh fails with nothing shown; a
                    // failed refresh over existing rows keeps them.
                    if (refresh && mAdapter.data.isEmpty()) {
                        mSkeletonLoadingView?.status = SkeletonLoadingView.Status.Fail
                    }
                    if (!refresh) {
                        mAdapter.loadMoreModule.loadMoreFail()
                    }
                    stopRefreshing()
                }
            }))
    }

    private fun stopRefreshing() {
        // view is null once the view is destroyed, so the safe calls skip that case.
        view?.findViewById<SwipeRefreshLayout>(R.id.topic_hot_refresh_layout)?.isRefreshing = false
    }

    @Subscribe
    fun onTopicSubscribeEvent(event: TopicSubscribeEvent) {
        // Only rows whose state actually differs are changed, so a repeated event for the same
        // status does not count twice.
        mAdapter.data.forEachIndexed { index, topicInfo ->
            if (topicInfo.id == event.topicId && topicInfo.isSubscribed != event.subscribeStatus) {
                topicInfo.isSubscribed = event.subscribeStatus
                // The count moves by one and never drops below 0; for example, unsubscribing at 0
                // gives max(-1, 0) = 0.
                topicInfo.participantNum = max(topicInfo.participantNum + if (event.subscribeStatus == 1) 1 else -1, 0)
                // Payload 1 makes TopicListAdapter redraw only the join button and the participant
                // count.
                mAdapter.notifyItemChanged(index, 1)
            }
        }
    }

    /**
     * Re-clicking the tab shows the refresh spinner, scrolls to the top and reloads page 1, but
     * only once the view exists.
     */
    override fun onTabReClick() {
        if (hasViewCreated()) {
            view?.findViewById<SwipeRefreshLayout>(R.id.topic_hot_refresh_layout)?.isRefreshing = true
            view?.findViewById<RecyclerView>(R.id.topic_hot_recycler_view)?.scrollToPosition(0)
            requestData(true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This undoes the registration made in onViewCreated.
        EventBus.getDefault().unregister(this)
    }
}
