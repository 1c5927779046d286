/*
 * Click handler for the author nickname in a recommend-grid cell: it launches
 * CommunityUserMainActivity for the bound VideoBean's uid, using the adapter's context, and runs
 * the launch through doAfterLogin.
 */
package com.cytelix.piaoquanvideoplus.community.adapter

import android.view.View
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.community.activity.CommunityUserMainActivity
import com.cytelix.piaoquanvideoplus.util.doAfterLogin

/**
 * It behaves the same as AuthorAvatarClickListener; the grid adapter attaches a fresh instance on
 * every full bind, so the uid always matches the current row.
 */
class AuthorNickClickListener(val adapter: CommunityRecommendGridVideoAdapter, val item: VideoBean) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Opening the author's page waits on doAfterLogin, so it runs only through that login
        // step.
        doAfterLogin(adapter.context) {
            CommunityUserMainActivity.launchActivity(adapter.context, item.uid)
        }

    }
}
