/*
 * On a successful header response, writes the play, fans, follow and subscribe counts into the
 * fragment's views and shows or hides the VIP views. It then wires three layouts to open
 * FansAndFollowActivity with different flag arguments. Every lookup goes through
 * mineFragment.view!!, so the response must arrive while the fragment still has a view; otherwise
 * it throws.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.activity.user.FansAndFollowActivity
import com.cytelix.piaoquanvideoplus.bean.UserMainHeaderBean
import com.cytelix.piaoquanvideoplus.util.Utils

/**
 * Fills the mine page header with the user's counts and VIP state,
 * and opens the fans / follow lists when they are clicked.
 */
class MineInfoSubscriber(private val mineFragment: MineFragment) : BaseResponseSubscriber<UserMainHeaderBean>() {
    override fun responseOnNext(userMainHeaderBean: UserMainHeaderBean) {
        mineFragment.view!!.findViewById<TextView>(R.id.play_count_text).text = userMainHeaderBean.playCountFormatStr
        // The play count comes preformatted from the bean, while the other three counts are
        // formatted here with the "万" unit.
        mineFragment.view!!.findViewById<TextView>(R.id.fans_count_text).text = Utils.formatCountFor(userMainHeaderBean.fans, "万")
        mineFragment.view!!.findViewById<TextView>(R.id.follow_count_text).text = Utils.formatCountFor(userMainHeaderBean.idols, "万")
        mineFragment.view!!.findViewById<TextView>(R.id.fans_subscribe_count_text).text = Utils.formatCountFor(userMainHeaderBean.otherSubscribes, "万")
        // The icon goes INVISIBLE and keeps its space, but the description layout below goes GONE
        // and collapses. Any vipStatus other than 1 hides both.
        mineFragment.view!!.findViewById<ImageView>(R.id.user_main_header_vip).visibility = if (1 == userMainHeaderBean.vipStatus) View.VISIBLE else View.INVISIBLE
        mineFragment.view!!.findViewById<LinearLayout>(R.id.vip_desc_layout).visibility = if (1 == userMainHeaderBean.vipStatus) View.VISIBLE else View.GONE
        // Each response replaces the listeners, so a click opens the list with the bean from the
        // latest response.
        mineFragment.view!!.findViewById<LinearLayout>(R.id.fans_layout).setOnClickListener {
            FansAndFollowActivity.launchActivity(mineFragment.context, userMainHeaderBean, true)
        }
        mineFragment.view!!.findViewById<LinearLayout>(R.id.follow_layout).setOnClickListener {
            FansAndFollowActivity.launchActivity(mineFragment.context, userMainHeaderBean)
        }
        mineFragment.view!!.findViewById<LinearLayout>(R.id.fans_subscribe_layout).setOnClickListener {
            // Three flag combinations are passed: fans passes true, follow passes none, and
            // subscribe passes true, true.
            FansAndFollowActivity.launchActivity(mineFragment.context, userMainHeaderBean, true, true)
        }
    }
}
