/*
 * Makes the same subscribeUser call as UserMainSubscribeClickListener, with the bean's
 * subscribeStatus, page source tag and source video id.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import android.view.View
import com.cytelix.piaoquanvideoplus.bean.UserMainHeaderBean
import com.cytelix.piaoquanvideoplus.common.subscribeUser

class UserMainTitleSubscribeClickListener(
    private val bean: UserMainHeaderBean,
    private val activity: UserMainPageActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        subscribeUser(activity, activity.targetUid, bean.subscribeStatus, "shanyinApp" + "-userMainPage", videoId = activity.fromVideoId)
    }
}
