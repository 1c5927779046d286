/*
 * Shows the videos from topics the logged-in user has joined, loading them from
 * CommunityService.mySubscribedList ten at a time into a CommunityVideoListView. A
 * SkeletonLoadingView serves as the list's empty view and shows the loading, empty, fail and
 * logged-out states. onViewCreated builds the skeleton and registers for EventBus login and logout
 * events, which onDestroyView unregisters. lazyLoadData starts the first refresh. mPageNum is
 * shared across requestData calls: a refresh resets it to 1, and each successful response advances
 * it.
 */
package com.cytelix.piaoquanvideoplus.community.fragment.topic

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.CommunityService
import com.cytelix.piaoquanvideoplus.base.BaseFragment
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.LoginEvent
import com.cytelix.piaoquanvideoplus.common.LogoutEvent
import com.cytelix.piaoquanvideoplus.common.communityTopicSubscribeChanged
import com.cytelix.piaoquanvideoplus.community.activity.CommunityMainActivity
import com.cytelix.piaoquanvideoplus.community.fragment.CommunityTopicFragment
import com.cytelix.piaoquanvideoplus.community.fragment.TabReClickListener
import com.cytelix.piaoquanvideoplus.community.widget.CommunityVideoListView
import com.cytelix.piaoquanvideoplus.community.widget.loading.SkeletonBuilder
import com.cytelix.piaoquanvideoplus.community.widget.loading.SkeletonLoadingView
import com.cytelix.piaoquanvideoplus.util.currentUser

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CommunityTopicSubscribeFragment : BaseFragment(),
    CommunityVideoListView.CommunityVideoListListener, TabReClickListener {
    /**
     * Built in onViewCreated and set as the list's empty view. requestData and the event handlers
     * switch its status through safe calls, so they do nothing to it before it exists.
     */
    private var mSkeletonLoadingView: SkeletonLoadingView? = null
    /**
     * The next page to fetch. It is 1 after a refresh and rises only when a response succeeds, so
     * a failed page is asked for again. For example, after a refresh and two successful loads it
     * is 3.
     */
    private var mPageNum: Int = 1

    override fun getLayoutId(): Int {
        return R.layout.community_fragment_topic_subscribed
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Events arrive only between here and onDestroyView. The handlers rely on that because
        // they call requireView(), which throws when no view exists.
        EventBus.getDefault().register(this)
        mSkeletonLoadingView = SkeletonBuilder(context)
            .setSkeletonLayoutId(R.layout.layout_skeleton_video)
            .setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
            .setEmptyIcon(R.mipmap.pic_video)
            .setErrorClickListener(View.OnClickListener {
                // Retrying from the error state starts over from page 1 rather than the failed
                // page.
                requestData(true)
            })
            .setEmptyText("你还没有加入话题")
            .setEmptyNavigationText("去看看热门话题")
            .setEmptyNavigationClickListener(View.OnClickListener {
                (activity as? CommunityMainActivity)?.topicFragment?.goHotTopic()
            })
            .build()
        // The skeleton was assigned just above, so the non-null assertion holds here.
        view.findViewById<CommunityVideoListView>(R.id.follow_video_list).setEmptyView(mSkeletonLoadingView!!)
        view.findViewById<CommunityVideoListView>(R.id.follow_video_list)
            .setCommunityVideoListListener(2, this)

    }


    /**
     * The first load waits for lazyLoadData instead of running in onViewCreated, and it always
     * starts as a refresh.
     */
    override fun lazyLoadData() {
        super.lazyLoadData()
        requestData(true)
    }

    /**
     * The shared flag communityTopicSubscribeChanged is cleared before the refresh, so each change
     * triggers only one reload. Without a change, playback simply resumes.
     */
    fun resumePlay() {
        if (communityTopicSubscribeChanged) {
            communityTopicSubscribeChanged = false
            // 要刷新
            requireView().findViewById<CommunityVideoListView>(R.id.follow_video_list).onTabReClick()
        } else {
            requireView().findViewById<CommunityVideoListView>(R.id.follow_video_list).doResume()
        }
    }

    override fun isShow(): Boolean {
        return isPageShow()
    }

    /**
     * Every link is a safe cast, so any missing piece gives false. It checks the type of the topic
     * fragment's current child, not whether that child is this instance.
     */
    private fun isPageShow(): Boolean {
        val mainActivity = activity as? CommunityMainActivity
        val topFragment = mainActivity?.currentFragment as? CommunityTopicFragment
        return topFragment?.getCurrentFragment() is CommunityTopicSubscribeFragment
    }

    override fun requestData(refresh: Boolean) {
        // Without a user, no request is sent. The list gets an error and the skeleton shows the
        // logged-out state.
        if (currentUser == null) {
            mSkeletonLoadingView?.status = SkeletonLoadingView.Status.UnLogin
            requireView().findViewById<CommunityVideoListView>(R.id.follow_video_list).setRequestError("未登录", refresh)
            return
        }
        if (refresh) {
            mPageNum = 1
            mSkeletonLoadingView?.status = SkeletonLoadingView.Status.Loading
            mRxManager.reset()
        }
        val subscription = CommunityService
            .getInstance()
            .mySubscribedList(mPageNum, 10)
            .subscribe(object : BaseResponseSubscriber<List<VideoBean>>(true) {
                override fun responseOnNext(t: List<VideoBean>) {
                    t.forEach { it.belongPageSource = "joinedTopicPage" }
                    // Only a refresh response tells the host activity and its topic fragment to
                    // set their counts to 0. Later pages leave them alone.
                    if (refresh) {
                        (activity as? CommunityMainActivity)?.let {
                            it.setTabCount(2, 0)
                            it.topicFragment?.setSubscribeUpdateNumber(0)
                        }
                    }
                    val data = t.toMutableList()
                    // Only an empty first page shows the Empty state. An empty later page keeps
                    // the current list and status.
                    if (data.isEmpty() && refresh) {
                        mSkeletonLoadingView?.status = SkeletonLoadingView.Status.Empty
                    }
                    requireView().findViewById<CommunityVideoListView>(R.id.follow_video_list).setRequestData(data, refresh)
                    // The page advances even when the response was empty.
                    mPageNum++
                }

                override fun responseOnError(message: String) {
                    super.responseOnError(message)
                    // Unlike TopicDetailVideoListFragment, a failure always sets Fail, whether or
                    // not it was a refresh and whether or not the list already holds data.
                    requireView().findViewById<CommunityVideoListView>(R.id.follow_video_list).setRequestError(message, refresh)
                    mSkeletonLoadingView?.status = SkeletonLoadingView.Status.Fail
                }
            })
        // The subscription is kept in mRxManager, which a later refresh resets before sending a
        // new request.
        mRxManager.add(subscription)
    }

    @Subscribe
    fun onLoginEvent(loginEvent: LoginEvent) {
        requestData(true)
    }

    @Subscribe
    fun onLogoutEvent(logoutEvent: LogoutEvent) {
        // Logout clears the shown list without any request and shows the logged-out state. A later
        // LoginEvent reloads from page 1.
        mSkeletonLoadingView?.status = SkeletonLoadingView.Status.UnLogin
        requireView().findViewById<CommunityVideoListView>(R.id.follow_video_list).removeCurrentListData()
    }

    /**
     * Re-clicking the tab hands control to the list view; resumePlay uses the same call when the
     * subscriptions have changed.
     */
    override fun onTabReClick() {
        requireView().findViewById<CommunityVideoListView>(R.id.follow_video_list).onTabReClick()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

}
