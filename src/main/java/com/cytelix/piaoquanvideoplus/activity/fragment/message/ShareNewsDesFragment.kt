/*
 * Shows a paged list of the users who viewed, shared, liked or commented on one shared item, with
 * one tab per action. onViewCreated reads the arguments, builds the adapter and starts loadData,
 * which picks a request by source and tab. Every response goes through msgResponseOnNext, which
 * either replaces or appends the list and advances mPageNum. Pull-to-refresh restarts from page 1,
 * and load-more asks for the current mPageNum. markAllRead flips unread sub-message items in
 * place.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.message

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.message.ShardNewsDetailsActivity
import com.cytelix.piaoquanvideoplus.adapter.message.ShareSpaceSubMsgAdapter
import com.cytelix.piaoquanvideoplus.adapter.tabbar.TabBarAdapter
import com.cytelix.piaoquanvideoplus.api.MessageService
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.base.BaseFragment
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceActionUser
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceComment
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceSubMessage
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.view.CustomLoadMoreView
import com.cytelix.piaoquanvideoplus.view.PQStatusView
import kotlinx.android.synthetic.main.base_layout_content.*

class ShareNewsDesFragment : BaseFragment() , OnLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener {

    // Created in initRecyclerViewAndAdapter; while it is still null, msgResponseOnNext and
    // markAllRead do nothing.
    private var mAdapter: ShareSpaceSubMsgAdapter? = null
    // Tab id read from the arguments. It selects the SubMessageEnum entry and, when not from the
    // message share space, which of the four requests loadData sends.
    private var mTabType: Int = 0

    // Next page to request. It is reset to 1 on a fresh load and raised only after a non-empty
    // page arrives, so the first load fetches page 1 and leaves 2, and an empty load-more page
    // does not advance it.
    private var mPageNum = 1
    private var mPageSize = 20
    private var mShareId: String = ""
    // When true, every tab uses the single sub-list request, told apart only by subMsgType.
    private var mFromMsgShareSpace = true

    // Each entry ties a tab index to the text stamped on every item, the empty-state text, the
    // sub-message type sent to the sub-list request and an objectType string.
    enum class SubMessageEnum(
        val tabType: Int,
        val msgDesc: String,
        val emptyDesc: String,
        val subMsgType: Int,
        val objectType: String
    ) {
        Play(
            0,
            "观看了你分享的视频",
            "还没有人来访",
            604,
            "shanyinApp_message_shareSpace_viewTab"
        ),
        Share(
            1,
            "分享了你分享的视频",
            "还没有人分享",
            601,
            "shanyinApp_message_shareSpace_shareTab"
        ),
        Favorite(
            2,
            "喜欢了你分享的视频",
            "还没有人喜欢",
            602,
            "shanyinApp_message_shareSpace_likeTab"
        ),
        Comment(
            3,
            "评论了你分享的视频",
            "还没有人评论",
            603,
            "shanyinApp_message_shareSpace_commentTab"
        );

        companion object {
            /**
             * Linear search by tab index; an index with no match falls back to Play, so
             * getByTabType(7) returns Play.
             */
            fun getByTabType(tabType: Int): SubMessageEnum {
                for (sme in values()) {
                    if (sme.tabType == tabType) {
                        return sme
                    }
                }
                return Play
            }
        }
    }

    override fun getLayoutId() = R.layout.base_layout_content

    companion object {

        /**
         * The tab is stored whole, but getInType reads back only its tabId.
         */
        fun newInstance(tab: TabBarAdapter.Tab, shareId: String, fromMsgShareSpace: Boolean): ShareNewsDesFragment {
            val fragment = ShareNewsDesFragment()
            val args = Bundle()
            args.putParcelable("subMsgTab", tab)
            args.putString("shareId", shareId)
            args.putBoolean("fromMsgShareSpace", fromMsgShareSpace)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These fields must be set before loadData, because the request choice and the page state
        // depend on them.
        mTabType = getInType(arguments)
        mShareId = arguments?.getString("shareId") ?: ""
        // The default of true applies only when there is no arguments bundle; a bundle without the
        // key yields false from getBoolean.
        mFromMsgShareSpace = arguments?.getBoolean("fromMsgShareSpace") ?: true
        statusview.setLoadingPageRes(R.mipmap.message_page_loading)
        initRecyclerViewAndAdapter()
        swipe_refresh_layout.setOnRefreshListener(this)
        loadData()
    }

    // A fresh load (loadMore false) restarts at page 1, and load-more reuses mPageNum as the next
    // page.
    private fun loadData(loadMore: Boolean = false) {
        if (!loadMore) {
            mPageNum = 1
        }
        // From the message share space all tabs share one sub-message list; otherwise each tab has its own request
        if (mFromMsgShareSpace) {
            // Before the list reaches the adapter, each item gets its msgDesc from the tab's enum
            // entry.
            mRxManager.add(MessageService.getInstance().getShareSpaceSubList(mShareId,
                SubMessageEnum.getByTabType(mTabType).subMsgType, mPageNum, mPageSize)
                .subscribe(object : BaseResponseSubscriber<List<ShareSpaceSubMessage>>() {

                    override fun responseOnNext(t: List<ShareSpaceSubMessage>) {
                        t.forEach {
                            it.msgDescInfo = SubMessageEnum.getByTabType(mTabType).msgDesc
                        }
                        msgResponseOnNext(t, loadMore)
                    }
                }))
        } else {
            // One subscriber serves the play, share and favorite requests, since all three return
            // ShareSpaceActionUser lists.
            val subscriber = object : BaseResponseSubscriber<List<ShareSpaceActionUser>>() {

                override fun responseOnNext(t: List<ShareSpaceActionUser>) {
                    t.forEach {
                        it.msgDescInfo = SubMessageEnum.getByTabType(mTabType).msgDesc
                    }
                    msgResponseOnNext(t, loadMore)
                }
            }
            // A tab index outside 0 to 3 sends no request here.
            when (mTabType) {
                0 -> {
                    mRxManager.add(
                        RequestService.getInstance().getShareSpacePlay(mShareId, mPageNum, mPageSize)
                            .subscribe(subscriber)
                    )
                }

                1 -> {
                    mRxManager.add(
                        RequestService.getInstance().getShareSpaceShare(mShareId, mPageNum, mPageSize)
                            .subscribe(subscriber)
                    )
                }
                2 -> {
                    mRxManager.add(
                        RequestService.getInstance().getShareSpaceFavorite(mShareId, mPageNum, mPageSize)
                            .subscribe(subscriber))
                }

                3 -> {
                    mRxManager.add(
                        RequestService.getInstance().getShareSpaceComment(mShareId, mPageNum, mPageSize)
                            .subscribe(object : BaseResponseSubscriber<List<ShareSpaceComment>>() {

                                // Comment items are passed through without a msgDesc being set.
                                override fun responseOnNext(t: List<ShareSpaceComment>) {
                                    msgResponseOnNext(t, loadMore)
                                }
                            }))
                }
            }
        }
    }



    // The same handler serves every request type, because all items are MultiItemEntity and the
    // adapter renders them by item type.
    private fun msgResponseOnNext(data: List<MultiItemEntity>, loadMore: Boolean) {
        mAdapter?.let {
            if (loadMore) {
                if (data.isEmpty()) {
                    // An empty load-more page ends paging instead of appending.
                    it.loadMoreModule.loadMoreEnd(false)
                } else {
                    it.loadMoreModule.loadMoreComplete()
                    it.addData(data)
                    mPageNum++
                }
            } else {
                swipe_refresh_layout.isRefreshing = false
                // An empty first page shows the tab's empty text and hides the list.
                if (data.isEmpty()) {
                    statusview.showEmptyView(true, R.mipmap.message_tab_in_fans,
                        SubMessageEnum.getByTabType(mTabType).emptyDesc)
                    recyclerView.visibility = View.GONE
                } else {
                    statusview.hide()
                    recyclerView.visibility = View.VISIBLE
                    // It replaces the adapter's contents with a mutable copy, so after page 1 the
                    // next load-more requests page 2.
                    it.setNewInstance(data.toMutableList())
                    mPageNum ++
                }
            }
        }
    }


    // Only SubMessage-type items are cast and checked. A redraw happens only if at least one
    // readStatus changed from 0 to 1.
    fun markAllRead() {
        mAdapter?.let {
            var dataNeedRefresh = false
            it.data.forEach { data ->
                if (data.itemType == ShareSpaceSubMsgAdapter.Companion.ItemType.SubMessage.ordinal) {
                    val subMsg = (data as ShareSpaceSubMessage)
                    if (subMsg.readStatus == 0) {
                        subMsg.readStatus = 1
                        dataNeedRefresh = true
                    }
                }
            }
            if (dataNeedRefresh) {
                it.notifyDataSetChanged()
            }
        }
    }

    private fun initRecyclerViewAndAdapter() {
        recyclerView.layoutManager = Utils.getVerticalLinearLayoutManager(activity)
        val dataList = arrayListOf<MultiItemEntity>()
        mAdapter = ShareSpaceSubMsgAdapter(dataList)
        recyclerView.adapter = mAdapter
        mAdapter?.loadMoreModule?.loadMoreView = CustomLoadMoreView()
        mAdapter?.loadMoreModule?.setOnLoadMoreListener(this)
    }

    // Returns the parceled tab's tabId, or 0 (the Play tab) when the bundle or the tab is missing.
    private fun getInType(arguments: Bundle?) : Int {
        arguments?.let {
            it.getParcelable<TabBarAdapter.Tab>("subMsgTab")?.let {
                return it.tabId
            }
        }
        return 0
    }

    override fun onLoadMore() {
        loadData(true)
    }

    // It reloads from page 1, and when hosted by ShardNewsDetailsActivity it also asks that
    // activity to refresh its sub-message counts.
    override fun onRefresh() {
        loadData()
        activity.let {
            if (it is ShardNewsDetailsActivity) {
                it.refreshSubMessageCountInfo()
            }
        }
    }
}
