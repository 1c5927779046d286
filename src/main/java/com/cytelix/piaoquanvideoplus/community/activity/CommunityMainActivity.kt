/*
 * Hosts the four community tabs as fragments that are created on first click and then hidden and
 * shown, never removed, so each keeps its state. CommunityTabBar calls back into onTabClick and
 * onTabClickRepeat. onTabClick pauses GSYVideoManager before every switch and resumes playback
 * only on the home and topic tabs. Each onResume refreshes the badges of the home, topic and
 * message tabs, but only for a signed-in user.
 */
package com.cytelix.piaoquanvideoplus.community.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.api.CommunityService
import com.cytelix.piaoquanvideoplus.api.MessageService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.bean.message.UnReadInfo
import com.cytelix.piaoquanvideoplus.community.Constants
import com.cytelix.piaoquanvideoplus.community.bean.CommunityUpdateInfo
import com.cytelix.piaoquanvideoplus.community.fragment.CommunityHomeFragment
import com.cytelix.piaoquanvideoplus.community.fragment.CommunityMessageFragment
import com.cytelix.piaoquanvideoplus.community.fragment.CommunityMineFragment
import com.cytelix.piaoquanvideoplus.community.fragment.CommunityTopicFragment
import com.cytelix.piaoquanvideoplus.community.fragment.TabReClickListener
import com.cytelix.piaoquanvideoplus.community.widget.CommunityTabBar
import com.cytelix.piaoquanvideoplus.util.isLogin
import com.shuyu.gsyvideoplayer.GSYVideoManager

/**
 * 社区版主页：底部 CommunityTabBar 切换首页、话题、消息、我的；intent 的 backTab 指定打开的 tab。
 */
class CommunityMainActivity : BaseActivity(), CommunityTabBar.CommunityTabBarListener {

    /**
     * Readable from outside but set only here, lazily, the first time its tab is clicked.
     */
    var homeFragment: CommunityHomeFragment? = null
        private set
    var topicFragment: CommunityTopicFragment? = null
        private set
    private var messageFragment: CommunityMessageFragment? = null
    private var mineFragment: CommunityMineFragment? = null

    /** 当前显示的 tab 页 */
    var currentFragment: Fragment? = null
        private set

    private lateinit var mTabBar: CommunityTabBar

    override fun getLayoutId() = R.layout.activity_community_main

    override fun isStatusBarLightMode() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTabBar = findViewById(R.id.community_tab_bar)
        mTabBar.setCommunityTabBarListener(this)
        // tab 状态保存在 CommunityTabBar 的伴生对象中，新页面从首页开始
        mTabBar.clearAll()
        // Without a backTab extra, the home tab opens.
        mTabBar.selectTab(intent.getIntExtra("backTab", CommunityTabBar.COMMUNITY_TAB_HOME))
        // 首次启动：登录用户先填性别年龄，推荐话题弹窗只弹一次
        if (isLogin() && !Constants.hasSavePersonalizedInfo(this)) {
            startActivity(Intent(this, GenderAndAgeActivity::class.java))
        }
        if (Constants.needShowRecommendTopicWindow(this)) {
            Constants.showRecommendTopicWindow(this)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only a positive backTab switches tabs; a missing extra reads as 0 and keeps the current
        // tab.
        intent?.getIntExtra("backTab", 0)?.takeIf { it > 0 }?.let { mTabBar.selectTab(it) }
    }

    override fun onResume() {
        super.onResume()
        requestUpdateNumbers()
    }

    fun getTabCount(tabIndex: Int): Int = mTabBar.getTabCount(tabIndex)

    fun setTabCount(tabIndex: Int, count: Int) {
        mTabBar.setTabCount(tabIndex, count)
    }

    override fun onTabClick(tabIndex: Int) {
        // 切换页面时暂停播放
        GSYVideoManager.onPause()
        // Each fragment is created once and kept in its field, and any unknown index falls back to
        // home.
        val fragment: Fragment = when (tabIndex) {
            CommunityTabBar.COMMUNITY_TAB_TOPIC -> topicFragment ?: CommunityTopicFragment().also { topicFragment = it }
            CommunityTabBar.COMMUNITY_TAB_MESSAGE -> messageFragment ?: CommunityMessageFragment().also { messageFragment = it }
            CommunityTabBar.COMMUNITY_TAB_MINE -> mineFragment ?: CommunityMineFragment().also { mineFragment = it }
            else -> homeFragment ?: CommunityHomeFragment().also { homeFragment = it }
        }
        showFragment(fragment)
        // Matches against the cached fields, so only home and topic resume playback; message and
        // mine stay paused.
        when (fragment) {
            homeFragment -> homeFragment?.resumePlay()
            topicFragment -> topicFragment?.resumePlay()
        }
    }

    override fun onTabClickRepeat(tabIndex: Int) {
        (currentFragment as? TabReClickListener)?.onTabReClick()
    }

    private fun showFragment(fragment: Fragment) {
        // Clicking the tab already shown changes nothing, so it isn't hidden and shown again.
        if (fragment === currentFragment) return
        val transaction = supportFragmentManager.beginTransaction()
        // Hiding instead of removing keeps the old tab's views and state for when it is shown
        // again.
        currentFragment?.let { transaction.hide(it) }
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.community_main_container, fragment)
        }
        // Committing at once keeps currentFragment in step with the fragment manager, and allowing
        // state loss avoids an exception when this runs after the state is saved.
        transaction.commitNowAllowingStateLoss()
        currentFragment = fragment
    }

    /** 关注、话题的更新数和消息未读数，只对登录用户请求 */
    private fun requestUpdateNumbers() {
        if (!isLogin()) return
        // The three requests are independent, and each updates its own badge whenever it answers,
        // in any order.
        mRxManager.add(CommunityService.getInstance().getUpdateNumber(CommunityTabBar.COMMUNITY_TAB_HOME)
            .subscribe(object : BaseResponseSubscriber<CommunityUpdateInfo>() {
                override fun responseOnNext(t: CommunityUpdateInfo) {
                    setTabCount(CommunityTabBar.COMMUNITY_TAB_HOME, t.count)
                    // homeFragment is null until the home tab has been shown; then only the tab
                    // badge updates.
                    homeFragment?.setFollowUpdateNumber(t.count)
                }
            }))
        mRxManager.add(CommunityService.getInstance().getUpdateNumber(CommunityTabBar.COMMUNITY_TAB_TOPIC)
            .subscribe(object : BaseResponseSubscriber<CommunityUpdateInfo>() {
                override fun responseOnNext(t: CommunityUpdateInfo) {
                    setTabCount(CommunityTabBar.COMMUNITY_TAB_TOPIC, t.count)
                    topicFragment?.setSubscribeUpdateNumber(t.count)
                }
            }))
        mRxManager.add(MessageService.getInstance().getUnReadInfo()
            .subscribe(object : BaseResponseSubscriber<UnReadInfo>() {
                override fun responseOnNext(t: UnReadInfo) {
                    // The message badge is the sum of five counters, leaving out sharespaceCount;
                    // for example, 2 fans, 1 like, 0 shares, 3 comments and 0 notices give 6.
                    setTabCount(CommunityTabBar.COMMUNITY_TAB_MESSAGE, t.fansCount + t.enjoyCount + t.shareCount + t.commentCount + t.noticeCount)
                    messageFragment?.updateTabUnReadInfo(t)
                }
            }))
    }
}
