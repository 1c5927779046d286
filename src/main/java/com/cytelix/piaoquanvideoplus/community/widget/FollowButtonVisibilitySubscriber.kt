/*
 * Response subscriber that shows or hides the follow button on a video detail header when a user
 * header request returns.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.view.View
import android.widget.TextView
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.UserMainHeaderBean
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.util.currentUser

class FollowButtonVisibilitySubscriber(
    private val videoBean: VideoBean,
    private val headerView: CommunityVideoDetailHeaderView,
    private val pageVideoBean: VideoBean,
    private val autoShowAllComment: Boolean
) : BaseResponseSubscriber<UserMainHeaderBean>() {
    override fun responseOnNext(t: UserMainHeaderBean?) {
        // The button is hidden when the response has isFollowed true, or when the video's uid
        // equals the current user's uid. A null response or a null isFollowed falls through to the
        // uid check, and every other case shows the button.
        headerView.findViewById<TextView>(R.id.community_detail_header_follow).visibility =
            if (t?.isFollowed == true) {
                View.GONE
            } else if (videoBean.uid == currentUser?.uid) {
                View.GONE
            } else {
                View.VISIBLE
            }
    }

}
