/*
 * When a user header response arrives for a given video, it posts a FollowedEvent on EventBus with
 * that video's user uid and the response's isFollowed flag.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.UserMainHeaderBean
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.FollowedEvent
import org.greenrobot.eventbus.EventBus

class RecommendInsertVideoSubscriber(private val videoBean: VideoBean) :
    BaseResponseSubscriber<UserMainHeaderBean>() {
    override fun responseOnNext(t: UserMainHeaderBean) {
        EventBus.getDefault().post(
            FollowedEvent(
                videoBean.user?.uid ?: 0,
                t.isFollowed
            )
        )
    }

}
