/*
 * Hosts a two-page ViewPager of community topics, with the subscribed page at index 0 and the hot
 * page at index 1, and binds a CommunityPageTabView to that pager. onViewCreated registers with
 * EventBus and installs the adapter, the tabs and a page listener, and onDestroyView unregisters,
 * so the two must stay paired. Each page switch pauses GSY playback, then resumePlay restarts
 * playback only if the subscribed page is current. A logout event moves the pager to the hot page,
 * and tab re-clicks go to whichever child page is showing.
 */
package com.cytelix.piaoquanvideoplus.community.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.base.BaseFragment
import com.cytelix.piaoquanvideoplus.common.LogoutEvent
import com.cytelix.piaoquanvideoplus.community.activity.CommunityMainActivity
import com.cytelix.piaoquanvideoplus.community.fragment.topic.CommunityTopicHotFragment
import com.cytelix.piaoquanvideoplus.community.fragment.topic.CommunityTopicSubscribeFragment
import com.cytelix.piaoquanvideoplus.community.widget.CommunityPageTabView
import com.cytelix.piaoquanvideoplus.util.adapter.BetterFragmentStatePagerAdapter
import com.cytelix.piaoquanvideoplus.util.doAfterLogin
import com.cytelix.piaoquanvideoplus.util.isLogin
import com.cytelix.piaoquanvideoplus.view.OnPageChangeListenerAdapter
import com.shuyu.gsyvideoplayer.GSYVideoManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CommunityTopicFragment : BaseFragment(), TabReClickListener {

    /**
     * Tab ids double as pager positions: the adapter and goHotTopic use them directly as indexes,
     * so 0 is always the subscribed page and 1 the hot page.
     */
    companion object {
        const val TAB_TOPIC_SUBSCRIBE = 0
        const val TAB_TOPIC_HOT = 1
    }

    override fun getLayoutId() = R.layout.fragment_community_topic

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Balanced by unregister in onDestroyView; registering the same instance twice makes
        // EventBus throw.
        EventBus.getDefault().register(this)

        requireView().findViewById<ViewPager>(R.id.topic_view_pager).apply {
            adapter = TopicFragmentAdapter(childFragmentManager)
        }
        // The subscribed tab's badge count comes from the host activity's getTabCount(2), and
        // falls back to 0 when the host is not a CommunityMainActivity.
        val tabCount = (activity as? CommunityMainActivity)?.getTabCount(2) ?: 0
        requireView().findViewById<CommunityPageTabView>(R.id.topic_tab_view).apply {
            val tabList =
                mutableListOf(CommunityPageTabView.Tab("我加入的", TAB_TOPIC_SUBSCRIBE, selected = true, tabCount = tabCount),
                        CommunityPageTabView.Tab("热门话题", TAB_TOPIC_HOT)
                )
            setTab(tabList, requireView().findViewById<ViewPager>(R.id.topic_view_pager))
        }
        requireView().findViewById<ViewPager>(R.id.topic_view_pager).addOnPageChangeListener(object: OnPageChangeListenerAdapter() {

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                //切换页面时暂停播放
                GSYVideoManager.onPause()
                // Pausing first and then calling resumePlay means only the subscribed page
                // restarts; on the hot page resumePlay does nothing, so playback stays paused.
                resumePlay()
                // Selecting the subscribed page while logged out hands off to the activity's login
                // flow.
                if (position == TAB_TOPIC_SUBSCRIBE && !isLogin()) {
                    activity?.doAfterLogin {

                    }
                }
            }
        })
    }

    /**
     * Registration spans only onViewCreated to onDestroyView, so goHotTopic has a view whenever
     * this runs.
     */
    @Subscribe
    fun onLogoutEvent(logoutEvent: LogoutEvent) {
        goHotTopic()
    }

    /**
     * Does nothing before the view exists or when the hot page is current; a null registered
     * fragment or a non-subscribe fragment also skips the rest.
     */
    fun resumePlay() {
        if (hasViewCreated()) {
            if (requireView().findViewById<ViewPager>(R.id.topic_view_pager).currentItem == TAB_TOPIC_SUBSCRIBE) {
                (requireView().findViewById<ViewPager>(R.id.topic_view_pager).adapter as? TopicFragmentAdapter)?.getRegisteredFragment(0)?.let {
                    (it as? CommunityTopicSubscribeFragment)?.let {
                        it.resumePlay()
                        // Elvis binds tighter than comparison, so this reads (count ?: 0) > 0, and
                        // a missing activity counts as 0; a positive count also triggers the
                        // page's re-click handling.
                        if ((activity as? CommunityMainActivity)?.getTabCount(2) ?: 0 > 0) {
                            it.onTabReClick()
                        }
                    }
                }
            }
        }
    }

    /**
     * Position 0 builds the subscribed page and every other position builds the hot page;
     * pageCount limits the pager to two pages.
     */
    class TopicFragmentAdapter(fm: FragmentManager?) : BetterFragmentStatePagerAdapter(fm) {
        override fun createFragment(position: Int): Fragment {
            return if (position == TAB_TOPIC_SUBSCRIBE) CommunityTopicSubscribeFragment() else CommunityTopicHotFragment()
        }

        override fun pageCount() = 2
    }

    /**
     * Returns the fragment the adapter registered for the current position, which can be null;
     * requireView throws if the view is gone.
     */
    fun getCurrentFragment(): Fragment? {

        return (requireView().findViewById<ViewPager>(R.id.topic_view_pager).adapter
            as? TopicFragmentAdapter)?.getRegisteredFragment(
            requireView().findViewById<ViewPager>(R.id.topic_view_pager).currentItem)
    }

    /**
     * Calls made before the view exists are dropped, not queued.
     */
    fun setSubscribeUpdateNumber(number : Int) {
        if (hasViewCreated()) {
            requireView().findViewById<CommunityPageTabView>(R.id.topic_tab_view).setTabNumber(TAB_TOPIC_SUBSCRIBE, number)
        }
    }

    /**
     * Animated jump to the hot page; needs the view to exist.
     */
    fun goHotTopic() {
        requireView().findViewById<ViewPager>(R.id.topic_view_pager).setCurrentItem(TAB_TOPIC_HOT, true)
    }

    /**
     * Forwards only when the view exists and the current child page implements TabReClickListener.
     */
    override fun onTabReClick() {
        if (hasViewCreated()) {
            (getCurrentFragment() as? TabReClickListener)?.onTabReClick()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
}
