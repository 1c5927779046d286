/*
 * Pages a list of users with a timestamp cursor and a fixed page size of 20. FansOrFollowFragment
 * reads "pageType" and "isSubscribe" from the arguments set by getInstance, picks one of four
 * UserService calls, and loads the first page in onViewCreated. The adapter's load-more module
 * calls onLoadMore for later pages. Each reply either replaces or extends FansOrFollowAdapter's
 * data and marks paging as complete, ended or failed. FansOrFollowAdapter renders each user with a
 * circular avatar, a nickname and a follow status.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.user.UserMainPageActivity
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.base.BaseFragment
import com.cytelix.piaoquanvideoplus.bean.FansOrFollowUser
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader

const val PAGE_TYPE_FANS = 1
const val PAGE_TYPE_FOLLOW = 2

/**
 * One list of FansAndFollowActivity: the signed-in user's fans or follows (with "isSubscribe", the
 * users subscribing to them or those they subscribe to), paged by the last item's timestamp. A tap
 * opens that user's page.
 */
class FansOrFollowFragment : BaseFragment(), OnLoadMoreListener {

    private val mPageSize = 20
    private val mAdapter = FansOrFollowAdapter()

    override fun getLayoutId(): Int = R.layout.fragment_fans_or_follow

    override fun pageInit() {
        super.pageInit()
        val list = mRootView!!.findViewById<RecyclerView>(R.id.fans_follow_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = mAdapter
        // Shown when a reply leaves the adapter with no users.
        mAdapter.setEmptyView(R.layout.layout_follow_empty)
        mAdapter.loadMoreModule.setOnLoadMoreListener(this)
        // Tapping a row opens the main page of that row's uid.
        mAdapter.setOnItemClickListener { _, view, position ->
            UserMainPageActivity.launchActivity(view.context, mAdapter.getItem(position).uid)
        }
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requestData(false)
    }

    override fun onLoadMore() {
        requestData(true)
    }

    private fun requestData(loadMore: Boolean) {
        // The first load always sends 0. Load-more sends the last loaded user's lastTimestamp, so
        // after 20 users it resumes from the 20th, and it sends 0 if the list is still empty.
        val lastTimestamp = if (loadMore) mAdapter.data.lastOrNull()?.lastTimestamp ?: 0L else 0L
        val isSubscribe = arguments?.getBoolean("isSubscribe") ?: false
        val service = UserService.getInstance()
        // Fans pages call getFans or getFansSubscribers, and everything else calls getFollows or
        // getSubscribers. A missing "pageType" makes getInt return 0, and missing arguments give
        // null; both fall to the follow branch.
        val request = if (arguments?.getInt("pageType") == PAGE_TYPE_FANS) {
            if (isSubscribe) service.getFansSubscribers(lastTimestamp, mPageSize) else service.getFans(lastTimestamp, mPageSize)
        } else {
            if (isSubscribe) service.getSubscribers(lastTimestamp, mPageSize) else service.getFollows(lastTimestamp, mPageSize)
        }
        mRxManager.add(request.subscribe(object : BaseResponseSubscriber<List<FansOrFollowUser>>() {
            override fun responseOnNext(t: List<FansOrFollowUser>?) {
                val users = t ?: emptyList()
                // A first load replaces the data, so running it again does not duplicate rows;
                // load-more appends. A null reply counts as an empty page and so ends paging.
                if (loadMore) mAdapter.addData(users) else mAdapter.setNewInstance(users.toMutableList())
                // A short page is the last one.
                if (users.size < mPageSize) mAdapter.loadMoreModule.loadMoreEnd(true)
                else mAdapter.loadMoreModule.loadMoreComplete()
            }

            override fun responseOnError(message: String?) {
                super.responseOnError(message)
                // Marks the load-more attempt as failed, so the module does not stay in its
                // loading state.
                mAdapter.loadMoreModule.loadMoreFail()
            }
        }))
    }

    companion object {
        /**
         * The page type and the subscribe flag go into the arguments Bundle, which requestData
         * reads on each request.
         */
        fun getInstance(pageType: Int, isSubscribe: Boolean = false): FansOrFollowFragment {
            val fragment = FansOrFollowFragment()
            fragment.arguments = Bundle().apply {
                putInt("pageType", pageType)
                putBoolean("isSubscribe", isSubscribe)
            }
            return fragment
        }
    }
}

/**
 * A fans / follows row: avatar, nickname, and whether the two follow each other.
 */
class FansOrFollowAdapter :
    BaseQuickAdapter<FansOrFollowUser, BaseViewHolder>(R.layout.layout_item_fans_follow), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: FansOrFollowUser) {
        ImageLoader.with(context).asCircle().url(item.avatarUrl).into(holder.getView(R.id.fans_follow_avatar))
        holder.setText(R.id.fans_follow_nick, item.nickName)
        holder.setText(
            R.id.fans_follow_status, when {
                // A mutual follow takes precedence over a one-way follow; with neither flag set
                // the status text is blank.
                item.isBothFollow -> "互相关注"
                item.isFollowed -> "已关注"
                else -> ""
            }
        )
    }
}
