/*
 * On click, opens UserMainPageActivity with the window's context for the video author's uid, or
 * for uid 0 when the video has no user.
 */
package com.cytelix.piaoquanvideoplus.view.comment

import android.view.View
import com.cytelix.piaoquanvideoplus.activity.user.UserMainPageActivity
import com.cytelix.piaoquanvideoplus.bean.VideoBean

class FollowCardUserClickListener(private val bean: VideoBean, private val window: FollowCardWindow) : View.OnClickListener {

    override fun onClick(v: View) {
        UserMainPageActivity.launchActivity(window.context, bean.user?.uid ?: 0)
    }
}
