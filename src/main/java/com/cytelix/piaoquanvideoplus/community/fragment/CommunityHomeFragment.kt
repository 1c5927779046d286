/*
 * Hosts a two-page ViewPager, with follow at index 0 and recommend at index 1, under a tab strip.
 * It also keeps video playback in step with page switches. Each switch pauses every player, and
 * resumePlay then restarts only what the newly selected page needs. The fragment registers on the
 * EventBus in onViewCreated and unregisters in onDestroyView. Inside that window, a logout event
 * sends the pager to the recommend page and clears the tab badges. Callers outside push badge
 * counts and tab re-clicks in through the public methods.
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
import com.cytelix.piaoquanvideoplus.community.fragment.home.CommunityHomeFollowFragment
import com.cytelix.piaoquanvideoplus.community.fragment.home.CommunityHomeRecommendFragment
import com.cytelix.piaoquanvideoplus.community.widget.CommunityPageTabView
import com.cytelix.piaoquanvideoplus.player.manager.CustomManager
import com.cytelix.piaoquanvideoplus.util.doAfterLogin
import com.cytelix.piaoquanvideoplus.util.isLogin
import com.cytelix.piaoquanvideoplus.util.adapter.BetterFragmentStatePagerAdapter
import com.cytelix.piaoquanvideoplus.view.OnPageChangeListenerAdapter
import com.shuyu.gsyvideoplayer.GSYVideoManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 社区首页：关注与推荐两个标签页
 */
class CommunityHomeFragment : BaseFragment(), TabReClickListener {

    /**
     * These indices must match HomeFragmentAdapter.createFragment, which returns the follow page
     * at position 0 and the recommend page for any other position.
     */
    private val TAB_RECOMMEND: Int = 1
    private var TAB_FOLLOW: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_community_home
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        view.findViewById<ViewPager>(R.id.view_pager).adapter = HomeFragmentAdapter(childFragmentManager)
        // Tab ids are the pager positions, so setTabNumber(TAB_FOLLOW, ...) later addresses the
        // follow tab's badge.
        view.findViewById<CommunityPageTabView>(R.id.community_home_tab).setTab(mutableListOf(
                CommunityPageTabView.Tab("关注", TAB_FOLLOW, false, true, 0),
                CommunityPageTabView.Tab("推荐", TAB_RECOMMEND, true)
        ), view.findViewById(R.id.view_pager))
        view.findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : OnPageChangeListenerAdapter() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Everything is paused first so the page being left stops. resumePlay then
                // restarts only the selected page.
                GSYVideoManager.onPause()
                CustomManager.onPauseAll()
                resumePlay()
                // Choosing the follow page while logged out starts the login flow, whose callback
                // does nothing. The pager stays on the follow page either way.
                if (position == TAB_FOLLOW && !isLogin()) {
                    activity?.doAfterLogin {
                        // 登录后无需额外处理
                    }
                }
            }
        })
    }

    /**
     * When hasViewCreated() is false, the count is dropped rather than kept for later.
     */
    fun setFollowUpdateNumber(count: Int) {
        if (hasViewCreated()) {
            view?.findViewById<CommunityPageTabView>(R.id.community_home_tab)?.setTabNumber(TAB_FOLLOW, count)
        }
    }

    /**
     * This is called only while registered, between onViewCreated and onDestroyView. The view?
     * calls still give nothing if the view is gone.
     */
    @Subscribe
    fun onLogoutEvent(logoutEvent: LogoutEvent) {
        goRecommendTab()
        view?.findViewById<CommunityPageTabView>(R.id.community_home_tab)?.clearNumber()
    }

    /**
     * Returns the page fragment at the current pager index. It gives null when the view or the
     * HomeFragmentAdapter is missing.
     */
    fun getCurrentFragment(): Fragment? {
        val adapter = if (view?.findViewById<ViewPager>(R.id.view_pager)?.adapter is HomeFragmentAdapter) {
            view?.findViewById<ViewPager>(R.id.view_pager)?.adapter as? HomeFragmentAdapter
        } else {
            null
        }
        val current = view?.findViewById<ViewPager>(R.id.view_pager)?.currentItem ?: 0
        return adapter?.getRegisteredFragment(current)
    }

    fun goRecommendTab() {
        view?.findViewById<ViewPager>(R.id.view_pager)?.setCurrentItem(TAB_RECOMMEND, true)
    }

    fun resumePlay() {
        // On the follow page, the registered follow fragment resumes its own playback. If the
        // hosting CommunityMainActivity reports getTabCount(1) above zero, its re-click handling
        // also runs.
        if (view?.findViewById<ViewPager>(R.id.view_pager)?.currentItem == TAB_FOLLOW) {
            val adapter = view?.findViewById<ViewPager>(R.id.view_pager)?.adapter
            if (adapter is HomeFragmentAdapter) {
                val fragment = adapter.getRegisteredFragment(TAB_FOLLOW) as? CommunityHomeFollowFragment
                if (fragment != null) {
                    fragment.resumePlay()
                    val activity = this.activity
                    if (activity is CommunityMainActivity) {
                        if (activity.getTabCount(1) > 0) {
                            fragment.onTabReClick()
                        }
                    }
                }
            }
        } else if (view?.findViewById<ViewPager>(R.id.view_pager)?.currentItem == TAB_RECOMMEND) {
            // The recommend page resumes through CustomManager, matching onPauseAll in the page
            // listener.
            CustomManager.onResumeAll()
        }
    }

    /**
     * Forwarded only to a current page that implements TabReClickListener. Other pages ignore the
     * re-click.
     */
    override fun onTabReClick() {
        if (hasViewCreated()) {
            val fragment = getCurrentFragment()
            (fragment as? TabReClickListener)?.onTabReClick()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated. Without it, the next onViewCreated would
        // register the same subscriber twice, which EventBus rejects with an exception.
        EventBus.getDefault().unregister(this)
    }

    class HomeFragmentAdapter(fm: FragmentManager?) : BetterFragmentStatePagerAdapter(fm) {

        /**
         * Fixed at two pages, which TAB_FOLLOW and TAB_RECOMMEND index.
         */
        override fun pageCount(): Int = 2

        override fun createFragment(position: Int): Fragment = when (position) {
            0 -> {
                CommunityHomeFollowFragment()
            }
            else -> {
                CommunityHomeRecommendFragment()
            }
        }
    }
}
