/*
 * Click listener for the WeChat friend share button: each click passes videoBean and
 * SHARE_TYPE_WECHAT to communityVideoShare with headerView's context, so the clicked view v is not
 * read and may be null.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.view.View
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.communityVideoShare
import com.cytelix.piaoquanvideoplus.common.SHARE_TYPE_WECHAT

class WechatShareClickListener(
    private val videoBean: VideoBean,
    private val headerView: CommunityVideoDetailHeaderView,
    private val pageVideoBean: VideoBean,
    private val autoShowAllComment: Boolean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Matches MomentShareClickListener except for the share type argument, 1 here.
        communityVideoShare(headerView.context, videoBean,SHARE_TYPE_WECHAT)
    }
}
