/*
 * Shows the user's drafts from the server as a paged list with pull-to-refresh, paging by the
 * update timestamp of the last item loaded. Each fetched item is compared with the local draft
 * cache to decide whether it must be downloaded before opening. A selection flag on each item
 * drives bulk delete and the selected-count display. Copy, rename and delete change the adapter
 * data in place and then refresh the title count. Other screen parts call back into this activity:
 * the title actions, the item child clicks and the empty state.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.common.NetworkUtil
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.UploadOptionsActivity
import com.cytelix.piaoquanvideoplus.album.matisse.uploadAvailableCheck
import com.cytelix.piaoquanvideoplus.api.DraftService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.common.NetDispatchModule
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.piaoquanvideoplus.util.RecyclerViewUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.loadMoreEndAuto
import com.cytelix.piaoquanvideoplus.videocreate.adapter.MyDraftListAdapter
import com.cytelix.piaoquanvideoplus.videocreate.bean.VideoPublishParams
import com.cytelix.piaoquanvideoplus.videocreate.draft.DraftDataDao
import com.cytelix.piaoquanvideoplus.videocreate.draft.ListUserDraftBoxItem
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.getDraftCount
import com.cytelix.piaoquanvideoplus.videocreate.draft.ui.DraftViewController
import com.cytelix.piaoquanvideoplus.view.CustomLoadMoreView
import com.cytelix.piaoquanvideoplus.view.MessageTipsDialog

import kotlinx.android.synthetic.main.activty_draft_lists.*

class MyDraftListActivity : BaseActivity(),SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener,
    NetDispatchModule.OnNetListener {

    companion object {

        /**
         * Passed in the "fromPageType" extra; goPush only tests for FROM_PAGE_TYPE_MINE_TAB, so
         * the other two values both map to the DraftUploadPopup entrance.
         */
        const val FROM_PAGE_TYPE_MINE_TAB = 1       //我的Tab
        const val FROM_PAGE_TYPE_PUBLISH_EDIT =  2   //上传编辑页
        const val FROM_PAGE_TYPE_UPLOAD_TAB = 3    //上传Tab

        /**
         * When offline it shows a toast and opens nothing; a null context also opens nothing.
         */
        fun launchActivity(context: Context?,fromPageType:Int){
            if(!NetworkUtil.isConnected(context)){
                ToastUtil.showToast("没有网络连接")
                return
            }
            context?.let {
                var intent = Intent(it, MyDraftListActivity::class.java)
                intent.putExtra("fromPageType",fromPageType)
                it.startActivity(intent)
            }
        }
    }

    var mAdapter: MyDraftListAdapter? = null
    // Sent as the page size with every list request.
    private var mPageSize = 10
    // It is reset to 0 on refresh and set to the last item's updateTimestamp after each non-empty
    // page.
    var mLastTimestamp = 0L       //分页游标：上一页最后一条草稿的更新时间戳
    var isSelected = false          //是否批量删除
    // While true, rows added by load-more arrive already selected so that select-all also covers
    // them.
    var isAllSelected = false       //是否全选
    // This default is used when the launching intent carries no extra.
    private var mFromPageType: Int = FROM_PAGE_TYPE_UPLOAD_TAB    //来自我的Tab 1  2 上传编辑页

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.iv_back_icon).setImageResource(R.mipmap.icon_back)

        mFromPageType = intent.getIntExtra("fromPageType", FROM_PAGE_TYPE_UPLOAD_TAB)
        initTitleHandle()
        initRecyclerViewAndAdapter()
        initRefreshView()
        initListener()

        // The adapter must exist before initRefreshView registers the load-more listener on its
        // module, so the init order matters; onRefresh then starts the first page load.
        statusview.setLoadingPageRes(0)
        base_btn_left_icon.visibility = View.GONE
        onRefresh()
    }

    private fun initTitleHandle() {
        updateTitle()
        base_toolbar.addRightView(R.layout.layout_right_title,TitleHandleAction(this))
    }


    // True when at least one row is selected; false for a null adapter or an empty list.
    internal fun isDel() = !mAdapter?.data?.filter { it.isSelected }.isNullOrEmpty()

    override fun getLayoutId() = R.layout.activty_draft_lists

    // type is Constants.REFRESH or Constants.LOADMORE. When offline, only the matching indicator
    // is stopped and no request is sent.
    private fun getData(type: Int) {
        if (!NetworkUtil.isConnected(this)) {
            ToastUtil.showToast("请检查网络是否正常连接")
            if (type == Constants.REFRESH) {
                swipe_refresh_layout.isRefreshing = false
            } else {
                mAdapter?.loadMoreEndAuto()
            }
            return
        }
        mRxManager.reset()
        //刷新时需要将时间置空
        if (type == Constants.REFRESH) {
            // Load-more stays off during a refresh, so no page request can go out with the old
            // cursor until a non-empty first page turns it back on.
            mLastTimestamp = 0
            mAdapter?.loadMoreModule?.isEnableLoadMore = false
        }

        val mHttpObserver = object : BaseResponseSubscriber<List<ListUserDraftBoxItem>>() {

            // isDownload is true when there is no local cache or no local draft with this id.
            // Otherwise it is true only when the server version is newer: server 5 against local 4
            // gives true, and 4 against 4 gives false.
            override fun responseOnNext(t: List<ListUserDraftBoxItem>) {
                LogUtils.d(TAG, t.toString())
                t.forEach {
                    val draftBean = DraftDataDao.DraftLocalCacheImp?.queryDraftByMessageId(it.draftboxId)
                    if (draftBean == null || DraftDataDao.DraftLocalCacheImp == null) {
                        it.isDownload = true
                    } else {
                        val isDown = it.dataVersionCode > draftBean.versionCode!!
                        it.isDownload = isDown
                    }
                }
                handleDraftlistData(type, t)
            }

            override fun requestComplete() {
                super.requestComplete()
                LogUtils.d(TAG, "requestComplete")
            }

            // A failed refresh keeps the current rows. A failed load-more marks the module as
            // failed so that its view can offer a retry.
            override fun responseOnError(responseException: String?) {
                super.responseOnError(responseException)
                swipe_refresh_layout.isRefreshing = false
                if (type != Constants.REFRESH) {
                    mAdapter?.loadMoreModule?.loadMoreFail()
                }
                updateWindow()
            }
        }

        rxManager.add(DraftService.getInstance().listUserDraftbox(mLastTimestamp, mPageSize).subscribe(mHttpObserver))
    }

    // A non-empty refresh replaces the list and turns load-more back on. A non-empty load-more
    // appends the rows, preselecting them under select-all and updating the count. The cursor then
    // takes the last row's timestamp, so a page ending at 1700 makes the next request pass 1700.
    // An empty page clears the list on refresh and ends load-more in both cases.
    private fun handleDraftlistData(type: Int, t: List<ListUserDraftBoxItem>) {
        swipe_refresh_layout.isRefreshing = false
        if (t.isNotEmpty()) {
            if (type == Constants.REFRESH) {
                mAdapter?.setList(t)
                mAdapter?.loadMoreModule?.isEnableLoadMore = t.isNotEmpty()
            } else {
                if (isAllSelected) {
                    t.forEach { it.isSelected = this@MyDraftListActivity.isAllSelected }
                    mAdapter?.addData(t)
                    updateSeletedNumber()
                } else {
                    mAdapter?.addData(t)
                }
                mAdapter?.loadMoreModule?.loadMoreComplete()
            }
            mLastTimestamp = t[t.size - 1].updateTimestamp
        } else {
            if (type == Constants.REFRESH) {
                mAdapter?.setList(t)
            }
            mAdapter?.loadMoreEndAuto()
        }
        updateWindow()
    }

    private fun initRecyclerViewAndAdapter() {
        // Created with no data; rows arrive only through handleDraftlistData.
        mAdapter = MyDraftListAdapter(null)
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = Utils.getVerticalLinearLayoutManager(this)
        mAdapter?.loadMoreModule?.loadMoreView = CustomLoadMoreView()

    }

    private fun initRefreshView() {
        swipe_refresh_layout.setOnRefreshListener(this)
        mAdapter?.loadMoreModule?.setOnLoadMoreListener(this)
    }

    private fun initListener() {
        // Clicks on the selection box, the more button and the item body all go to
        // DraftItemChildClickListener.
        mAdapter?.addChildClickViewIds(R.id.ll_selected_view, R.id.iv_more_handle,R.id.draft_item)
        mAdapter?.setOnItemChildClickListener(DraftItemChildClickListener(this))
    }


    // When no unselected row is left, which includes an empty list, the select-all state of
    // del_handle is set to true. This method never sets it back to false.
    private fun checkSelectedItem() {
        val mapData = mAdapter?.data
        val isAllSelected = mapData?.firstOrNull { !it.isSelected }
        if (isAllSelected == null) {
            DraftViewController.updateSelectedStatus(true, del_handle)
        }
    }

    // mapPositon is an index into the adapter data. The row's flag is flipped and only that row is
    // redrawn, then the select-all state and the count are rechecked.
    fun handleSeletedViewStatus(mapPositon: Int) {
        mAdapter?.apply {
            val mData = data[mapPositon] as ListUserDraftBoxItem
            mData.isSelected = !mData.isSelected
            notifyItemChanged(mapPositon)
        }
        checkSelectedItem()
        updateSeletedNumber()
    }


    // The network check applies only to drafts that need a download, so drafts that are already
    // local still open offline. Nothing happens when draftboxId or title is null.
    fun goPush(adapter: BaseQuickAdapter<*, *>, position: Int, autoPuah: Boolean) {
        val bean = adapter.data[position] as ListUserDraftBoxItem
        if (bean.isDownload && !NetworkUtil.isConnected(this)) {
            ToastUtil.showToast("没有网络连接")
            return
        }
        bean.draftboxId?.let {
            bean.title?.let { title ->
                VideoCreateActivity.launchActivity(
                    this@MyDraftListActivity,
                    it,
                    bean.dataVersionCode,
                    autoPuah,
                    title,
                    videoPublishParams = VideoPublishParams(
                        if (mFromPageType == FROM_PAGE_TYPE_MINE_TAB) VideoPublishParams.Entrance.DraftMineTab else VideoPublishParams.Entrance.DraftUploadPopup
                    )
                )
            }
        }

    }


    // The local cache entry is read before the request is sent. The server returns the new draft
    // id, and the copy is titled with "副本" appended. If the original needed a download, the copy
    // does too. Otherwise the copy is marked for download only when inserting the local data under
    // the new id fails. The copy is put at the top, the list scrolls there and the title count is
    // refreshed.
    fun copyDraft(draftItem: ListUserDraftBoxItem) {
        val draftLocalCacheImp = DraftDataDao.DraftLocalCacheImp
        val queryDraftItem = draftLocalCacheImp.queryDraftByMessageId(draftItem.draftboxId)
        rxManager.add(
            draftItem.draftboxId?.let { draftboxId ->
                DraftService.getInstance()
                    .copyDraft(draftboxId, "${draftItem.title}副本", 1)
                    .subscribe(object : BaseResponseSubscriber<String>() {
                        override fun responseOnNext(newDraftProject: String?) {
                            newDraftProject?.let {
                                val copyItem = draftItem.clone(newDraftProject, draftItem.title+"副本")
                                if (draftItem.isDownload) {
                                    copyItem.isDownload = true
                                } else {
                                    copyItem.isDownload =
                                        !draftLocalCacheImp.insertDraftData(queryDraftItem?.copy(it, 0))

                                }
                                mAdapter?.addData(0, copyItem)
                                RecyclerViewUtils.smoothMoveToPosition(recyclerView, 0)
                                recyclerView.smoothScrollToPosition(0)
                                updateTitle()
                            }
                        }

                        override fun requestComplete() {
                            super.requestComplete()
                            ToastUtil.showToast("复制成功")
                        }
                    })
            }
        )

    }


    /**
     * 重命名草稿
     */
    fun renameDraft(id: String, name: String) {
        // The server returns the renamed item, and the adapter row with the same draftboxId is
        // updated from it. The local draft's versionCode is set to the server version; if that
        // local update succeeds the row no longer needs a download. If it fails, the row needs one
        // only when the local version is older. The whole list is then redrawn.
        rxManager.add(
            DraftService.getInstance().renameDraft(id, name)
                .subscribe(object : BaseResponseSubscriber<ListUserDraftBoxItem>() {
                    override fun responseOnNext(newDraftProject: ListUserDraftBoxItem?) {
                        newDraftProject?.let {
                            val item = mAdapter?.data?.firstOrNull { item -> it.draftboxId == item.draftboxId }
                            item?.let { mXu ->
                                it.updateDraftBoxItem(mXu)
                                DraftDataDao.DraftLocalCacheImp.let { it1 ->
                                    if (it1 != null) {
                                        val oldDraftBean = it1.queryDraftByMessageId(id)
                                        oldDraftBean?.versionCode = it.dataVersionCode
                                        val result = it1.updateDraft(oldDraftBean)
                                        mXu.isDownload = if (result) {
                                            false
                                        } else {
                                            (oldDraftBean?.versionCode?: 0) < it.dataVersionCode

                                        }
                                    }

                                }
                                mAdapter?.apply {
                                    notifyDataSetChanged()
                                }
                            }
                        }
                    }
                })
        )
    }

    /**
     * 全选刷新选择条目
     */
    internal fun updateSeletedNumber(){
        // A null adapter reports 0 selected.
        val mSelectedData = mAdapter?.data?.filter { it.isSelected }
        DraftViewController.updateSelectedNumber(mSelectedData?.size ?: 0)
    }

    /**
     * 提示用户删除草稿
     */
    fun delSelected(ok: () -> Unit) {
        // ok runs only when the user confirms; cancel just closes the dialog.
        val tipsDialog = MessageTipsDialog(this)
        tipsDialog.setTitle("所选内容删除后不可\n恢复，是否确定删除?")
        tipsDialog.setConfirmTextColor("#EE0051")
        tipsDialog.setCancelTextColor("#333333")
        tipsDialog.setConfirm("确定"){
            ok.invoke()
        }
        tipsDialog.show()

    }


    /**
     * 删除操作
     */
    fun doDelDraft(callback: () -> Unit) {
        // The selected ids are joined with commas and the trailing comma is removed, so selecting
        // a and b sends "a,b".
        val mIdsBuild = StringBuffer()
        mAdapter?.data?.forEach {
            if (it.isSelected) {
                mIdsBuild.append(it.draftboxId).append(",")
            }
        }
        if (mIdsBuild.toString().endsWith(",")) {
            mIdsBuild.deleteCharAt(mIdsBuild.toString().length - 1)
        }

        // With nothing selected, or when offline, it returns before any row is removed.
        if (mIdsBuild.toString().isEmpty()) {
            ToastUtil.showToast("请先选择要删除的草稿.")
            return
        }
        if (!NetworkUtil.isConnected(this)) {
            ToastUtil.showToast("没有网络链接.")
            return
        }

        // The rows are removed from the list before the server answers. callback and the title
        // refresh run only after a successful response, and a failed delete does not put the rows
        // back.
        mAdapter?.data?.let {
            val mFilterData = it.filter { be -> be.isSelected }
            mAdapter?.data?.removeAll(mFilterData)
            mAdapter?.notifyDataSetChanged()
            updateSeletedNumber()
            updateWindow()
        }

        rxManager.add(
            DraftService.getInstance().deleteDraftsInBulk(mIdsBuild.toString())
                .subscribe(object : BaseResponseSubscriber<String>() {
                    override fun responseOnNext(t: String?) {
                        t?.let {
                            LogUtils.d(TAG, "deleteDraftsInBulk ${it}")
                        }
                        callback()
                        updateTitle()
                    }
                })
        )
    }

    // The count comes through the getDraftCount callback; a count of 0 shows the plain title, and
    // 3 shows "我的制作(3)".
    fun updateTitle() {
        getDraftCount {
            if (it == 0) {
                toolbar_title.text = "我的制作"
            } else {
                toolbar_title.text = "我的制作($it)"
            }
        }

    }

    override fun onRefresh() {
        getData(Constants.REFRESH)
    }

    override fun onLoadMore() {
        getData(Constants.LOADMORE)
    }

    // A non-empty list hides the status view and shows the list; an empty list runs the empty
    // callback; a null adapter does nothing.
    private fun updateStatusView(empty:() -> Unit) {
        mAdapter?.data?.apply {
            if (size > 0) {
                statusview.hide()
                recyclerView.visibility = View.VISIBLE
            } else if (size <= 0) {
                empty.invoke()
            } else if(!NetworkUtil.isConnected(this@MyDraftListActivity)){
                Toast.makeText(this@MyDraftListActivity,"没有网络连接",Toast.LENGTH_SHORT).show()
            }

        }
    }

    // A network status change recomputes the toolbar and the empty state.
    override fun onChange(status: NetDispatchModule.NetStatus) {
        updateWindow()
    }

    private fun updateWindow() {
        toolbar_right_content.visibility = View.VISIBLE
        updateStatusView(DraftListEmptyStateUpdate(this@MyDraftListActivity))
    }


    // Coming back to this screen reloads the first page and the count, so edits made elsewhere
    // show up.
    override fun onRestart() {
        super.onRestart()
        onRefresh()
        updateTitle()
    }

    // Uses the MainActivity found in the app's activity list as the context for
    // uploadAvailableCheck. If that list holds no MainActivity, nothing opens.
    internal fun toUploadOptionsActivity() {
        App.get().activities.firstOrNull { activity -> activity is MainActivity }?.let {
            uploadAvailableCheck(it) {
                val intent = Intent(it, UploadOptionsActivity::class.java)
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

}
