/*
 * Click handler for the author avatar in a recommend-grid cell: it opens CommunityUserMainActivity
 * for the bound VideoBean's uid, using the adapter's context, with the launch passed through
 * doAfterLogin.
 */
package com.cytelix.piaoquanvideoplus.community.adapter

import android.view.View
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.community.activity.CommunityUserMainActivity
import com.cytelix.piaoquanvideoplus.util.doAfterLogin

/**
 * The grid adapter builds a new instance on every full bind, so the captured item, and therefore
 * the uid launched, always belongs to the row that was last bound.
 */
class AuthorAvatarClickListener(val adapter: CommunityRecommendGridVideoAdapter, val item: VideoBean) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The author's page opens only inside the doAfterLogin block, so it depends on that login
        // step.
        doAfterLogin(adapter.context) {
            CommunityUserMainActivity.launchActivity(adapter.context, item.uid)
        }

    }
}
