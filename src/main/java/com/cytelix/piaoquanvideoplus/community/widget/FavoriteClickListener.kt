/*
 * Click handler for the favorite control on a video detail header: it may play a praise animation
 * on the header's praise container, then hands the video and the header's context to the shared
 * favorite logic.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.view.View
import android.widget.LinearLayout
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.doFavoriteLogic
import com.cytelix.piaoquanvideoplus.community.Constants

class FavoriteClickListener(
    private val videoBean: VideoBean,
    private val headerView: CommunityVideoDetailHeaderView,
    private val pageVideoBean: VideoBean,
    private val autoShowAllComment: Boolean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The animation plays only when the video is not yet favorited, and this check happens
        // before doFavoriteLogic runs.
        if (!videoBean.favorited) {
            Constants.showPraiseAnimation(
                headerView.context,
                headerView.findViewById<LinearLayout>(R.id.community_detail_header_praise_container)
            )
        }
        doFavoriteLogic(headerView.context, videoBean)
    }
}
