/*
 * Builds two tabs over FansOrFollowFragment, the follow-type list first and the fans-type list
 * second, and tells both whether they show subscriptions. Each title is the tab name plus a count
 * from the passed UserMainHeaderBean. The isFans extra picks which tab opens. Of the two
 * launchActivity overloads, only the second passes a header and the subscribe flag.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.fragment.FansOrFollowFragment
import com.cytelix.piaoquanvideoplus.activity.fragment.PAGE_TYPE_FANS
import com.cytelix.piaoquanvideoplus.activity.fragment.PAGE_TYPE_FOLLOW
import com.cytelix.piaoquanvideoplus.adapter.TabFragmentAdapter
import com.cytelix.piaoquanvideoplus.base.BaseActivity
import com.cytelix.piaoquanvideoplus.bean.UserMainHeaderBean
import com.cytelix.piaoquanvideoplus.util.currentUser
import kotlinx.android.synthetic.main.activity_fans_follow.*

/**
 * The signed-in user's follows and fans, one tab each, or, with "isSubscribe", the users they
 * subscribe to and those subscribing to them. "isFans" opens on the second tab. The counts in the
 * tab titles come from the Mine tab's header when it is given.
 */
class FansAndFollowActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_fans_follow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When opened through the first launchActivity, these two extras are absent, so
        // isSubscribe is false and header is null.
        val isSubscribe = intent.getBooleanExtra("isSubscribe", false)
        val header = intent.getParcelableExtra<UserMainHeaderBean>("userMainHeaderBean")
        page_title.text = currentUser?.nickName
        close_icon.setOnClickListener { finish() }

        // A missing header leaves a trailing space, e.g. "关注 ", which the trim below turns into
        // "关注". With idols = 12 the title is "关注 12".
        val tabTitles = if (isSubscribe) {
            mutableListOf("我的订阅 ${header?.mySubscribes ?: ""}", "订阅我的 ${header?.otherSubscribes ?: ""}")
        } else {
            mutableListOf("关注 ${header?.idols ?: ""}", "粉丝 ${header?.fans ?: ""}")
        }
        // Index 0 is the follow (or my-subscribes) list and index 1 the fans (or subscribers) list.
        val tabFragments = mutableListOf<Fragment>(
            FansOrFollowFragment.getInstance(PAGE_TYPE_FOLLOW, isSubscribe),
            FansOrFollowFragment.getInstance(PAGE_TYPE_FANS, isSubscribe)
        )
        // A limit equal to the page count keeps both lists alive off screen, so switching tabs
        // does not destroy and rebuild either one.
        view_pager.offscreenPageLimit = tabFragments.size
        view_pager.adapter = TabFragmentAdapter(tabFragments, tabTitles.map { it.trim() }, supportFragmentManager, this)
        tab_layout.setupWithViewPager(view_pager)
        // Set after the adapter is attached, so the pager has pages to move to; isFans true opens
        // the fans tab at index 1.
        view_pager.currentItem = if (intent.getBooleanExtra("isFans", false)) 1 else 0
    }

    companion object {
        /**
         * Opens with no header, so the titles carry no counts, and with isSubscribe false. A null
         * context does nothing.
         */
        fun launchActivity(context: Context?, isFans: Boolean) {
            context ?: return
            val intent = Intent(context, FansAndFollowActivity::class.java).putExtra("isFans", isFans)
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Passes the header so the tab titles carry counts. A null context does nothing.
         */
        fun launchActivity(
            context: Context?,
            userMainHeaderBean: UserMainHeaderBean,
            isFans: Boolean = false,
            isSubscribe: Boolean = false
        ) {
            context ?: return
            context.startActivity(
                Intent(context, FansAndFollowActivity::class.java)
                    .putExtra("userMainHeaderBean", userMainHeaderBean)
                    .putExtra("isFans", isFans)
                    .putExtra("isSubscribe", isSubscribe)
            )
        }
    }
}
