/*
 * Click handler for the follow button: reports a videoFollow action that carries the video's uid,
 * then calls the shared follow helper for that uid.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.view.View
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.follow
import com.cytelix.piaoquanvideoplus.common.videoActionReport

class FollowClickListener(
    private val videoBean: VideoBean,
    private val headerView: CommunityVideoDetailHeaderView,
    private val pageVideoBean: VideoBean,
    private val autoShowAllComment: Boolean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        videoActionReport(videoBean, "videoFollow", params = mapOf("followTargetUid" to videoBean.uid))
        // The author's current followed state goes to follow, and a missing user counts as not
        // followed.
        follow(headerView.context, videoBean.uid, videoBean.user?.followed ?: false)
    }
}
