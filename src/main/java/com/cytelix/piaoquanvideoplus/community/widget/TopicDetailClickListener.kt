/*
 * Click handler for a topic label on a video detail header: reports a videoClickTopic action for
 * the video, then opens the topic detail screen for the topic given at construction.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.view.View
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.videoActionReport
import com.cytelix.piaoquanvideoplus.community.activity.TopicDetailActivity
import com.cytelix.piaoquanvideoplus.community.bean.TopicInfo

class TopicDetailClickListener(
    private val topicInfo: TopicInfo,
    private val videoBean: VideoBean,
    private val headerView: CommunityVideoDetailHeaderView,
    private val pageVideoBean: VideoBean,
    private val autoShowAllComment: Boolean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        videoActionReport(videoBean, "videoClickTopic")
        // The report is sent before navigation starts.
        TopicDetailActivity.launchActivity(headerView.context, topicInfo)
    }
}
