/*
 * Click handler that reports a "videoClickTopic" action for the given video, then opens the topic
 * detail screen for the given topic with the adapter's context.
 */
package com.cytelix.piaoquanvideoplus.community.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.videoActionReport
import com.cytelix.piaoquanvideoplus.community.activity.TopicDetailActivity
import com.cytelix.piaoquanvideoplus.community.bean.TopicInfo

class TopicClickListener(val topicInfo: TopicInfo, val adapter: CommunityRecommendGridVideoAdapter, val holder: BaseViewHolder,val item: VideoBean) :View.OnClickListener {
    /**
     * Every click reports and launches, with no check of the topic's availability.
     */
    override fun onClick(v: View) {
        videoActionReport(item, "videoClickTopic")
        TopicDetailActivity.launchActivity(adapter.context, topicInfo)
    }
}
