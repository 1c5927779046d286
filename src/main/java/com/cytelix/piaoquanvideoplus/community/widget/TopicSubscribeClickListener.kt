/*
 * Click handler for a topic subscribe button: passes the topic id and its current subscribed flag
 * to the shared subscribe helper, using the header's context.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.view.View
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.doTopSubscribeLogic
import com.cytelix.piaoquanvideoplus.community.bean.TopicInfo

class TopicSubscribeClickListener(
    private val topicInfo: TopicInfo,
    private val videoBean: VideoBean,
    private val headerView: CommunityVideoDetailHeaderView,
    private val pageVideoBean: VideoBean,
    private val autoShowAllComment: Boolean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // isSubscribed is read on each click, so later writes to this TopicInfo take effect on the
        // next click.
        doTopSubscribeLogic(
            headerView.context,
            topicInfo.id,
            topicInfo.isSubscribed
        )
    }
}
