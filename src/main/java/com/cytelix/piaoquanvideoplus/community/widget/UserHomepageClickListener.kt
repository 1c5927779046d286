/*
 * Click handler that opens the user main page for the video's author and passes a null uid when
 * the video has no user. Unlike OpenUserHomepageClickListener, it sends no action report.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.view.View
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.community.activity.CommunityUserMainActivity

class UserHomepageClickListener(
    private val videoBean: VideoBean,
    private val headerView: CommunityVideoDetailHeaderView,
    private val pageVideoBean: VideoBean,
    private val autoShowAllComment: Boolean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        CommunityUserMainActivity.launchActivity(headerView.context, videoBean.user?.uid )
    }
}
