/*
 * After an earlier request succeeds, refreshes the current user's nickname and avatar from the
 * homepage header endpoint, saves the user and posts an update event so listeners redraw. The
 * first response body is ignored, and the second call's subscription is added to the shared Rx
 * manager.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.api.UserService
import com.cytelix.piaoquanvideoplus.bean.UserMainHeaderBean
import com.cytelix.piaoquanvideoplus.common.AvatarNickUpdateEvent
import com.cytelix.piaoquanvideoplus.common.mRxManager
import com.cytelix.piaoquanvideoplus.database.dao.UserDao
import com.cytelix.piaoquanvideoplus.util.currentUser
import org.greenrobot.eventbus.EventBus

class HomepageHeadRequestSubscriber : BaseResponseSubscriber<String>() {
    override fun responseOnNext(t: String?) {
        val user = currentUser

        // A missing user falls back to uid 0.
        mRxManager.add(UserService.getInstance()
            .getHomepagehead(user?.uid ?: 0)
            .subscribe(object: BaseResponseSubscriber<UserMainHeaderBean>() {
                override fun responseOnNext(base: UserMainHeaderBean) {
                    currentUser?.nickName = base.nickName

                    currentUser?.avatarUrl = base.avatarUrl

                    UserDao.updateCurrentUser(currentUser)

                    EventBus.getDefault().post(AvatarNickUpdateEvent())
                }
            }))
    }
}
