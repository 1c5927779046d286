/*
 * Shows the signed-in user's profile header and a two-column staggered grid of their videos,
 * fetched page by page from MusicVideoService. onCreate sets up the list, pull-to-refresh and app
 * bar. It then fills the header from the stored user, loads the first page and fetches the
 * profile, which also updates the stored user and redraws the header. Paging state lives in
 * mPageNum: a refresh sets it back to 1 and each successful response advances it. EventBus events
 * ask for the next page for the detail screen or raise share counts on a loaded video, so the
 * activity registers in onCreate and unregisters in onDestroy.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.cytelix.piaoquanvideoplus.util.router.HOME_USER_HOMEPAGE
import com.google.android.material.appbar.AppBarLayout
import com.cytelix.module.common.NetworkUtil
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.EmptyResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.adapter.StaggeredGridBorderExpandDecoration
import com.cytelix.piaoquanvideoplus.album.matisse.doCardPointVideo
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.rxManager
import com.cytelix.piaoquanvideoplus.common.VideoShareMomentsEvent
import com.cytelix.piaoquanvideoplus.common.VideoShareWechatEvent
import com.cytelix.piaoquanvideoplus.database.dao.UserDao
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.musicvideoplus.api.MusicVideoService
import com.cytelix.piaoquanvideoplus.musicvideoplus.home.entity.CardPointUserInfo
import com.cytelix.piaoquanvideoplus.musicvideoplus.report.logReport
import com.cytelix.piaoquanvideoplus.musicvideoplus.user.adapter.UserVideoListAdapter
import com.cytelix.piaoquanvideoplus.musicvideoplus.user.mvp.ui.MineVideoUpdateReceiveEvent
import com.cytelix.piaoquanvideoplus.musicvideoplus.user.mvp.ui.MineVideoUpdateSendEvent
import com.cytelix.piaoquanvideoplus.musicvideoplus.user.view.VideoMoreOptionsWindow
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.getCurrentUser
import com.cytelix.piaoquanvideoplus.util.loadMoreEndAuto
import com.cytelix.piaoquanvideoplus.util.qmui.StatusBarUtil
import com.cytelix.piaoquanvideoplus.view.AppBarStateChangeListener
import com.shuyu.gsyvideoplayer.utils.CommonUtil

import kotlinx.android.synthetic.main.activity_user_home_page.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Opened through ARouter by the HOME_USER_HOMEPAGE path.
 */
@Route(path = HOME_USER_HOMEPAGE)
class UserHomePageActivity : BaseActivity(), OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {


    /**
     * Starts with an empty list; pages either replace or extend its data, and click positions
     * index into that data.
     */
    private val mUserVideoListAdapter = UserVideoListAdapter(R.layout.layout_item_user_video, ArrayList())
    /**
     * Next page to request, counting from 1; set back to 1 on refresh and incremented after every
     * successful response, even an empty one.
     */
    private var mPageNum = 1
    /**
     * Page size sent with every list request.
     */
    private val mPageSize = 20

    /**
     * Server profile; null until requestUserInfo succeeds, so before then the detail total falls
     * back to the loaded count and deletes leave the work count alone.
     */
    private var mCardPointUserInfo: CardPointUserInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_user_home_page
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBarLightMode(window)
        // Pairs with the unregister in onDestroy; the @Subscribe methods below receive events only
        // between the two.
        EventBus.getDefault().register(this)
        logReport(38)
        val layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        user_video_list.layoutManager = layoutManager
        // The 4.5dp border spacing is converted to pixels for the grid decoration.
        user_video_list.addItemDecoration(StaggeredGridBorderExpandDecoration(CommonUtil.dip2px(this, 4.5f)))
        user_video_list.adapter = mUserVideoListAdapter
        // Reaching the end of the list calls onLoadMore, which asks for the next page without
        // resetting.
        mUserVideoListAdapter.loadMoreModule.setOnLoadMoreListener(this)
        user_video_refresh_layout.setOnRefreshListener(this)
        my_video_app_bar_layout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: Int) {
            }

            // Worked case: offset 0 (fully expanded) enables pull-to-refresh, while -10 (scrolled
            // up) disables it, so a downward drag first expands the app bar.
            override fun onAppBarOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                super.onAppBarOffsetChanged(appBarLayout, verticalOffset)
                if (user_video_refresh_layout != null)
                //当AppBarLayout向上滑动的时候verticalOffset的值为负数并且不断变小，向下滑动时逐渐变大直到0。
                //滑动离开顶部的时候将refreshLayout的enabled设置为false,不处理触摸事件。
                    user_video_refresh_layout.isEnabled = verticalOffset >= 0
            }
        })
        // Items still being processed don't open. Otherwise the whole loaded list and the tapped
        // position go to the detail route. The total prefers the server count: with 20 loaded out
        // of 45, detail gets 45, or 20 if no profile has arrived yet.
        mUserVideoListAdapter.setOnItemClickListener { adapter, _, position ->
            if (!mUserVideoListAdapter.data[position].isProcessingStatus) {
                ARouter.getInstance().build("/home/mine_video_detail")
                        .withParcelableArrayList("data", adapter.data as ArrayList<VideoBean>)
                        .withInt("pos", position)
                        .withInt("total", mCardPointUserInfo?.videoCount ?: adapter.data.size)
                        .navigation()
            }
        }
        // Only these two child ids reach the child click listener below.
        mUserVideoListAdapter.addChildClickViewIds(R.id.user_video_more, R.id.item_video_grid_reason_do)
        mUserVideoListAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.user_video_more -> {
                    VideoMoreOptionsWindow(this, true, object : VideoMoreOptionsWindow.VideoMoreOptionListener {
                        override fun onDelete() {
                            if (NetworkUtil.isConnected(this@UserHomePageActivity)) {
                                // The list may have changed while the popup was open, for example
                                // a refresh shortened it, so the position is checked again before
                                // use.
                                if (!mUserVideoListAdapter.data.isEmpty() && position < mUserVideoListAdapter.data.size) {
                                    val videoBean = mUserVideoListAdapter.data[position]
                                    // The server delete is sent with a subscriber that ignores the
                                    // result, and the row is removed and success shown at once,
                                    // without waiting for it.
                                    RxManager().add(RequestService.instance.deleteVideo(videoBean.id)
                                            .subscribe(EmptyResponseSubscriber()))
                                    mUserVideoListAdapter.remove(position)
                                    ToastUtil.showToast("删除成功")
                                    //更新作品数
                                    mCardPointUserInfo?.let {
                                        // For example "12 作品" becomes "11 作品".
                                        it.videoCount -= 1
                                        user_avatar_video_count.text = "${it.videoCount} 作品"
                                    }
                                }
                            } else {
                                ToastUtil.showToast("没有网络连接，无法删除")
                            }
                        }
                    }).show()
                }

                R.id.item_video_grid_reason_do -> {
                    // Reloads this item from the server to see whether processing has finished.
                    val item = mUserVideoListAdapter.data.get(position)
                    refreshVideo(item.id)
                }
            }

        }
        //初始化用户信息
        setUserInfo()
        requestUserVideos(true)
        requestUserInfo()
    }

    /**
     * After the response the video is looked up by id again, since rows may have moved or gone
     * while the request ran; if it is no longer loaded, nothing happens. A result that is still
     * processing only shows a toast, and a finished one replaces the row in place.
     */
    fun refreshVideo(id: Int) {
        rxManager.add(RequestService.instance.getVideoDetail(id)
                .subscribe(object : BaseResponseSubscriber<VideoBean>(true) {
                    override fun responseOnNext(t: VideoBean) {
                        val indexOfFirst = mUserVideoListAdapter.data.indexOfFirst { it.id == id }
                        if (indexOfFirst >= 0) {
                            if (t.isProcessingStatus) {
                                ToastUtil.showToast("加紧制作中，请稍后再刷新")
                            } else {
                                ToastUtil.showToast("处理完成")
                                mUserVideoListAdapter.setData(indexOfFirst, t)
                            }
                        }
                    }
                }))
    }

    /**
     * Has a single case: the toolbar back id closes the screen, and any other id is ignored.
     */
    fun onClick(view: View) {
        when (view.id) {
            com.bytesflow.musicvideoplus.duoshan.R.id.toolbar_back -> finish()
        }
    }

    /**
     * Fills the nickname and circular avatar from the locally stored user; without a signed-in
     * user the header is left as it is.
     */
    private fun setUserInfo() {
        val user = getCurrentUser()
        if (user != null) {
            user_avatar_nick.text = user.nickName
            ImageLoader.getInstance().displayCircleImage(user.avatarUrl, user_avatar_image)
        }
    }

    /**
     * No request is made without a signed-in user. On success the profile is kept for counts, and
     * the server nickname and avatar are copied into the current user, saved through UserDao and
     * shown again.
     */
    private fun requestUserInfo() {
        val user = getCurrentUser()
        if (user != null) {
            val subscribe = MusicVideoService.instance.getMypageUserInfo(user.uid)
                    .subscribe(object : BaseResponseSubscriber<CardPointUserInfo>() {
                        override fun responseOnNext(t: CardPointUserInfo) {
                            mCardPointUserInfo = t
                            user_avatar_video_count.text = "${t.videoCount} 作品"
                            getCurrentUser()?.let {
                                it.nickName = t.nickName
                                it.avatarUrl = t.avatarUrl
                                UserDao.updateCurrentUser(getCurrentUser())
                                setUserInfo()
                            }
                        }
                    })
            RxManager().add(subscribe)
        }
    }

    /**
     * When refresh is set, the loading view is shown, page 1 is requested and the list is
     * replaced. Otherwise the page is appended, or an empty page ends load-more.
     * isDispatchToVideoDetail also posts the appended page to the detail screen.
     */
    private fun requestUserVideos(refresh: Boolean = false, isDispatchToVideoDetail: Boolean = false) {
        if (refresh) {
            loading.visibility = View.VISIBLE
            rxManager.reset()
            mPageNum = 1
        }
        // Uses uid 0 when no user is signed in.
        rxManager.add(MusicVideoService.instance.listUserVideos(getCurrentUser()?.uid ?: 0, mPageNum, mPageSize)
                .subscribe(object : BaseResponseSubscriber<List<VideoBean>>(true) {
                    override fun responseOnNext(t: List<VideoBean>) {
                        if (refresh) {
                            loading.visibility = View.GONE
                            mUserVideoListAdapter.setNewInstance(t.toMutableList())
                        } else if (Utils.listNotEmpty(t)) {
                            mUserVideoListAdapter.addData(t)
                            mUserVideoListAdapter.loadMoreModule.loadMoreComplete()
                            if (isDispatchToVideoDetail) {
                                EventBus.getDefault().post(MineVideoUpdateReceiveEvent(t as MutableList<VideoBean>))
                            }
                        } else {
                            // An empty later page marks load-more as finished.
                            mUserVideoListAdapter.loadMoreEndAuto()
                        }
                        addEmptyViewIfNecessary()
                        // Trace: a refresh asks for page 1 and leaves mPageNum at 2, so the next
                        // onLoadMore asks for page 2.
                        mPageNum++
                    }

                    // Stops the pull-to-refresh spinner, and for a refresh hides the loading view
                    // here as well as in responseOnNext.
                    override fun requestComplete() {
                        super.requestComplete()
                        user_video_refresh_layout.isRefreshing = false
                        if (refresh) {
                            loading.visibility = View.GONE
                        }
                    }
                }))
    }

    /**
     * The empty view is added once; later calls see hasEmptyView and return. Its button starts
     * video creation through doCardPointVideo.
     */
    private fun addEmptyViewIfNecessary() {
        if (!mUserVideoListAdapter.hasEmptyView()) {
            val emptyView = LayoutInflater.from(this).inflate(R.layout.layout_music_video_empty, user_video_list, false)
            emptyView.findViewById<View>(R.id.empty_go_create).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    doCardPointVideo(this@UserHomePageActivity)
                }
            })
            mUserVideoListAdapter.setEmptyView(emptyView)
        }
    }

    /**
     * Pull-to-refresh reloads page 1 and the profile, the same two calls made at the end of
     * onCreate.
     */
    override fun onRefresh() {
        requestUserVideos(true)
        requestUserInfo()
    }

    override fun onLoadMore() {
        requestUserVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Overloads onLoadMore by parameter type: a request from the detail screen loads the next page
     * and sends it back as MineVideoUpdateReceiveEvent.
     */
    @Subscribe
    fun onLoadMore(event: MineVideoUpdateSendEvent) {
        requestUserVideos(isDispatchToVideoDetail = true)
    }

    @Subscribe
    fun onVideoShareWechatEvent(videoShareWechatEvent: VideoShareWechatEvent) {
        // Changes only the loaded bean's friend share count; the adapter is not notified here.
        mUserVideoListAdapter.data.firstOrNull { it.id == videoShareWechatEvent.videoId }?.let { video ->
            video.shareCountFriend += 1
        }
    }

    @Subscribe
    fun onVideoShareMomentsEvent(videoShareMomentsEvent: VideoShareMomentsEvent) {
        // Same as above for moments shares, using shareCount.
        mUserVideoListAdapter.data.firstOrNull { it.id == videoShareMomentsEvent.videoId }?.let { video ->
            video.shareCount += 1
        }
    }
}
