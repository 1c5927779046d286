/*
 * Makes the same follow call as UserMainFollowClickListener, with the bean's isFollowed state, the
 * same page source tag and the page's source video id.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import android.view.View
import com.cytelix.piaoquanvideoplus.bean.UserMainHeaderBean
import com.cytelix.piaoquanvideoplus.common.follow

class UserMainTitleFollowClickListener(
    private val bean: UserMainHeaderBean,
    private val activity: UserMainPageActivity
) : View.OnClickListener {
    override fun onClick(v: View?) {
        follow(
            context = activity, targetUid = activity.targetUid,
            followed = bean.isFollowed, pageSource = "shanyinApp" + "-userMainPage",
            videoId = activity.fromVideoId
        )
    }
}
