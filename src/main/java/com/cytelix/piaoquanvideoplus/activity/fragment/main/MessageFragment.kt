/*
 * onViewCreated builds the four-tab header and the share-space list, wires clicks, load-more and
 * pull-to-refresh, and requests page 1. The list pages through requestShareSpace, which tracks the
 * last loaded page in mPageNum. The host calls updateTabUnReadInfo with counts,
 * reRequestShareSpace to reload and onPageVisible to rebind. Deleting a row asks the server first
 * and removes the row locally only on success.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.message.MessageTabHeaderActivity
import com.cytelix.piaoquanvideoplus.adapter.message.ShareSpaceListAdapter
import com.cytelix.piaoquanvideoplus.adapter.tabbar.MessageHeaderAdapter
import com.cytelix.piaoquanvideoplus.api.MessageService
import com.cytelix.piaoquanvideoplus.base.BaseFragment
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceMessage
import com.cytelix.piaoquanvideoplus.bean.message.UnReadInfo
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.addExposureListener
import kotlinx.android.synthetic.main.fragment_message.*

/**
 * Tab 2: the message kinds (fans, likes, shares, notices) with their unread counts, and the list of
 * share-space news below them.
 */
class MessageFragment : BaseFragment() {

    var mShareSpaceListAdapter: ShareSpaceListAdapter? = null
    private lateinit var mHeaderAdapter: MessageHeaderAdapter
    // The last page loaded successfully; it is updated only in a success callback, so a failed
    // load-more asks for the same page again.
    private var mPageNum = 1
    private val mPageSize = 20

    // Order matters: updateTabUnReadInfo assigns the fans, enjoy, share and notice counts by index
    // to these four tabs.
    private val mHeaderTabs = listOf(
        Constants.InMessageTabType.FANS to R.mipmap.message_header_fans,
        Constants.InMessageTabType.LIKE to R.mipmap.message_header_like,
        Constants.InMessageTabType.SHARE to R.mipmap.message_header_share,
        Constants.InMessageTabType.NOTIFY to R.mipmap.message_header_notify
    )

    companion object {
        fun newInstance(): MessageFragment = MessageFragment()
    }

    override fun getLayoutId(): Int = R.layout.fragment_message

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each tab starts with count 0 until unread info arrives.
        mHeaderAdapter = MessageHeaderAdapter(mHeaderTabs.map { (type, icon) ->
            MessageHeaderAdapter.Tab(type.tabName ?: "", icon, 0)
        }.toMutableList())
        mHeaderAdapter.setOnItemClickListener { _, _, position ->
            val type = mHeaderTabs[position].first
            MessageTabHeaderActivity.launchActivity(context, type, "", type.tabName ?: "")
        }
        // Span count equals the tab count, so all four tabs sit in one row.
        message_header_list.layoutManager = GridLayoutManager(context, mHeaderTabs.size)
        message_header_list.adapter = mHeaderAdapter

        val shareSpaceAdapter = ShareSpaceListAdapter(R.layout.layout_item_share_space_message, ArrayList())
        shareSpaceAdapter.addChildClickViewIds(R.id.message_user_icon, R.id.user_name)
        shareSpaceAdapter.setOnItemClickListener(ShareSpaceItemClickListener(shareSpaceAdapter, this))
        shareSpaceAdapter.setOnItemChildClickListener(ShareSpaceItemChildClickListener(shareSpaceAdapter, this))
        shareSpaceAdapter.setOnItemLongClickListener(ShareSpaceItemLongClickListener(shareSpaceAdapter, this))
        shareSpaceAdapter.loadMoreModule.setOnLoadMoreListener { requestShareSpace(true) }
        mShareSpaceListAdapter = shareSpaceAdapter
        share_space_list.layoutManager = LinearLayoutManager(context)
        share_space_list.adapter = shareSpaceAdapter
        share_space_list.addExposureListener(shareSpaceAdapter, ReportExposureAction)

        share_space_read_all.setOnClickListener(ReadAllClickListener(this))
        // A pull refresh reloads page 1; requestComplete clears the spinner when the request ends.
        swipe_refresh_layout.setOnRefreshListener { reRequestShareSpace(false) }
        requestShareSpace(false)
    }

    fun onPageVisible() {
        if (hasViewCreated()) {
            mShareSpaceListAdapter?.notifyDataSetChanged()
        }
    }

    fun reRequestShareSpace(showRefreshing: Boolean) {
        if (!hasViewCreated()) {
            return
        }
        swipe_refresh_layout.isRefreshing = showRefreshing
        requestShareSpace(false)
    }

    fun updateTabUnReadInfo(readInfo: UnReadInfo) {
        // The host may deliver counts before the view exists; without the header adapter there is
        // nothing to update.
        if (!this::mHeaderAdapter.isInitialized) {
            return
        }
        val counts = listOf(readInfo.fansCount, readInfo.enjoyCount, readInfo.shareCount, readInfo.noticeCount)
        // Expects exactly four counts for the header's tabs; counts[index] follows the mHeaderTabs
        // order.
        mHeaderAdapter.data.forEachIndexed { index, tab -> tab.count = counts[index] }
        mHeaderAdapter.notifyDataSetChanged()
    }

    fun deleteShareSpaceMessage(shareSpaceMsg: ShareSpaceMessage, position: Int) {
        mRxManager.add(MessageService.getInstance().shareSpaceDeleteRecord(shareSpaceMsg.shareId)
            .subscribe(object : BaseResponseSubscriber<String>() {
                override fun responseOnNext(t: String) {
                    mShareSpaceListAdapter?.let {
                        // The row is removed only if the same object still sits at that position,
                        // since a refresh or an earlier removal may have shifted the list while
                        // the request ran.
                        if (position < it.data.size && it.data[position] === shareSpaceMsg) it.removeAt(position)
                    }
                }

                override fun responseOnError(message: String?) {
                    super.responseOnError(message)
                    message?.let { ToastUtil.showToast(it) }
                }
            }))
    }

    private fun requestShareSpace(loadMore: Boolean) {
        // For example, after pages 1 and 2 have loaded, a load-more asks for page 3; any refresh
        // asks for page 1.
        val pageNo = if (loadMore) mPageNum + 1 else 1
        mRxManager.add(MessageService.getInstance().shareSpaceList(6, pageNo, mPageSize)
            .subscribe(object : BaseResponseSubscriber<List<ShareSpaceMessage>>() {
                override fun responseOnNext(t: List<ShareSpaceMessage>) {
                    val adapter = mShareSpaceListAdapter ?: return
                    mPageNum = pageNo
                    // Page 1 replaces the list, and later pages append to it.
                    if (loadMore) adapter.addData(t) else adapter.setNewInstance(t.toMutableList())
                    // A short page ends paging: 12 items against a page size of 20 shows the end,
                    // while exactly 20 allows another request, which may come back empty and end
                    // paging then.
                    if (t.size < mPageSize) adapter.loadMoreModule.loadMoreEnd(true) else adapter.loadMoreModule.loadMoreComplete()
                }

                override fun responseOnError(message: String?) {
                    super.responseOnError(message)
                    mShareSpaceListAdapter?.loadMoreModule?.loadMoreFail()
                }

                override fun requestComplete() {
                    super.requestComplete()
                    // The view may be gone by the time the request finishes, so the synthetic view
                    // is read with a null check.
                    swipe_refresh_layout?.isRefreshing = false
                }
            }))
    }
}
