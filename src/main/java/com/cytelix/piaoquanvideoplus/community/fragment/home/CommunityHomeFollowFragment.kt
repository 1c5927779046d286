/*
 * Shows the logged-in user's follow feed as a paged video list, with a skeleton view that switches
 * between loading, empty, failed and logged-out states. Data loads lazily on first show, again on
 * login, and when the error view is clicked. Each page asks CommunityService for ten items and
 * passes them to CommunityVideoListView. This fragment implements the list's listener interface
 * through requestData and isShow. Refresh and load-more share mPageNum and mRxManager, so a
 * refresh resets both first, and EventBus registration in onViewCreated is paired with
 * unregistration in onDestroyView.
 */
package com.cytelix.piaoquanvideoplus.community.fragment.home

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.CommunityService
import com.cytelix.piaoquanvideoplus.base.BaseFragment
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.communityFollowChanged
import com.cytelix.piaoquanvideoplus.common.LoginEvent
import com.cytelix.piaoquanvideoplus.common.LogoutEvent
import com.cytelix.piaoquanvideoplus.community.activity.CommunityMainActivity
import com.cytelix.piaoquanvideoplus.community.fragment.CommunityHomeFragment
import com.cytelix.piaoquanvideoplus.community.fragment.TabReClickListener
import com.cytelix.piaoquanvideoplus.community.widget.CommunityVideoListView
import com.cytelix.piaoquanvideoplus.community.widget.loading.SkeletonBuilder
import com.cytelix.piaoquanvideoplus.community.widget.loading.SkeletonLoadingView
import com.cytelix.piaoquanvideoplus.util.currentUser
import com.shuyu.gsyvideoplayer.GSYVideoManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CommunityHomeFollowFragment : BaseFragment(), CommunityVideoListView.CommunityVideoListListener,
    TabReClickListener {

    override fun getLayoutId(): Int {
        return R.layout.community_fragment_home_follow
    }

    /**
     * Built in onViewCreated and installed as the list's empty view; setting its status picks the
     * state shown. Null until then, hence the safe calls.
     */
    private var mSkeletonLoadingView: SkeletonLoadingView? = null

    /**
     * Next page to request: starts at 1, goes back to 1 on refresh, and grows only after a
     * successful response, so a failed page is asked for again with the same number.
     */
    private var mPageNum: Int = 1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The event handlers call requireView, so receiving events is limited to the span between
        // view creation and onDestroyView.
        EventBus.getDefault().register(this)

        mSkeletonLoadingView = SkeletonBuilder(context)
            .setSkeletonLayoutId(R.layout.layout_skeleton_video)
            .setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
            .setEmptyIcon(R.mipmap.ic_message_empty_fans)
            .setErrorClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    requestData(true)
                }

            })
            .setEmptyText("你还没有关注任何人")
            .setEmptyNavigationText("去推荐看看")
            .setEmptyNavigationClickListener (object : View.OnClickListener {
                override fun onClick(v: View) {
                    (activity as? CommunityMainActivity)?.homeFragment?.goRecommendTab()
                }

            })
            .build()
        requireView().findViewById<CommunityVideoListView>(R.id.follow_video_list).setEmptyView(mSkeletonLoadingView!!)
        // Hooks this fragment up as the list's listener, so the list can query isShow and call
        // requestData.
        requireView().findViewById<CommunityVideoListView>(R.id.follow_video_list).setCommunityVideoListListener(1,this)
    }

    override fun lazyLoadData() {
        super.lazyLoadData()
        requestData(true)
    }

    fun resumePlay() {
        // The shared flag is consumed once: a follow change triggers a full reload through
        // onTabReClick, otherwise playback simply resumes.
        if (communityFollowChanged) {
            communityFollowChanged = false
            requireView().findViewById<CommunityVideoListView>(R.id.follow_video_list).onTabReClick()
        }else {
            requireView().findViewById<CommunityVideoListView>(R.id.follow_video_list).doResume()
        }
    }

    private fun isPageShow(): Boolean {
        // True only when the activity's current fragment is the home fragment and its selected
        // child is this fragment; any failed cast gives null and so false.
        return (activity as? CommunityMainActivity)?.currentFragment?.let { it as? CommunityHomeFragment }?.getCurrentFragment() is CommunityHomeFollowFragment
    }

    @Subscribe
    fun onLoginEvent(loginEvent: LoginEvent) {
        requestData(true)
    }

    @Subscribe
    fun onLogoutEvent(logoutEvent: LogoutEvent) {
        // Logout shows the logged-out state and clears the list without a request; requestData
        // would stop at its currentUser check anyway.
        mSkeletonLoadingView?.status = SkeletonLoadingView.Status.UnLogin
        requireView().findViewById<CommunityVideoListView>(R.id.follow_video_list).removeCurrentListData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun isShow(): Boolean {
        return isPageShow()
    }

    override fun requestData(refresh: Boolean) {
        // With no user no request is made; the error still goes to the list with the refresh flag
        // so its refresh or load-more state can end.
        if (currentUser == null) {
            mSkeletonLoadingView?.status = SkeletonLoadingView.Status.UnLogin
            requireView().findViewById<CommunityVideoListView>(R.id.follow_video_list).setRequestError("未登录", refresh)
            return
        }
        if (refresh) {
            mPageNum = 1
            mSkeletonLoadingView?.status = SkeletonLoadingView.Status.Loading
            // Refresh restarts paging at page 1 and resets mRxManager before the first-page
            // request is added to it.
            mRxManager.reset()
        }
        mRxManager.add(CommunityService.getInstance().followList(mPageNum, 10)
            .subscribe(object : BaseResponseSubscriber<List<VideoBean>>(true){
                override fun responseOnNext(t: List<VideoBean>) {
                    for (item in t) {
                        // Each item is tagged with its source page before the list receives it.
                        item.belongPageSource = "followPage"
                    }
                    val data = t.toMutableList()
                    // On refresh, the follow tab badge counts are cleared and all players are
                    // released so old items stop playing. An empty first page switches the
                    // skeleton to Empty.
                    if (refresh) {
                        (activity as? CommunityMainActivity)?.let {
                            it.setTabCount(1, 0)
                            it.homeFragment?.setFollowUpdateNumber(0)
                        }
                        GSYVideoManager.releaseAllVideos()
                        if (data.isEmpty()) {
                            mSkeletonLoadingView?.status = SkeletonLoadingView.Status.Empty
                        }
                    }

                    requireView().findViewById<CommunityVideoListView>(R.id.follow_video_list).setRequestData(data,
                        refresh)

                    // Example: a refresh requests page 1, and success sets mPageNum to 2, so the
                    // next load-more requests page 2.
                    mPageNum+=1
                }

                override fun responseOnError(message: String?) {
                    super.responseOnError(message)
                    // mPageNum is left unchanged, and the Fail state's click handler retries with
                    // a refresh.
                    requireView().findViewById<CommunityVideoListView>(R.id.follow_video_list).setRequestError(message, refresh)
                    mSkeletonLoadingView?.status = SkeletonLoadingView.Status.Fail
                }

            }))
    }

    override fun onTabReClick() {
        requireView().findViewById<CommunityVideoListView>(R.id.follow_video_list).onTabReClick()
    }

}
