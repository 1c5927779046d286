/*
 * On a successful response, copies the introduction text the user typed into the current user,
 * saves it and posts an update event; the response body itself is not read.
 */
package com.cytelix.piaoquanvideoplus.activity.user

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.common.AvatarNickUpdateEvent
import com.cytelix.piaoquanvideoplus.database.dao.UserDao
import com.cytelix.piaoquanvideoplus.util.currentUser
import org.greenrobot.eventbus.EventBus

class IntroduceUpdateSubscriber(private val inputIntroduce: String) : BaseResponseSubscriber<String>() {
    override fun responseOnNext(t: String?) {
        currentUser?.introduce = inputIntroduce

        UserDao.updateCurrentUser(currentUser)

        EventBus.getDefault().post(AvatarNickUpdateEvent())

    }
}
