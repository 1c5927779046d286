/*
 * Opens the community share window on click, then shares the activity's current topic with the
 * picked option; a null topic shares nothing.
 */
package com.cytelix.piaoquanvideoplus.community.activity

import android.view.View
import com.cytelix.piaoquanvideoplus.common.communityTopicShare
import com.cytelix.piaoquanvideoplus.community.widget.window.CommunityShareWindow

internal class TopicDetailShareClickListener(private val activity: TopicDetailActivity)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        CommunityShareWindow.show(activity) {
            activity.getPageTopicInfo()?.apply {
                communityTopicShare(activity, this, it)
            }

        }
    }
}
