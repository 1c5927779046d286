/*
 * Shows one user's videos for one collection in a two-column staggered grid, paging through the
 * adapter's load-more module. pageInit reads the header and group beans from the arguments and
 * wires up the adapter. lazyLoadData and sort events call requestData as a refresh, while
 * onLoadMore calls it to append. requestData uses either the hot endpoint paged by pageNum or the
 * latest endpoint paged by the last video's timestamp, and both feed handleRequestedData, which
 * replaces or appends rows. The fragment registers with EventBus in onCreateView and unregisters
 * in onDestroyView, so sort events reach it only while its view exists.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.bytesflow.musicvideoplus.duoshan.R
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.activity.VideoDetailActivity
import com.cytelix.piaoquanvideoplus.adapter.StaggeredGridBorderExpandDecoration
import com.cytelix.piaoquanvideoplus.adapter.UserMainPageAdapter
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.base.BaseFragment
import com.cytelix.piaoquanvideoplus.bean.GroupBean
import com.cytelix.piaoquanvideoplus.bean.UserMainEmptyEntity
import com.cytelix.piaoquanvideoplus.bean.UserMainHeaderBean
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.UserMainPageVideoSortEvent
import com.cytelix.piaoquanvideoplus.util.loadMoreEndAuto
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.view.CustomLoadMoreView
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe


class UserMainPageVideoListFragment() : BaseFragment(), OnLoadMoreListener {

    /**
     * Next page to request in hot sort: reset to 1 on refresh and raised after each handled page,
     * so it holds 2 right after a refresh.
     */
    private var pageNum = 1
    private val pageSize = 10
    private lateinit var adapter: UserMainPageAdapter
    private lateinit var userMainHeaderBean: UserMainHeaderBean
    private lateinit var videoGroupBean: GroupBean
    private lateinit var recyclerView: RecyclerView
    /**
     * One shared placeholder instance, so the contains and remove calls in handleRequestedData
     * match it and at most one empty row is ever added.
     */
    private var emptyEntityItem = UserMainEmptyEntity()
    /**
     * A value of 1 selects hot sort paged by pageNum; any other value uses timestamp paging.
     */
    private var sortType = 1


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        EventBus.getDefault().register(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return com.cytelix.piaoquanvideoplus.R.layout.layout_recycler_view
    }

    override fun pageInit() {
        super.pageInit()
        recyclerView = mRootView!!.findViewById(R.id.recycler_view)
        videoGroupBean = arguments?.getParcelable("videoGroupBean") ?: GroupBean()
        userMainHeaderBean = arguments?.getParcelable("userMainHeaderBean") ?: UserMainHeaderBean()
        adapter = UserMainPageAdapter(ArrayList())
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recyclerView.layoutManager = staggeredGridLayoutManager
        recyclerView.addItemDecoration(StaggeredGridBorderExpandDecoration(CommonUtil.dip2px(activity, 4.5f), 1))
        recyclerView.adapter = adapter
        adapter.loadMoreModule.setOnLoadMoreListener(this)
        // Load-more stays off until a refresh returns at least one video, so an empty first result
        // never triggers onLoadMore.
        adapter.loadMoreModule.isEnableLoadMore = false
        adapter.setEmptyView(com.cytelix.piaoquanvideoplus.R.layout.layout_list_empty_loading)
        // Only rows of type 2018 react to clicks; other rows, such as the empty placeholder, do
        // nothing.
        adapter.setOnItemClickListener { ad, view, i ->
            when (adapter.getItemViewType(i)) {
                //2018：视频条目类型
                2018 -> {
                    val bean = adapter.getItem(i) as VideoBean
                    val list = ArrayList<VideoBean>()
                    //跳转到视频详情页的时候，列表数据需要进行筛选，只需要视频就行了
                    //这里同步用户的关注状态至列表项
                    //如果不是节目列表页，默认设置成为用户没有关注的状态
                    val userFollowed = if (activity is UserMainPageActivity) (activity as UserMainPageActivity).getUserMainHeadBean()?.isFollowed
                            ?: false else false
                    // Only type-2018 items are cast to VideoBean and collected, and each one's
                    // user gets the host activity's follow flag. This changes the beans the
                    // adapter itself holds.
                    adapter.data.forEach { videoBean ->
                        if (videoBean.itemType == 2018) {
                            val videoBean1 = videoBean as VideoBean
                            val user = videoBean1.user
                            user?.followed = userFollowed
                            list.add(videoBean1)
                        }
                    }
                    // Passes the current pageNum and sortType, together with the group id and uid,
                    // along with the filtered video list and the clicked bean.
                    VideoDetailActivity.launchVideoDetailFromUserVideos(activity, list, bean, pageNum, sortType, videoGroupBean.id, userMainHeaderBean.uid, false)
                }
            }
        }

        adapter.loadMoreModule.loadMoreView = CustomLoadMoreView()
    }

    @Subscribe
    fun onFollowEvent() {
    }

    @Subscribe
    fun onUserMainPageVideoSortEvent(userMainPageVideoSortEvent: UserMainPageVideoSortEvent) {
        // Scrolls back to the top before the list is reloaded in the new order.
        recyclerView.smoothScrollToPosition(0)
        resortVideo(userMainPageVideoSortEvent.sortType)
    }

    private fun resortVideo(sortType: Int) {
        this.sortType = sortType
        mRxManager.reset()
        // Load-more is turned off during the refresh so onLoadMore cannot append to the list that
        // is being replaced.
        adapter.loadMoreModule.isEnableLoadMore = false
        requestData(true)
    }

    override fun lazyLoadData() {
        super.lazyLoadData()
        requestData(true)
    }

    override fun onLoadMore() {
        requestData()
    }

    fun requestData(refreshRequest: Boolean = false) {
        // A uid of -110 skips the network. handleRequestedData gets an empty list, which shows the
        // placeholder, and the loading view is hidden here because no subscriber runs
        // requestComplete.
        if (userMainHeaderBean.uid == -110) {
            //该 uid 不请求网络，直接展示空列表
            handleRequestedData(refreshRequest, ArrayList())
            val rlPageLoading = requireView().findViewById<RelativeLayout>(com.cytelix.piaoquanvideoplus.R.id.page_loading)
            rlPageLoading.visibility = View.GONE
            return
        }
        val obs = object : BaseResponseSubscriber<List<VideoBean>>() {
            override fun responseOnNext(t: List<VideoBean>?) {
                // Keeps only videos whose isAuditAndTranscodeAvailable is true. A null response
                // becomes an empty list, which shows the placeholder on refresh and ends paging on
                // load-more.
                val finalList = t?.filter {
                    it.isAuditAndTranscodeAvailable
                }
                handleRequestedData(refreshRequest, finalList ?: ArrayList())
            }

            override fun responseOnError(message: String?) {
                super.responseOnError(message)
                (activity as UserMainPageActivity).setPageRefreshStatus(false)
                ToastUtil.showToast(message + "")
                // Marks the load-more attempt as failed, so the footer shows its failed state and
                // does not end paging.
                adapter.loadMoreModule.loadMoreFail()
            }

            override fun requestComplete() {
                super.requestComplete()
                // Hides the page loading view once the request finishes.
                val rlPageLoading = requireView().findViewById<RelativeLayout>(com.cytelix.piaoquanvideoplus.R.id.page_loading)
                rlPageLoading.visibility = View.GONE
            }
        }
        // Hot sort pages by number, and a refresh restarts it at page 1 before the call.
        if (sortType == 1) {
            if (refreshRequest) {
                pageNum = 1
            }
            mRxManager.add(UserService.getInstance().loadHotVideosByCollectionId(videoGroupBean.id, userMainHeaderBean.uid, pageNum, pageSize).subscribe(obs))
        } else {
            // Latest sort pages by a cursor: 0 on refresh, otherwise the lastTimestamp of the last
            // type-2018 item in the adapter.
            val lastTimestamp = if (refreshRequest) {
                0L
            } else {
                val lastVideo = adapter.data.last { multiItemEntity -> multiItemEntity.itemType == 2018 }
                (lastVideo as VideoBean).lastTimestamp
            }
            mRxManager.add(UserService.getInstance().loadLatelyVideosByCollectionId(videoGroupBean.id, this.userMainHeaderBean.uid, lastTimestamp, pageSize).subscribe(obs))
        }
    }

    private fun handleRequestedData(refreshRequest: Boolean, t: List<VideoBean>) {
        if (refreshRequest) {
            // A refresh keeps the non-video rows and replaces every video. For example, data
            // [placeholder] with 3 new videos becomes those 3 videos, while an empty list with no
            // videos becomes [placeholder].
            val otherList = adapter.data.filter { videoBean -> videoBean.itemType != 2018 }.toMutableList()
            if (t.isNotEmpty()) {
                if (otherList.contains(emptyEntityItem)) {
                    otherList.remove(emptyEntityItem)
                }
                otherList.addAll(t)
            } else if (!otherList.contains(emptyEntityItem)) {
                otherList.add(emptyEntityItem)
            }
            adapter.setNewData(otherList)
            // Paging is enabled only when the refresh brought videos.
            adapter.loadMoreModule.isEnableLoadMore = t.isNotEmpty()
            pageNum++
            (activity as UserMainPageActivity).setPageRefreshStatus(false)
            (activity as UserMainPageActivity).hidePageLoading()
        } else {
            // When appending, a non-empty page completes the load-more and advances pageNum, and
            // an empty page calls loadMoreEndAuto.
            if (Utils.listNotEmpty(t)) {
                adapter.addData(t)
                adapter.loadMoreModule.loadMoreComplete()
                pageNum++
            } else {
                adapter.loadMoreEndAuto()
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onCreateView.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Stores the beans under the keys that pageInit reads back. A null videoGroupBean makes
         * pageInit fall back to a new GroupBean.
         */
        fun newInstance(userMainHeaderBean: UserMainHeaderBean, videoGroupBean: GroupBean?, titleBackgroundIsWhite: Boolean): UserMainPageVideoListFragment {
            val fragment = UserMainPageVideoListFragment()
            val bundle = Bundle()
            bundle.putParcelable("userMainHeaderBean", userMainHeaderBean)
            bundle.putParcelable("videoGroupBean", videoGroupBean)
            bundle.putBoolean("titleBackgroundIsWhite", titleBackgroundIsWhite)
            fragment.arguments = bundle
            return fragment
        }
    }

}
