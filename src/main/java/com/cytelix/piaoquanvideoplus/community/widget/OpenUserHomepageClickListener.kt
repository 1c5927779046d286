/*
 * Click handler that records a videoEnterUserHomepage action for the video, then opens the user
 * main page of the video's author.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.view.View
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.videoActionReport
import com.cytelix.piaoquanvideoplus.community.activity.CommunityUserMainActivity

class OpenUserHomepageClickListener(
    private val videoBean: VideoBean,
    private val headerView: CommunityVideoDetailHeaderView,
    private val pageVideoBean: VideoBean,
    private val autoShowAllComment: Boolean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        videoActionReport(videoBean, "videoEnterUserHomepage")
        // The uid is read from videoBean.user, so a video with a null user passes a null uid to
        // launchActivity.
        CommunityUserMainActivity.launchActivity(
            headerView.context,
            videoBean.user?.uid
        )
    }
}
