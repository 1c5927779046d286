/*
 * Shows the signed-in user's fans (page type 1) or follows (page type 2) in a single list. The
 * type comes from the fragment arguments and picks the empty-view texts and which UserService call
 * is used. Pages of 20 are requested with the last loaded user's timestamp as the cursor, and the
 * load-more module's state is decided by the size of each response.
 */
package com.cytelix.piaoquanvideoplus.community.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.fragment.FansOrFollowAdapter
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.base.BaseFragment
import com.cytelix.piaoquanvideoplus.bean.FansOrFollowUser
import com.cytelix.piaoquanvideoplus.community.activity.CommunityUserMainActivity

/**
 * 社区的粉丝(mPageType 1)或关注(mPageType 2)列表，按最后一条的时间戳分页；空页的按钮由 FansFollowClickListener 处理。
 */
class CommunityFansFollowFragment : BaseFragment() {

    /**
     * The value is overwritten from the arguments in onViewCreated; 1 is used when none were
     * given.
     */
    var mPageType = 1
    private val mPageSize = 20
    /**
     * The adapter is created together with the fragment and keeps its data across view re-creation
     * within the same instance.
     */
    private val mAdapter = FansOrFollowAdapter()

    companion object {
        // Use this factory so the page type travels in the arguments bundle.
        fun getInstance(pageType: Int): CommunityFansFollowFragment {
            return CommunityFansFollowFragment().apply {
                arguments = Bundle().apply { putInt("pageType", pageType) }
            }
        }
    }

    override fun getLayoutId() = R.layout.community_fragment_fans_follow

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // It is read before super.onViewCreated so the type is already set when base-class setup
        // runs.
        mPageType = arguments?.getInt("pageType", 1) ?: 1
        super.onViewCreated(view, savedInstanceState)
        // The empty view is inflated without a parent; the adapter hosts it.
        val emptyView = LayoutInflater.from(context).inflate(R.layout.layout_community_fans_follow_empty, null)
        emptyView.findViewById<TextView>(R.id.community_fans_follow_empty_text).text =
            if (mPageType == 1) "你还没有粉丝" else "你还没有关注的人"
        emptyView.findViewById<TextView>(R.id.community_fans_follow_empty_button).apply {
            text = if (mPageType == 1) "去发布作品" else "去首页看看"
            // The button's action is delegated to FansFollowClickListener with this fragment.
            setOnClickListener(FansFollowClickListener(this@CommunityFansFollowFragment))
        }
        mAdapter.setEmptyView(emptyView)
        mAdapter.loadMoreModule.setOnLoadMoreListener { requestData(true) }
        mAdapter.setOnItemClickListener { _, v, position ->
            CommunityUserMainActivity.launchActivity(v.context, mAdapter.getItem(position).uid)
        }
        view.findViewById<RecyclerView>(R.id.community_fans_follow_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
        // The first page is requested directly when the view is created.
        requestData(false)
    }

    private fun requestData(loadMore: Boolean) {
        // The first page and an empty list both use cursor 0; a load-more uses the lastTimestamp
        // of the last loaded user.
        val lastTimestamp = if (loadMore) mAdapter.data.lastOrNull()?.lastTimestamp ?: 0L else 0L
        val request = if (mPageType == 1) UserService.getInstance().getFans(lastTimestamp, mPageSize)
        else UserService.getInstance().getFollows(lastTimestamp, mPageSize)
        mRxManager.add(request.subscribe(object : BaseResponseSubscriber<List<FansOrFollowUser>>() {
            override fun responseOnNext(t: List<FansOrFollowUser>?) {
                val users = t ?: emptyList()
                // A first load replaces the list, while a load-more appends to it.
                if (loadMore) mAdapter.addData(users) else mAdapter.setNewInstance(users.toMutableList())
                // A page shorter than 20, for example 7, ends paging; exactly 20 allows one more
                // request, which may return nothing and then end.
                if (users.size < mPageSize) mAdapter.loadMoreModule.loadMoreEnd(true)
                else mAdapter.loadMoreModule.loadMoreComplete()
            }

            override fun responseOnError(message: String?) {
                super.responseOnError(message)
                // A failure marks load-more as failed even when it happened on the first load.
                mAdapter.loadMoreModule.loadMoreFail()
            }
        }))
    }
}
