/*
 * Click listener for the moments share button: each click hands videoBean and SHARE_TYPE_MOMENT to
 * communityVideoShare, taking the context from headerView rather than from the clicked view, so v
 * may be null.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.view.View
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.communityVideoShare
import com.cytelix.piaoquanvideoplus.common.SHARE_TYPE_MOMENT

class MomentShareClickListener(
    private val videoBean: VideoBean,
    private val headerView: CommunityVideoDetailHeaderView,
    private val pageVideoBean: VideoBean,
    private val autoShowAllComment: Boolean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Differs from WechatShareClickListener only in the type argument, 2 here. No action report
        // is sent.
        communityVideoShare(headerView.context, videoBean,SHARE_TYPE_MOMENT)
    }
}
