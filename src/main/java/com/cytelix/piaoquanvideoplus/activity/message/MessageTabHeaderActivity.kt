/*
 * Shows one message tab (fans, likes, comments, shares or system notifications) as a paged list.
 * The tab type, a click id and a title come in through the Intent built by launchActivity.
 * onCreate picks an adapter for the tab, wires its click handlers and sets up the list. getData
 * then fetches pages from MessageService into that adapter. Clicks and list exposures are reported
 * back through reportStation, and the whole tab is marked read on pull-to-refresh and once when
 * the screen is left. The community build (AppConstants.isCommunity) shows a skeleton view for
 * loading, empty and error states; other builds use PQStatusView.
 */
package com.cytelix.piaoquanvideoplus.activity.message

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.common.NetworkUtil
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.EmptyResponseSubscriber
import com.cytelix.piaoquanvideoplus.AppConstants
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.UploadOptionsActivity
import com.cytelix.piaoquanvideoplus.activity.VideoDetailActivity
import com.cytelix.piaoquanvideoplus.activity.user.UserMainPageActivity
import com.cytelix.piaoquanvideoplus.adapter.message.MessageNormalAdapter
import com.cytelix.piaoquanvideoplus.adapter.message.NotifyAdapter
import com.cytelix.piaoquanvideoplus.album.matisse.uploadAvailableCheck
import com.cytelix.piaoquanvideoplus.api.MessageService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.bean.message.MessageNormalBody
import com.cytelix.piaoquanvideoplus.bean.message.NormalMessage
import com.cytelix.piaoquanvideoplus.common.ExtParams
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.piaoquanvideoplus.community.activity.CommunityUserMainActivity
import com.cytelix.piaoquanvideoplus.community.activity.CommunityVideoDetailActivity
import com.cytelix.piaoquanvideoplus.community.widget.CommunitySimpleLoadMoreView
import com.cytelix.piaoquanvideoplus.community.widget.loading.SkeletonBuilder
import com.cytelix.piaoquanvideoplus.community.widget.loading.SkeletonLoadingView
import com.cytelix.piaoquanvideoplus.service.RequestUnReadInfo
import com.cytelix.piaoquanvideoplus.util.addExposureListener
import com.cytelix.piaoquanvideoplus.util.JsonUtil
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.loadMoreEndAuto
import com.cytelix.piaoquanvideoplus.view.CustomLoadMoreView
import com.cytelix.piaoquanvideoplus.view.PQStatusView
import com.cytelix.piaoquanvideoplus.view.popwindow.NotifyTipsWindow

import org.greenrobot.eventbus.EventBus

/**
 * Serves both as the load-more callback of the adapter's load-more module and as the
 * pull-to-refresh listener, so paging and refreshing both end up in getData.
 */
class MessageTabHeaderActivity : BaseActivity(), OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null when the tab type matches no known tab, in which case the safe calls below skip all
     * list work.
     */
    internal var mAdapter: BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>? = null
    /**
     * Only built in the community build, so every status change on it goes through a safe call and
     * is a no-op in other builds.
     */
    private var mSkeletonLoadingView: SkeletonLoadingView? = null


    /**
     * Page size sent with every list request.
     */
    var mPageSize = 10
    /**
     * One-based number of the next page to request. It is reset to 1 on refresh and advanced only
     * after a non-empty page arrives.
     */
    var mPageNum = 1
    /**
     * Tab type from the launching Intent, defaulting to FANS. It selects the adapter, the list
     * request, the mark-all-read request and the tabType field of every report.
     */
    internal var mMessageTabType = Constants.InMessageTabType.FANS.tabtype
    /**
     * Click id from the launching Intent, sent as ExtParams.clickId in every click and exposure
     * report.
     */
    private var mMessageClickId = ""

    /**
     * One-shot guard used by isUpdateReadInfo, so that leaving the screen sends mark-all-read only
     * once.
     */
    private var isRequestUnReadInfo = true

    override fun getLayoutId(): Int {
        return R.layout.activity_message_header
    }

    /**
     * Light status bar icons only in the community build.
     */
    override fun isStatusBarLightMode(): Boolean {
        return if (AppConstants.isCommunity) { // 社区版
            true
        } else false
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before the adapter is built, because getAdapterFactory and the empty-view settings
        // both depend on the tab type.
        mMessageTabType = intent.getIntExtra(Constants.OPEN_MESSAGE_TAB_TYPE, Constants.InMessageTabType.FANS.tabtype)
        // A missing extra becomes an empty string, so the report's ExtParams never carry a null
        // click id.
        mMessageClickId = intent.getStringExtra(Constants.OPEN_MESSAGE_CLICK_ID) ?: ""

        val title = findViewById<TextView>(R.id.toolbar_title)
        title.text = intent.getStringExtra("title") ?: ""
        // Click listeners are attached before the adapter is handed to the RecyclerView in
        // initRecyclerView.
        mAdapter = getAdapterFactory(mMessageTabType)
        setAdapterClickListener(mAdapter)
        initRecyclerView(mAdapter)
        initSwipeRefreshLayout()

        // The community build hides PQStatusView and keeps the list visible, so that the skeleton
        // view set as the adapter's empty view shows the loading, empty and fail states instead.
        if (AppConstants.isCommunity) {//社区版
            val statusView = findViewById<PQStatusView>(R.id.statusview)
            statusView.hide()
            val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.visibility = View.VISIBLE
            val inType = Constants.InMessageTabType.getByType(mMessageTabType)
            // The icon, text and skeleton layout come from the InMessageTabType entry that matches
            // the tab, so each tab has its own empty screen.
            mSkeletonLoadingView =
                SkeletonBuilder(this)
                    .setSkeletonLayoutId(inType.skeletonLayoutId) // 设置骨架图
                    .setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)) // 设置布局管理器
                    .setEmptyIcon(inType.emptyIcon)  // 空视图图标
                    .setErrorClickListener {
                        // The retry on the fail state starts a fresh first-page load.
                        getData(Constants.REFRESH)
                    }//失败事件
                    .setEmptyText(inType.emptyText) //空视图提示文字
                    .setEmptySubText(inType.emptyDescription) //空视图提示内容
                    .setEmptyNavigationText("发布作品") //空视图底部按钮提示文字
                    .setEmptyNavigationClickListener {
                        toUploadOptionsActivity()
                    } //按钮点击事件
                    .build()
            // Non-null here because it was assigned just above.
            mAdapter?.setEmptyView(mSkeletonLoadingView!!)
            mAdapter?.loadMoreModule?.loadMoreView = CommunitySimpleLoadMoreView("暂时没有更多了")
            // The first load is posted 500 ms after creation instead of being run inline.
            findViewById<RecyclerView>(R.id.recyclerView).postDelayed({
                getData(Constants.REFRESH)
            }, 500)
        } else {
            mAdapter?.loadMoreModule?.loadMoreView = CustomLoadMoreView()
            // Outside the community build, a change in network state reloads the first page only
            // when the device is connected and nothing is loaded yet, so a filled list is not
            // replaced.
            findViewById<PQStatusView>(R.id.statusview).setNetWordChangedCallback {
                if (NetworkUtil.isConnected(this) && mAdapter?.data?.isEmpty() == true) {
                    findViewById<PQStatusView>(R.id.statusview).showLoading(true)
                    getData(Constants.REFRESH)
                }
            }
        }
    }

    private fun initSwipeRefreshLayout() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener(this)
    }

    /**
     * Registers the child views that react to taps for each adapter type. Any other adapter type
     * gets no tap handler, though the long-press delete handler below is still attached.
     */
    private fun setAdapterClickListener(adapter: BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>?) {
        when (adapter) {
            is MessageNormalAdapter -> {
                adapter.addChildClickViewIds(R.id.message_user_icon)
                adapter.addChildClickViewIds(R.id.video_fun)
                adapter.addChildClickViewIds(R.id.message_single)
                adapter.addChildClickViewIds(R.id.user_name)
                adapter.addChildLongClickViewIds(R.id.message_single)

                // Each tap on a FANS, LIKE, COMMENT or SHARE row reports the click, marks the row
                // read and then opens a profile or a video depending on which view was tapped and
                // on the message type.
                adapter.setOnItemChildClickListener { adapter, view, i ->
                    //fans、like、comment、share频道统一处理
                    val normalMessage = adapter.getItem(i) as NormalMessage
                    // The status reported is the state before this tap: an unread row (readStatus
                    // 0) reports 1, and an already read row reports 2.
                    reportStation(
                        messageIds = normalMessage.id.toString(),
                        eventData = "",
                        extParams = JsonUtil.t2Json2(ExtParams(clickId = mMessageClickId)),
                        messageSubType = normalMessage.msgSubType,
                        readStatus = if (normalMessage.readStatus > 0) 2 else 1
                    )

                    // Only an unread message triggers a server call. The literal 0 is
                    // SINGLE_ITEM_READ, so only this one message id is marked.
                    if (normalMessage.readStatus == 0) {
                        setMessageReadStatus(0, normalMessage.id)
                    }

                    (adapter.getItem(i) as NormalMessage).readStatus = 1
                    // The row is redrawn after readStatus is set to 1 locally, so the unread look
                    // goes away without waiting for the server.
                    adapter.notifyItemChanged(i)

                    // Tapping the avatar or the name opens the acting user's profile. Without a
                    // uid, the profile is opened from the avatar URL and nickname alone.
                    if (view.id == R.id.message_user_icon || view.id == R.id.user_name) {
                        // On this branch uid is known to be non-null, which makes the !! on uid in
                        // the else branch below hold.
                        if (normalMessage.bizActionUserData?.uid == null) {
                            if (AppConstants.isCommunity) {//社区版
                                CommunityUserMainActivity.launchActivityForUnLoginUser(
                                    this,
                                    normalMessage.bizActionUserData?.avatarUrl,
                                    normalMessage.bizActionUserData?.nickName
                                )
                            } else {
                                UserMainPageActivity.launchActivityForUnLoginUser(
                                    this,
                                    normalMessage.bizActionUserData?.avatarUrl,
                                    normalMessage.bizActionUserData?.nickName
                                )
                                //普通版
                            }

                        } else {
                            if (AppConstants.isCommunity) {//社区版
                                CommunityUserMainActivity.launchActivity(
                                    this, normalMessage.bizActionUserData!!.uid
                                )
                            } else {
                                UserMainPageActivity.launchActivity(
                                    this, normalMessage.bizActionUserData!!.uid!!
                                )
                                //普通版
                            }

                        }

                    } else {
                        if (AppConstants.isCommunity) {//社区版
                            // In the community build, a tap elsewhere on the row opens the
                            // follower's profile for FANS messages, opens the related video with
                            // an extra argument of 1 for COMMENT messages, and opens the plain
                            // video detail for any other type. The other build always opens the
                            // video detail.
                            if (normalMessage.msgType == Constants.InMessageTabType.FANS.type) {
                                CommunityUserMainActivity.launchActivity(
                                    this, normalMessage.bizActionUserData?.uid
                                )
                            } else if (normalMessage.msgType == Constants.InMessageTabType.COMMENT.type) {
                                // Only comment messages pass this extra argument of 1 to
                                // CommunityVideoDetailActivity.
                                CommunityVideoDetailActivity.launchActivityById(
                                    this,
                                    normalMessage.relVideoId,
                                    1
                                )
                            } else {
                                CommunityVideoDetailActivity.launchActivityById(
                                    this,
                                    normalMessage.relVideoId
                                )
                            }

                        } else {
                            VideoDetailActivity.launchVideoDetailFromMessageByVideoId(
                                this,
                                normalMessage.relVideoId
                            )
                            //普通版
                        }

                    }
                }
            }
            is NotifyAdapter -> {
                // The notification tab has its own tap handling, which opens dialogs or screens by
                // sub-type.
                handleNotifyClick(adapter)
            }
        }

        // Attached to any non-null adapter. A long press casts the row to NormalMessage, opens the
        // delete menu, and returns true so the press is consumed.
        adapter?.setOnItemChildLongClickListener { adapter, view, i ->
            val normalMessage = (adapter.getItem(i) as NormalMessage)
            delMessage(normalMessage)
            true
        }
    }

    /**
     * Same report-then-mark-read order as the normal tabs. The tap target here is video_fun or
     * content, and content also takes long presses for deletion.
     */
    private fun handleNotifyClick(adapter: NotifyAdapter) {
        adapter.addChildClickViewIds(R.id.video_fun)
        adapter.addChildClickViewIds(R.id.content)
        adapter.addChildLongClickViewIds(R.id.content)

        // Reporting uses the read state from before the tap, and the item's readStatus is then set
        // to 1 and its row redrawn.
        adapter.setOnItemChildClickListener { adapter, view, i ->
            val normalMessage = adapter.getItem(i) as NormalMessage

            reportStation(
                messageIds = normalMessage.id.toString(),
                eventData = "",
                extParams = JsonUtil.t2Json2(ExtParams(clickId = mMessageClickId)),
                messageSubType = normalMessage.msgSubType,
                readStatus = if (normalMessage.readStatus > 0) 2 else 1
            )

            if (normalMessage.readStatus == 0) {
                setMessageReadStatus(0, normalMessage.id)
            }

            normalMessage.readStatus = 1
            adapter.notifyItemChanged(i)

            // Both registered views lead to the same dialog or screen, chosen by the message's
            // sub-type.
            when (view.id) {
                R.id.video_fun, R.id.content -> {
                    showNotifyDialog(normalMessage)
                }
            }
        }
    }

    /**
     * Maps the notification sub-type to an action. Publish, recommend and stimulate notices open
     * the related video. Review, ban and topic notices show a fixed explanatory dialog. A
     * transcode failure returns to the upload flow. Any other sub-type does nothing.
     */
    private fun showNotifyDialog(normalMessage: NormalMessage) {
        when (Constants.NotifyType.getByType(normalMessage.msgSubType)) {
            // These five sub-types all point at a video, so they share the open-video branch.
            Constants.NotifyType.PUBLISH_SUCCESS,
            Constants.NotifyType.VIDEO_RECOMMEND,
            Constants.NotifyType.STIMULATE_START,
            Constants.NotifyType.STIMULATE_COMPLETE,
            Constants.NotifyType.STIMULATE_INTERRUPT -> {
                if (AppConstants.isCommunity) {//社区版
                    CommunityVideoDetailActivity.launchActivityById(
                        this,
                        normalMessage.relVideoId
                    )
                } else {
                    VideoDetailActivity.launchVideoDetailFromMessageByVideoId(
                        this,
                        normalMessage.relVideoId
                    )
                }

            }


            // The two review outcomes and the ban, unban and topic notices only show text, so no
            // callback is passed to showDetailDialog.
            Constants.NotifyType.AUDIT_REJECT -> {
                showDetailDialog(
                    "您制作的视频因包含敏感信息未通过审核，有疑问请拨打客服热线:\n 0000-12345678  13800000000"
                )
            }
            Constants.NotifyType.AUDIT_NEED_UPDATE -> {
                showDetailDialog(
                    "修改信息功能暂未上线，如需修改，可进入微信小程序-票圈视频、票圈vlog进行修改"
                )
            }
            // The message screen is closed first, then the upload options screen opens if
            // uploadAvailableCheck lets it through.
            Constants.NotifyType.TRANSCODE_FAIL -> {
                finish()
                toUploadOptionsActivity()
            }
            Constants.NotifyType.ACCOUNT_BANNED -> {
                showDetailDialog(
                    "因违反国家及平台相关规定，你的账号已被封禁，如有疑问请拨打客服热线:\n 0000-12345678  13800000000"
                )
            }
            Constants.NotifyType.ACCOUNT_UNBANNED -> {
                showDetailDialog(
                    "您的账号已成功解除封禁，如有其它疑问请拨打客服热线:\n 0000-12345678  13800000000"
                )
            }
            Constants.NotifyType.TOPIC_AUDIT_FAIL -> {
                showDetailDialog(
                    "您创建的话题因包含敏感信息未通过审核，有疑问请拨打客服热线:\n 0000-12345678  13800000000"
                )
            }
            else -> {}
        }
    }

    /**
     * Shows a NotifyTipsWindow with a single button, with a shadow behind it and no move-up for
     * the keyboard. The optional click lambda is wrapped in ShowDetailDialogClickListener. Every
     * call in this class passes only content, so the button runs no extra action here.
     */
    private fun showDetailDialog(content: String, click: (() -> Unit)? = null) {
        XPopup.Builder(this)
            .moveUpToKeyboard(false)
            .hasShadowBg(true)
            .asCustom(
                NotifyTipsWindow(
                    this, "知道了", "", content,
                    ShowDetailDialogClickListener(click)
                )
            )
            .show()
    }

    /**
     * Adapts an optional Kotlin lambda to View.OnClickListener. With a null lambda, a click does
     * nothing.
     */
    private class ShowDetailDialogClickListener(val click: (() -> Unit)?) : View.OnClickListener {
        override fun onClick(v: View?) {
            click?.invoke()
        }
    }

    /**
     * Builds a centred one-item menu whose only entry is the delete label with its icon. The
     * choice is handled by DelMessageSelectListener, which receives this activity and the pressed
     * message.
     */
    private fun delMessage(normalMessage: NormalMessage) {
        val listSelect = ArrayList<String>()
        val listSelectIcon = ArrayList<Int>()
        listSelect.add(getString(R.string.del_message))
        listSelectIcon.add(R.mipmap.icon_my_point_delete)

        // The empty string is the menu's title argument.
        XPopup.Builder(this)
            .hasShadowBg(true)
            .asCenterList(
                "", listSelect.toTypedArray(), listSelectIcon.toIntArray(),
                DelMessageSelectListener(this, normalMessage)
            )
            .bindItemLayout(R.layout.video_adapter_text_match)
            .show()
    }

    /**
     * Sets a vertical list layout, attaches the adapter and registers this activity for load more.
     * Load more stays off until a first page arrives.
     */
    private fun initRecyclerView(adapter: BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>?) {

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter?.run {
            loadMoreModule?.setOnLoadMoreListener(this@MessageTabHeaderActivity)
        }
        // Kept off here so the load-more view does not fire before the first refresh.
        // handleResponseData turns it on after a non-empty first page.
        adapter?.loadMoreModule?.isEnableLoadMore = false

        // Each batch of rows reported as exposed is sent with actionType "view". Only
        // NormalMessage rows are reported, and they use the same readStatus mapping as clicks.
        findViewById<RecyclerView>(R.id.recyclerView).addExposureListener(adapter) { results ->
            Log.e("addExposureListener", "results = ${results.size}")
            results.forEach {
                if (it is NormalMessage) {
                    reportStation(
                        messageIds = it.id.toString(),
                        eventData = "",
                        extParams = JsonUtil.t2Json2(ExtParams(clickId = mMessageClickId)),
                        messageSubType = it.msgSubType,
                        readStatus = if (it.readStatus > 0) 2 else 1,
                        actionType = "view"
                    )
                }
            }
        }
    }

    /**
     * FANS, LIKE, COMMENT and SHARE share MessageNormalAdapter, and NOTIFY uses NotifyAdapter.
     * Both start with null data. Any other tab type yields null, which leaves the list without an
     * adapter.
     */
    private fun getAdapterFactory(tabType: Int): BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>? {

        return if (tabType == Constants.InMessageTabType.FANS.tabtype
            || tabType == Constants.InMessageTabType.LIKE.tabtype
            || tabType == Constants.InMessageTabType.COMMENT.tabtype
            || tabType == Constants.InMessageTabType.SHARE.tabtype
        ) {
            MessageNormalAdapter(null)
        } else if (tabType == Constants.InMessageTabType.NOTIFY.tabtype) {
            NotifyAdapter(null)
        } else {
            null
        }
    }


    override fun onLoadMore() {
        getData(Constants.LOADMORE)

    }

    /**
     * Pull-to-refresh first asks the server to mark the whole tab read, then reloads page one.
     */
    override fun onRefresh() {
        setMessageReadStatus(ALL_ITEM_READ)
        getData(Constants.REFRESH)
    }

    /**
     * Loads one page for the current tab. type is Constants.REFRESH or Constants.LOADMORE. A
     * refresh restarts at page 1, while load more asks for mPageNum as it stands after the last
     * non-empty page.
     */
    private fun getData(type: Int) {
        // Offline, no request is made. A refresh stops the spinner and shows the fail state only
        // when the list is empty, and load more is ended through loadMoreEndAuto.
        if (!NetworkUtil.isConnected(this)) {
            ToastUtil.showToast("请检查网络是否正常连接")
            if (type == Constants.REFRESH) {
                if (mAdapter?.data.isNullOrEmpty()) {
                    mSkeletonLoadingView?.setStatus(SkeletonLoadingView.Status.Fail)
                }
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
            } else {
                mAdapter?.loadMoreEndAuto()
            }
            return
        }
        // mRxManager is reset before a new list request is added.
        mRxManager.reset()
        // Paging is disabled during a refresh so a load-more callback cannot run while page one is
        // reloading. The skeleton shows loading only when the list is empty, so existing rows stay
        // on screen.
        if (type == Constants.REFRESH) {
            mPageNum = 1
            mAdapter?.loadMoreModule?.isEnableLoadMore = false
            if (mAdapter?.data.isNullOrEmpty()) {
                mSkeletonLoadingView?.setStatus(SkeletonLoadingView.Status.Loading)
            }
        }

        // The request carries the tab type, the page number and the page size.
        rxManager.add(
            MessageService.getInstance()
                .normalList(MessageNormalBody(mMessageTabType, mPageNum, mPageSize))
                .subscribe(object : BaseResponseSubscriber<ArrayList<NormalMessage>>() {

                    // The data is applied first, so the empty check below sees the list as it is
                    // after this response. For example, a refresh that returns no rows into an
                    // empty list shows the empty state.
                    override fun responseOnNext(t: ArrayList<NormalMessage>) {
                        LogUtils.d(TAG, t.toString())
                        handleResponseData(type, t)

                        // Only a refresh can turn the list into the empty state. An empty
                        // load-more page leaves the rows as they are.
                        if (type == Constants.REFRESH) {
                            if (mAdapter?.data.isNullOrEmpty()) {
                                mSkeletonLoadingView?.setStatus(SkeletonLoadingView.Status.Empty)
                            }
                        }
                    }

                    override fun responseOnErrorCode(result: Int, message: String?) {
                        super.responseOnErrorCode(result, message)
                        if (message != null) {
                            LogUtils.d(
                                TAG,
                                "messageType:" + mMessageTabType + " responseOnErrorCode:" + result + " message:" + message
                            )
                        }
                        // An error code still refreshes the content view. A transport error
                        // sets the Fail skeleton only when nothing is loaded.
                        updateContentView()
                    }

                    override fun responseOnError(message: String?) {
                        super.responseOnError(message)
                        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                        mAdapter?.loadMoreEndAuto()
                        if (mAdapter?.data.isNullOrEmpty()) {
                            mSkeletonLoadingView?.setStatus(SkeletonLoadingView.Status.Fail)
                        }
                    }

                    // updateContentView runs after every completed request, whether it succeeded
                    // or not.
                    override fun requestComplete() {
                        super.requestComplete()
                        updateContentView()
                    }
                })
        )
    }

    /**
     * With SINGLE_ITEM_READ, only messageId is marked read. Any other type marks the whole current
     * tab read. The response data is ignored.
     */
    private fun setMessageReadStatus(type: Int, messageId: Int = 0) {
        val observable = object :
            BaseResponseSubscriber<ArrayList<NormalMessage>>() {
            override fun responseOnNext(t: ArrayList<NormalMessage>) {
            }

            override fun responseOnErrorCode(result: Int, message: String?) {
                super.responseOnErrorCode(result, message)
                if (message != null) {
                    LogUtils.d(
                        TAG,
                        "messageType:" + mMessageTabType + " responseOnErrorCode:" + result + " message:" + message
                    )
                }
            }

            override fun requestComplete() {
                super.requestComplete()
                if (type == ALL_ITEM_READ) {
                    EventBus.getDefault().post(RequestUnReadInfo())
                }
            }
        }
        // The single-item body carries only the message id, and the all-items body carries only
        // the tab type.
        if (type == SINGLE_ITEM_READ) {
            rxManager.add(
                MessageService.getInstance()
                    .setMessageItemReadStatus(MessageNormalBody(messageId = messageId))
                    .subscribe(observable)
            )
        } else {
            // After mark-all-read completes, a RequestUnReadInfo event is posted on the default
            // EventBus, so that subscribers can refresh unread counts. Single-item marks post
            // nothing.
            rxManager.add(
                MessageService.getInstance()
                    .setAllMessageReadStatus(
                        MessageNormalBody(
                            mMessageTabType
                        )
                    )
                    .subscribe(observable)
            )
        }
    }

    /**
     * Returns true only on the first call and false afterwards. This keeps onBackPressed followed
     * by onDestroy from sending mark-all-read twice.
     */
    private fun isUpdateReadInfo(): Boolean {
        if (!isRequestUnReadInfo) {
            return false
        }
        isRequestUnReadInfo = false
        return true
    }

    /**
     * A non-empty response replaces the rows on refresh or appends them on load more. It then
     * shows the list and moves to the next page. For example, 10 rows on page 1 leave mPageNum at
     * 2, and an empty page 2 leaves it at 2 and ends paging.
     */
    private fun handleResponseData(type: Int, t: ArrayList<NormalMessage>) {
        if (t.isNotEmpty()) {
            if (type == Constants.REFRESH) {
                mAdapter?.setList(t)
                findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                // t is non-empty on this branch, so load more is always switched back on after a
                // refresh that returned rows.
                mAdapter?.loadMoreModule?.isEnableLoadMore = t.isNotEmpty()

                updateContentView()
            } else {
                mAdapter?.addData(t)
                mAdapter?.loadMoreModule?.loadMoreComplete()
            }
            findViewById<PQStatusView>(R.id.statusview).hide()
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            // Advanced only on a non-empty page, so a repeated load after an empty result asks for
            // the same page again.
            mPageNum++
        } else {
            // An empty page of either kind stops the refresh spinner and ends paging through
            // loadMoreEndAuto.
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
            mAdapter?.loadMoreEndAuto()
        }
    }

    /**
     * Only for AppConstants.isPiaoquan and only for the LIKE, SHARE and NOTIFY tabs. It shows the
     * list when rows exist, and otherwise hides the list and runs that tab's empty action, built
     * with this activity. Every other case leaves the views unchanged.
     */
    internal fun updateContentView() {
        if (AppConstants.isPiaoquan) {//票圈版
            when(mMessageTabType){
                Constants.InMessageTabType.LIKE.tabtype->{
                    updateStatusView {
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                        LikeEmptyAction(this).invoke()
                    }
                }
                Constants.InMessageTabType.SHARE.tabtype->{
                    updateStatusView {
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                        SharedEmptyAction(this).invoke()
                    }
                }
                Constants.InMessageTabType.NOTIFY.tabtype->{
                    updateStatusView {
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                        NotifyEmptyAction(this).invoke()
                    }
                }
            }
        }
    }

    /**
     * UploadOptionsActivity is started only from the callback that uploadAvailableCheck receives.
     */
    internal fun toUploadOptionsActivity() {
        uploadAvailableCheck(this) {
            startActivity(Intent(this, UploadOptionsActivity::class.java))
        }
    }

    /**
     * Marks the whole tab read when leaving by back press, then lets the base class finish the
     * screen.
     */
    override fun onBackPressed() {
        if (isUpdateReadInfo()) {
            setMessageReadStatus(ALL_ITEM_READ)
        }
        super.onBackPressed()
    }

    /**
     * Covers any exit that skips onBackPressed. The one-shot guard stops a second mark-all-read
     * after a back press.
     */
    override fun onDestroy() {
        if (isUpdateReadInfo()) {
            setMessageReadStatus(ALL_ITEM_READ)
        }
        super.onDestroy()
    }

    /**
     * With at least one row, it hides the status view and shows the list. With zero rows it runs
     * the empty callback. It does nothing while the adapter is null.
     */
    private fun updateStatusView(empty: () -> Unit) {
        mAdapter?.data?.size?.let {
            if (it > 0) {
                findViewById<PQStatusView>(R.id.statusview).hide()
                findViewById<RecyclerView>(R.id.recyclerView).visibility =
                    View.VISIBLE
            } else if (it <= 0) {
                empty()
            } else {

                if (!NetworkUtil.isConnected(this)) {
                    Toast.makeText(this, "没有网络连接", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
    }

    /**
     * Sends one click or view event for one message. Only actionType changes between the two:
     * clicks use the default "click" and exposures pass "view". The tab type always comes from
     * mMessageTabType.
     */
    private fun reportStation(
        messageIds: String,
        eventData: String = "",
        extParams: String,//传点赞、评论物料
        messageSubType: Int,//类型.
        readStatus: Int,//	是否已读(1:未读  2:已读)
        actionType: String = "click"
    ) {
        // EmptyResponseSubscriber is given the response, so nothing on this screen reacts to the
        // report's result.
        rxManager.add(
            MessageService.getInstance()
                .reportStation(
                    mMessageTabType,
                    messageIds,
                    readStatus,
                    messageSubType,
                    actionType,
                    eventData,
                    extParams
                ).subscribe(EmptyResponseSubscriber())
        )
    }

    companion object {

        /**
         * Values of the type argument of setMessageReadStatus. The item tap handlers pass the
         * literal 0, which equals SINGLE_ITEM_READ.
         */
        const val ALL_ITEM_READ = 1
        const val SINGLE_ITEM_READ = 0

        /**
         * Packs the tab type, the click id and the title into the extras that onCreate reads back.
         * A null context starts nothing.
         */
        fun launchActivity(
            context: Context?,
            type: Constants.InMessageTabType,
            clickId: String,
            title: String
        ) {
            if (context == null) return
            val intent = Intent(context, MessageTabHeaderActivity::class.java)
            intent.putExtra(Constants.OPEN_MESSAGE_TAB_TYPE, type.tabtype)
            intent.putExtra(Constants.OPEN_MESSAGE_CLICK_ID, clickId)
            intent.putExtra("title", title)
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK on Android, so it is added only in that case.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

}
