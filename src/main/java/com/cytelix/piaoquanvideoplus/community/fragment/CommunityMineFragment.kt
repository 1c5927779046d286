/*
 * Shows the signed-in user's profile header above a two-column staggered grid of that user's
 * videos, and keeps in-progress uploads pinned in front of the server results. onViewCreated wires
 * the views, seeds the adapter with pending uploads, and calls requestPageData, which fetches the
 * header and the first page through getUserVideos. getUserVideos pages in one of two ways, chosen
 * by sortType: a page number when sortType is 1, or a timestamp cursor taken from the last loaded
 * video when it is 2. EventBus handlers keep the list in step with upload, edit, delete, login and
 * profile events between the register call in onViewCreated and the unregister call in
 * onDestroyView. Most handlers that touch views return early until hasViewCreated() is true.
 */
package com.cytelix.piaoquanvideoplus.community.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.google.android.material.appbar.AppBarLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.upload.VideoPublishActivity
import com.cytelix.piaoquanvideoplus.activity.user.MineInfoSettingActivity
import com.cytelix.piaoquanvideoplus.adapter.StaggeredGridBorderExpandDecoration
import com.cytelix.piaoquanvideoplus.adapter.UploadItem
import com.cytelix.piaoquanvideoplus.album.matisse.launchAlbumForVideoUpload
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.base.BaseFragment
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.AvatarNickUpdateEvent
import com.cytelix.piaoquanvideoplus.common.LoginEvent
import com.cytelix.piaoquanvideoplus.common.PushSucceedData
import com.cytelix.piaoquanvideoplus.common.VideoDeletedEvent
import com.cytelix.piaoquanvideoplus.common.VideoEditSuccessEvent
import com.cytelix.piaoquanvideoplus.common.VideoProcessActionEvent
import com.cytelix.piaoquanvideoplus.common.VideoSendSuccessEvent
import com.cytelix.piaoquanvideoplus.common.VideoSubmitSendEvent
import com.cytelix.piaoquanvideoplus.common.VideoUploadCancelEvent
import com.cytelix.piaoquanvideoplus.common.VideoUploadCancelUpdateEvent
import com.cytelix.piaoquanvideoplus.common.favoriteVideo
import com.cytelix.piaoquanvideoplus.common.unFavoriteVideo
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager
import com.cytelix.piaoquanvideoplus.common.video.deleteRxManager
import com.cytelix.piaoquanvideoplus.common.video.deleteVideo
import com.cytelix.piaoquanvideoplus.community.activity.CommunityVideoDetailActivity
import com.cytelix.piaoquanvideoplus.community.adapter.CommunityGridVideoAdapter
import com.cytelix.piaoquanvideoplus.community.widget.loading.SkeletonBuilder
import com.cytelix.piaoquanvideoplus.community.widget.loading.SkeletonLoadingView
import com.cytelix.piaoquanvideoplus.community.widget.loading.SkeletonLoadingView.Status
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.MidUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.videocreate.view.MineVideoPushSuccessTipsView
import com.cytelix.piaoquanvideoplus.view.AppBarStateChangeListener
import kotlinx.android.synthetic.main.fragment_community_mine.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class CommunityMineFragment : BaseFragment(), OnLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener, OnItemClickListener, OnItemChildClickListener,
    TabReClickListener {

    /**
     * Latest state from the app bar listener. A value of 1 makes a sort tap expand the app bar
     * before re-sorting.
     */
    private var appBarState = 0

    /**
     * At most one push-success tip is kept attached; showPushSucceedView removes the previous tip
     * before adding a new one.
     */
    private var tipsView: MineVideoPushSuccessTipsView? = null

    /**
     * Used as the adapter's empty view, so its Status (Loading, Empty, Fail) is what the grid area
     * shows while the list has no data.
     */
    private var mSkeletonLoadingView: SkeletonLoadingView? = null

    /**
     * Holds mixed items: entries with itemType 2018 are cast to VideoBean and entries with
     * itemType 1101 to UploadItem throughout this class.
     */
    var mAdapter = CommunityGridVideoAdapter(ArrayList(), true)
    /**
     * 1 selects the hot list paged by pageNum and highlights sort_hot; 2 selects the lately list
     * paged by timestamp and highlights sort_new. Only sort_layout and the upload-seeding code
     * change it.
     */
    private var sortType: Int = 1

    /**
     * Sent only in sortType 1 requests. It is reset to 1 on refresh and incremented after every
     * successful response in either mode.
     */
    private var pageNum: Int = 1
    private val pageSize: Int = 10

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister call in onDestroyView, so handlers only receive events while
        // the view exists.
        EventBus.getDefault().register(this)

        // The skeleton built below uses the same two-column manager and 4.5dp decoration, so the
        // placeholder lines up with the real grid.
        user_main_video_recycler_view.layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)

        user_main_video_recycler_view.addItemDecoration(
            StaggeredGridBorderExpandDecoration(getDp(4.5f).toInt())
        )
        user_main_video_recycler_view.adapter = mAdapter
        // Reaching the list end calls onLoadMore, which requests the next page without resetting
        // anything.
        mAdapter.loadMoreModule.setOnLoadMoreListener(this)

        //设置界面
        user_title_setting.setOnClickListener {
            startActivity(Intent(activity, MineInfoSettingActivity::class.java))
        }
        user_title_feed_back.setOnClickListener {
            // Feedback gets the device id from MidUtils and the uid, which falls back to 0 when
            // nobody is signed in.
            val param = JSONObject()
            param.put("mid", MidUtils.getUniqueID(context))
            param.put("uid", getCurrentUser()?.uid ?: 0)

            FeedbackAPI.setAppExtInfo(param)

            FeedbackAPI.openFeedbackActivity()
        }
        //顶部控件初始化
        my_video_app_bar_layout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: Int) {
                appBarState = state
                // State 1 switches to the black icons and shows the nickname in the title bar. Any
                // other state restores the light icons and hides the nickname; INVISIBLE keeps its
                // layout space.
                if (state == 1) {

                    user_title_feed_back.setImageResource(R.mipmap.ic_feedback_black)
                    user_title_setting.setImageResource(R.mipmap.ic_setting_black)
                    user_title_nick.visibility = View.VISIBLE

                } else {
                    user_title_feed_back.setImageResource(R.mipmap.ic_feedback)
                    user_title_setting.setImageResource(R.mipmap.ic_setting)
                    user_title_nick.visibility = View.INVISIBLE
                }
            }

            override fun onAppBarOffsetChanged(
                appBarLayout: AppBarLayout?,
                verticalOffset: Int
            ) {
                // The offset is zero or negative, so its absolute value over totalScrollRange
                // gives the toolbar alpha. For example, offset -150 with a range of 300 gives a
                // half-opaque white toolbar, and offset 0 gives a transparent one.
                val alpha = Math.abs(verticalOffset * 1f)
                val changePercent = alpha / appBarLayout!!.totalScrollRange
                toolbar.setBackgroundColor(Utils.changeAlpha(Color.WHITE, changePercent))
                if(mine_refresh_layout != null) {
                    // Pull-to-refresh works only at offset 0 or above, that is, with the app bar
                    // fully expanded, so a downward drag first expands the header.
                    mine_refresh_layout.isEnabled = verticalOffset >= 0
                }
            }
        })
        //排序初始化
        sort_layout.setOnClickListener {
            // Expands the header so the sort bar and the top of the list are in view after the
            // list reloads.
            if(appBarState == 1) {
                my_video_app_bar_layout.setExpanded(true, true)
            }
            // Toggles between 1 and 2. Any other value is left unchanged.
            when(sortType) {
                1 -> {
                    sortType = 2
                }
                2 -> {
                    sortType = 1
                }
            }
            // The highlight is updated first, then the grid scrolls to the top and a refresh
            // request is made in the new order.
            setSortView()
            user_main_video_recycler_view.smoothScrollToPosition(0)
            getUserVideos(true)
        }

        //加载状态视图
        mSkeletonLoadingView = SkeletonBuilder(context)
            .setVerticalBias(0.3f)
            .setSkeletonLayoutId(R.layout.layout_skeleton_user_video_grid)
            .setLayoutManager(StaggeredGridLayoutManager(2, RecyclerView.VERTICAL))
            .setItemDecoration(
                StaggeredGridBorderExpandDecoration(getDp(4.5f).toInt())
            )
            .setEmptyIcon(R.mipmap.pic_video)
            .setErrorClickListener {
                // Retry from the failure view reloads both the header and the first page.
                requestPageData()
            }
            .setEmptyText("你还没有作品哦")
            .setEmptyNavigationText("去发布作品")
            .setEmptyNavigationClickListener {
                activity?.run {
                    launchAlbumForVideoUpload(this)
                }
            }
            .build()

        // The adapter displays this skeleton whenever its data list is empty.
        mAdapter.setEmptyView(mSkeletonLoadingView!!)
        // Only these two child ids reach onItemChildClick: the upload placeholder's menu icon and
        // the video's menu icon.
        mAdapter.addChildClickViewIds(R.id.video_upload_more_icon, R.id.community_grid_video_more)
        mAdapter.setOnItemChildClickListener(this)
        mAdapter.setOnItemClickListener(this)
        mine_refresh_layout.setOnRefreshListener(this)
        //加载主页信息
        getCurrentUser()?.let {
            // Fills the header from the locally held user right away, before requestUserInfo
            // answers.
            setAvatarAndNick(it.avatarUrl, it.nickName, it.introduce)
        }
        //加载正在上传中的视频
        val uploadingVideos = VideoUploadManager.getAllUploadingForInsert()
        if (uploadingVideos.isNotEmpty()) {
            sortType = 2
            mAdapter.addData(uploadingVideos.toMutableList())
        }
        // Runs after the possible sortType change so the highlighted sort button matches the first
        // request.
        setSortView()
        requestPageData()
    }

    /**
     * Shared entry for the first load, error retry, pull-to-refresh, login and tab re-click.
     */
    private fun requestPageData() {
        requestUserInfo()
        getUserVideos(true)
    }

    fun requestUserInfo() {
        // Does nothing until the view exists. It uses a new RxManager rather than mRxManager, so
        // the mRxManager.reset() in a refresh does not touch this request.
        if(!hasViewCreated()) {
            return
        }
        RxManager().apply {
            add(UserService.getInstance().getHomepagehead(getCurrentUser()?.uid ?: 0)
                .subscribe(UserInfoSubscriber(this@CommunityMineFragment))
            )
        }
    }

    /**
     * The avatar is drawn sharp into the cover image and, through displayImageBlur with arguments
     * 10 and 3, into the background. The nickname goes to both the header and the title bar. The
     * introduction row is hidden when the text is null or empty.
     */
    fun setAvatarAndNick(avatarUrl: String, nick: String, introduction: String?) {
        ImageLoader.getInstance().displayImage(avatarUrl, topic_detail_cover_image)
        ImageLoader.getInstance().displayImageBlur(avatarUrl, community_user_main_background_image, 10, 3)
        community_user_main_nick_text.text = nick
        user_title_nick.text = nick
        community_user_main_info_text.run{
            visibility = if(introduction.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = introduction ?: ""
        }
    }

    private fun setSortView() {
        // Sort 1 highlights sort_hot and sort 2 highlights sort_new. Nothing changes if the
        // fragment has no context.
        val isHot = sortType == 1
        context?.run {
            if(isHot) {
                sort_new.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.sort_background_normal)
                )
                sort_new_text.setTextColor(
                    ContextCompat.getColor(this, R.color.sort_text_normal)
                )
                sort_hot.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.sort_background_selected)
                )
                sort_hot_text.setTextColor(
                    ContextCompat.getColor(this, R.color.sort_text_normal_selected)
                )
            } else {
                sort_hot.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.sort_background_normal)
                )
                sort_hot_text.setTextColor(
                    ContextCompat.getColor(this, R.color.sort_text_normal)
                )
                sort_new.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.sort_background_selected)
                )
                sort_new_text.setTextColor(
                    ContextCompat.getColor(this, R.color.sort_text_normal_selected)
                )
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_community_mine
    }

    override fun onRefresh() {
        requestPageData()
    }

    override fun onLoadMore() {
        getUserVideos(false)
    }

    /**
     * A true argument shows the skeleton loading state, resets mRxManager and starts from page 1
     * or timestamp 0. A false argument appends the next page to the current data.
     */
    private fun getUserVideos(refreshRequest: Boolean) {
        if (refreshRequest) {
            mSkeletonLoadingView?.setStatus(Status.Loading)
            mRxManager.reset()
        }
        val uid = getCurrentUser()?.uid ?: 0

        val subscriber = object : com.cytelix.module.http.http.BaseResponseSubscriber<List<VideoBean>>() {
            override fun responseOnNext(t: List<VideoBean>?) {
                // A null body is treated as an empty page.
                val items = t ?: ArrayList()

                // Upload placeholders survive a refresh because they are gathered from the current
                // data and placed before the server items. For example, one upload plus 10 fetched
                // videos gives 11 items, with the upload at index 0.
                val uploadingItems = mAdapter.data.filter {
                    it.itemType == 1101
                }.toMutableList()
                if (refreshRequest) {
                    uploadingItems.addAll(items)

                    mAdapter.setNewInstance(uploadingItems)
                    // With nothing at all after the merge, the sort bar is hidden and the skeleton
                    // switches to Empty, which offers the publish prompt.
                    if (uploadingItems.isEmpty()) {
                        video_sort_container.visibility = View.GONE
                        mSkeletonLoadingView?.setStatus(Status.Empty)
                    } else {
                        video_sort_container.visibility = View.VISIBLE
                    }
                    // Load-more is turned back on after each successful refresh, so paging resumes
                    // on the new list even after an earlier loadMoreEnd.
                    mAdapter.loadMoreModule.isEnableLoadMore = true
                } else {
                    // An empty page ends paging. Otherwise the items are appended and the footer
                    // is marked complete.
                    if (items.isEmpty()) {
                        mAdapter.loadMoreModule.loadMoreEnd()
                    } else {
                        mAdapter.addData(items)
                        mAdapter.loadMoreModule.loadMoreComplete()
                    }
                }
                pageNum++
            }

            override fun responseOnError(message: String?) {
                super.responseOnError(message)
                ToastUtil.showToast("${message}")
                // Only a load-more failure marks the footer failed. For a failed refresh, the old
                // data stays visible, and the failure view appears only when the adapter holds no
                // items.
                if (!refreshRequest) {
                    mAdapter.loadMoreModule.loadMoreFail()
                }
                if (mAdapter.data.isEmpty()) {
                    mSkeletonLoadingView?.setStatus(Status.Fail)
                }
            }

            override fun requestComplete() {
                super.requestComplete()
                // Stops the pull-to-refresh spinner after the request ends, on both the success
                // and the error path.
                mine_refresh_layout.isRefreshing = false
            }
        }
        // Hot sort asks for page pageNum of size pageSize; a refresh restarts from page 1.
        if (sortType == 1) {
            if (refreshRequest) {
                pageNum = 1
            }
            mRxManager.add(
                UserService.getInstance()
                    .loadHotVideosByCollectionId(0, uid, pageNum, pageSize)
                    .subscribe(subscriber)
            )
        } else {
            // firstOrNull only checks that some video is loaded. The cursor itself is the
            // lastTimestamp of the last VideoBean in the list; for example, with [upload, v1, v2]
            // it is v2's timestamp. A refresh, or a list with no videos, sends 0.
            val lastItem = mAdapter.data.firstOrNull {
                it.itemType == 2018
            }
            val timestamp = if (!refreshRequest && lastItem != null) {
                (mAdapter.data.last {
                    it.itemType == 2018
                } as VideoBean).lastTimestamp
            } else {
                0L
            }
            mRxManager.add(
                UserService.getInstance()
                    .loadLatelyVideosByCollectionId(
                        0,
                        uid,
                        timestamp,
                        pageSize
                    )
                    .subscribe(subscriber)
            )
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Only video items (2018) react to a tap; upload placeholders ignore it.
        val itemType = mAdapter.getItemViewType(position)
        if (itemType == 2018) {
            val videoBean = mAdapter.getItem(position) as VideoBean
            context?.run {
                // The detail screen opens only when the video passes isAuditAndTranscodeAvailable
                // and its topic is either absent or available. Otherwise the tap does nothing.
                if(videoBean.isAuditAndTranscodeAvailable()) {
                    val topicInfo = videoBean.topicInfo
                    if(topicInfo != null) {
                        if(topicInfo.isAvailable()) {
                            CommunityVideoDetailActivity.launchActivity(context = this, videoBean = videoBean)
                        }
                    } else {
                        CommunityVideoDetailActivity.launchActivity(context = this, videoBean = videoBean)
                    }
                }
            }
        }
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        when (view.id) {
            R.id.community_grid_video_more -> {
                // If the item at this position is not a VideoBean, no menu is shown.
                val videoBean = mAdapter.data[position] as? VideoBean ?: return
                context?.run {
                    val titles = ArrayList<String>()
                    val iconIds = ArrayList<Int>()
                    // Like/unlike and edit are offered under the same condition that lets
                    // onItemClick open the detail screen. Delete is always added last.
                    if (videoBean.isAuditAndTranscodeAvailable()) {
                        val topicInfo = videoBean.topicInfo
                        if (topicInfo == null || topicInfo.isAvailable()) {
                            titles.add(if (videoBean.favorited) "取消点赞" else "点赞")
                            iconIds.add(if (videoBean.favorited) R.mipmap.ic_my_praise_pressed else R.mipmap.ic_my_praise)

                            titles.add(getString(R.string.mine_video_edit))

                            iconIds.add(R.mipmap.icon_my_point_make)
                        }
                    }
                    titles.add(getString(R.string.mine_video_delete))
                    iconIds.add(R.mipmap.icon_my_point_delete)

                    // The choice is dispatched by comparing the selected text with the built
                    // titles, so the labels added above and the when branches below must match
                    // exactly.
                    XPopup.Builder(this)
                        .hasShadowBg(true)
                        .asCenterList(
                            "",
                            titles.toTypedArray(),
                            iconIds.toIntArray(),
                            OnSelectListener { _, text ->
                                when (text) {
                                    "取消点赞" -> unFavoriteVideo(this, videoBean, false)
                                    "点赞" -> favoriteVideo(this, videoBean, false)
                                    getString(R.string.mine_video_edit) ->
                                        VideoPublishActivity.launchActivityForEdit(this, videoBean)
                                    getString(R.string.mine_video_delete) ->
                                        deleteVideo(this, videoBean.id)
                                }
                            }
                        ).bindItemLayout(R.layout.video_adapter_text_match)
                        .show()
                }
            }
            R.id.video_upload_more_icon -> {
                context?.run {
                    XPopup.Builder(this)
                        .hasShadowBg(true)
                        .asCenterList(
                            "",
                            arrayOf(getString(R.string.give_up_upload)),
                            intArrayOf(R.mipmap.icon_my_point_giveup),
                            OnSelectListener { _, _ ->
                                (mAdapter.data[position] as? UploadItem)?.let {
                                    // The manager entry is dropped first, then the cancel event is
                                    // posted; onVideoUploadCancelEvent in this class removes the
                                    // placeholder from the grid.
                                    VideoUploadManager.removeUpload(it.uploadId)
                                    EventBus.getDefault().post(VideoUploadCancelEvent(it.uploadId))
                                }
                            }
                        ).bindItemLayout(R.layout.video_adapter_text_match)
                        .show()
                }
            }
        }
    }

    @Subscribe
    fun onVideoProcessActionEvent(videoProcessActionEvent: VideoProcessActionEvent) {
        if(!hasViewCreated()) {
            return
        }
        // Action 1 opens the editor, 2 deletes, 3 re-fetches the video's details, and 4 opens the
        // album to start a new upload. Other values are ignored.
        when (videoProcessActionEvent.action) {
            1 -> {
                context?.run {
                    VideoPublishActivity.launchActivityForEdit(this, videoProcessActionEvent.videoBean)
                }
            }
            2 -> {
                context?.let { deleteVideo(it, videoProcessActionEvent.videoBean.id) }
            }
            3 -> {
                refreshVideo(videoProcessActionEvent.videoBean.id, videoProcessActionEvent.toast)
            }
            4 -> {
                activity?.run {
                    launchAlbumForVideoUpload(this)
                }
            }
        }
    }

    /**
     * Unlike most handlers here, this one has no hasViewCreated guard; it only touches the
     * adapter, and only when the video is found.
     */
    @Subscribe
    fun onVideoDeletedEvent(videoDeletedEvent: VideoDeletedEvent) {
        val position = findVideoPositionByVideoId(videoDeletedEvent.videoId)
        if(position >= 0) {
            mAdapter.remove(position)
        }
    }

    /**
     * Fetches fresh details for one video through the shared deleteRxManager. The position is
     * looked up again after the response, so the item is replaced where it sits now, or skipped if
     * it is gone.
     */
    private fun refreshVideo(videoId: Int, toast: Boolean = true) {
        deleteRxManager.add(
            RequestService.getInstance().getVideoDetail(videoId)
                .subscribe(object : BaseResponseSubscriber<VideoBean>(true) {
                    override fun responseOnNext(t: VideoBean) {
                        val position = findVideoPositionByVideoId(videoId)
                        if (position >= 0) {
                            if(toast) {
                                // An item that is processing, failed transcode, failed audit, or
                                // has a topic with auditStatus 0 gets the still-in-progress toast.
                                // Anything else gets the completed toast.
                                if(t.isProcessingStatus() || t.isTranscodeFail() || t.isAuditFail()) {
                                    ToastUtil.showToast("加紧制作中，请稍后再刷新")
                                } else {
                                    if(t.topicInfo?.auditStatus == 0) {
                                        ToastUtil.showToast("加紧制作中，请稍后再刷新")
                                    } else {
                                        ToastUtil.showToast("处理完成")
                                    }
                                }
                            }
                            mAdapter.setData(position, t)
                        }
                    }
                })
        )
    }

    /**
     * Returns the index of the first VideoBean with this id, or -1 when there is none. Upload
     * placeholders never match.
     */
    fun findVideoPositionByVideoId(videoId: Int): Int {
        val targetVideo = mAdapter.data.find {
            if (it.itemType == 2018) {
                val isTargetVideo = (it as VideoBean).id == videoId
                isTargetVideo
            } else {
                false
            }
        }
        return mAdapter.data.indexOf(targetVideo)
    }

    @Subscribe
    fun onVideoSubmitSendEvent(videoSubmitSendEvent: VideoSubmitSendEvent) {
        if(!hasViewCreated()) {
            return
        }
        // A new upload appears at index 0, and the grid scrolls there.
        val uploadItem = UploadItem(videoSubmitSendEvent.uploadId)

        user_main_video_recycler_view.scrollToPosition(0)

        mAdapter.addData(0, uploadItem)

        // In hot sort, the simulated tap switches to sortType 2 and refreshes. That refresh keeps
        // the new placeholder in front of the lately-sorted videos.
        if(sortType == 1) {
            sort_layout.performClick()
        }
    }

    @Subscribe
    fun onVideoSendSuccessEvent(videoSendSuccessEvent: VideoSendSuccessEvent) {
        if(!hasViewCreated()) {
            return
        }
        // The matching placeholder is replaced in place by the published VideoBean, and only then
        // is its manager entry removed. With no match, neither happens.
        val findUpload = mAdapter.data.find {
            it.itemType == 1101 && (it as UploadItem).uploadId == videoSendSuccessEvent.uploadId
        }
        findUpload?.run {
            val uploadItemIndex = mAdapter.data.indexOf(findUpload)
            mAdapter.setData(uploadItemIndex, videoSendSuccessEvent.videoBean)

            VideoUploadManager.removeUpload(videoSendSuccessEvent.uploadId)
        }
    }

    @Subscribe
    fun onVideoUploadCancelEvent(videoUploadCancelEvent: VideoUploadCancelEvent) {
        if(!hasViewCreated()) {
            return
        }
        // The placeholder is removed and the update event is posted only when a matching upload is
        // found in the list.
        val findUpload = mAdapter.data.find {
            it.itemType == 1101 && (it as UploadItem).uploadId == videoUploadCancelEvent.uploadId
        }
        findUpload?.run {
            mAdapter.remove(findUpload)

            EventBus.getDefault().post(VideoUploadCancelUpdateEvent(videoUploadCancelEvent.uploadId))
        }
    }

    @Subscribe
    fun onVideoEditSuccessEvent(videoEditSuccessEvent: VideoEditSuccessEvent) {
        if(!hasViewCreated()) {
            return
        }
        // After an edit, the video is re-fetched silently, with the toast turned off.
        val position = findVideoPositionByVideoId(videoEditSuccessEvent.videoId)
        if(position >= 0) {
            (mAdapter.data[position] as? VideoBean)?.run {
                refreshVideo(id, false)
            }
        }
    }

    /**
     * Clears everything, including upload placeholders, before reloading for the newly signed-in
     * user. This handler has no view guard.
     */
    @Subscribe
    fun loginEvent(loginEvent: LoginEvent) {
        mAdapter.setNewInstance(ArrayList())
        requestPageData()
    }

    /**
     * Redraws the header from the current user after a profile change.
     */
    @Subscribe
    fun onAvatarNickUpdateEvent(avatarNickUpdateEvent: AvatarNickUpdateEvent) {
        getCurrentUser()?.let {
            setAvatarAndNick(it.avatarUrl, it.nickName, it.introduce)
        }
    }

    /**
     * This is the only subscriber here that asks EventBus for main-thread delivery; the others use
     * the default posting thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun showPushSucceedView(data: PushSucceedData) {
        tipsView?.run {
            (parent as? ViewGroup)?.removeView(tipsView)
            tipsView = null
        }
        // The callback passed to setData clears the field, so a later event does not try to remove
        // a tip that has already been dismissed.
        tipsView = MineVideoPushSuccessTipsView(requireContext())
        community_mine_content_layout.addView(tipsView)
        tipsView?.setData(data = data) {
            tipsView = null
        }
    }

    /**
     * Shows the refresh spinner and reloads when the tab is tapped again. Before the view exists,
     * the tap is ignored.
     */
    override fun onTabReClick() {
        if(hasViewCreated()) {
            mine_refresh_layout.isRefreshing = true
            requestPageData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends event delivery together with the view, which matches the register call in
        // onViewCreated.
        EventBus.getDefault().unregister(this)
    }
}
