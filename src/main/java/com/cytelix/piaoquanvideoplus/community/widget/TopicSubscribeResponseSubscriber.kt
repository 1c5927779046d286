/*
 * Response subscriber for a topic subscribe request: copies the returned subscribed flag and
 * participant count into the held TopicInfo, then refreshes the header's join button, participant
 * count text and subscribe status.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.view.View
import android.widget.TextView
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.community.bean.TopicInfo
import com.cytelix.piaoquanvideoplus.util.Utils

class TopicSubscribeResponseSubscriber(
    private val topicInfo: TopicInfo,
    private val videoBean: VideoBean,
    private val headerView: CommunityVideoDetailHeaderView,
    private val pageVideoBean: VideoBean,
    private val autoShowAllComment: Boolean
) : BaseResponseSubscriber<TopicInfo>() {

    override fun responseOnNext(t: TopicInfo) {
        // Writing into the held topicInfo keeps later reads of it in step with the response.
        topicInfo.apply {
            isSubscribed = t.isSubscribed
            participantNum = t.participantNum
        }
        headerView.findViewById<TextView>(R.id.community_detail_header_topic_join_button).visibility =
            View.VISIBLE
        // This reads participantNum after the copy above, so the text shows the new count followed
        // by the 人参与 suffix.
        headerView.findViewById<TextView>(R.id.community_detail_header_topic_count).text =
            Utils.formatCount(topicInfo.participantNum) + "人参与"
        headerView.setTopicSubscribeStatus(t.isSubscribed)

    }

}
