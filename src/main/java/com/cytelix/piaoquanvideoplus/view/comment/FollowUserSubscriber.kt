/*
 * Handles the recommended-users response for a FollowCardWindow. The first user in a non-empty
 * list is stored on the window and shown, while an empty list changes nothing. Errors go through
 * the base handling first and are then shown as a toast.
 */
package com.cytelix.piaoquanvideoplus.view.comment

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.RecommendUser
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.FollowedEvent
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.util.Utils
import org.greenrobot.eventbus.EventBus

class FollowUserSubscriber(private val bean: VideoBean, private val window: FollowCardWindow) : BaseResponseSubscriber<List<RecommendUser>>() {

    override fun responseOnNext(resp: List<RecommendUser>) {
        if (Utils.listNotEmpty(resp)) {
            val followCardUser = resp[0]
            window.followCardUser = followCardUser

            window.showFollowUserInfo(followCardUser)

            // A FollowedEvent is posted when the video has no user or its cached followed flag
            // differs from the returned one, so listeners can resync.
            if (bean.user == null || bean.user!!.followed != followCardUser.isFollowed) {
                EventBus.getDefault().post(FollowedEvent(followCardUser.uid, followCardUser.isFollowed))
            }

        }
    }

    override fun responseOnError(error: String?) {
        super.responseOnError(error)
        ToastUtil.showToast(error)
    }
}
