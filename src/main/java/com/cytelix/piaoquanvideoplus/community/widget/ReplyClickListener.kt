/*
 * Click handler for replying to a video: it collapses the video, then opens a reply through the
 * header's comment handler.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.view.View
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.community.activity.CommunityVideoDetailActivity

class ReplyClickListener(
    private val videoBean: VideoBean,
    private val headerView: CommunityVideoDetailHeaderView,
    private val pageVideoBean: VideoBean,
    private val autoShowAllComment: Boolean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        (headerView.context as? CommunityVideoDetailActivity)?.collapsedVideo()
        // The collapse before this line is skipped when the header's context is not a
        // CommunityVideoDetailActivity. The reply targets the video id.
        headerView.mCommentHandler.replyComment(headerView.context, videoBean.id)
    }
}
