/*
 * Shows two swipeable tabs for the current user, one for follows and one for fans. The
 * "initPageIndex" extra picks which tab opens first. Both tab labels first show a count of 0.
 * After the homepage-header request returns, its follow and fan numbers replace those counts.
 */
package com.cytelix.piaoquanvideoplus.community.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.adapter.TabFragmentAdapter
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.bean.UserMainHeaderBean
import com.cytelix.piaoquanvideoplus.community.fragment.CommunityFansFollowFragment
import com.cytelix.piaoquanvideoplus.util.currentUser
import kotlinx.android.synthetic.main.activity_community_fans_follow.*

class CommunityFansAndFollowActivity : BaseActivity() {
    // Holds 0 until getMineInfo gets a response.
    private var followCount = 0
    private var fansCount = 0
    // Tracks the page the user has selected; only the page listener writes it.
    private var mPageIndex = 0
    override fun getLayoutId(): Int {
        return com.cytelix.piaoquanvideoplus.R.layout.activity_community_fans_follow
    }

    override fun isStatusBarLightMode(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        page_title.text = currentUser?.nickName
        val initPageIndex = intent.getIntExtra("initPageIndex", 0)
        close_icon.setOnClickListener { finish() }
        // Titles and fragments are matched by index, so tab 0 is follows (fragment type 2) and tab
        // 1 is fans (fragment type 1). Keep both lists in the same order.
        val tabTitles = mutableListOf("关注", "粉丝")
        val tabFragments: MutableList<Fragment> = ArrayList<Fragment>()
        tabFragments.add(CommunityFansFollowFragment.getInstance(2))
        tabFragments.add(CommunityFansFollowFragment.getInstance(1))
        // The limit equals the number of tabs, so both fragments stay alive while the user swipes.
        view_pager.setOffscreenPageLimit(tabFragments.size) // 设置为全部缓存
        tab_layout.setupWithViewPager(view_pager)
        view_pager.adapter = TabFragmentAdapter(tabFragments, tabTitles, supportFragmentManager, this)
        view_pager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
            override fun onPageSelected(position: Int) {
                mPageIndex = position
            }
        })
        // This runs after the listener is added, so a start index other than 0 also updates
        // mPageIndex.
        view_pager.setCurrentItem(initPageIndex)
        // Overwrites the adapter's plain titles with counts, so it must run after the adapter is
        // set and the tabs exist.
        setTabCount(0, "关注 $followCount")
        setTabCount(1, "粉丝 $fansCount")

        getMineInfo()
    }

    private fun getMineInfo(callback: ((UserMainHeaderBean) -> Unit)? = null) {
        // Falls back to uid 0 when no user is stored.
        mRxManager.add(UserService.getInstance().getHomepagehead(currentUser?.uid?:0)
            .subscribe(object : BaseResponseSubscriber<UserMainHeaderBean>() {
                override fun responseOnNext(userMainHeaderBean: UserMainHeaderBean) {
                    // The optional callback runs before the counts and tab labels are updated.
                    callback?.invoke(userMainHeaderBean)
                    fansCount = userMainHeaderBean.fans
                    // The idols count goes to the follow tab. For example, fans 12 and idols 3
                    // give "关注 3" and "粉丝 12".
                    followCount = userMainHeaderBean.idols
                    setTabCount(0, "关注 $followCount")
                    setTabCount(1, "粉丝 $fansCount")
                }
            }))
    }

    private fun setTabCount(tabIndex: Int, tabContent: String?) {
        // Does nothing if the layout is gone or tabIndex has no tab.
        tab_layout?.getTabAt(tabIndex)?.text = tabContent
    }
}
