/*
 * Routes personal-video pushes to the MainActivity section selected by Main2ChildEvent(3),
 * optionally adding a video detail. If the topmost tracked activity is already MainActivity, the
 * event is posted over EventBus to the running instance. Otherwise MainActivity is started with
 * the event in the "PUSH_DATA" extra. The landing activity is finished in every branch.
 */
package com.cytelix.piaoquanvideoplus.push.impl

import android.app.Activity

import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.activity.VideoDetailActivity
import com.cytelix.piaoquanvideoplus.common.Main2ChildEvent
import com.cytelix.piaoquanvideoplus.push.IPushRouter
import com.cytelix.piaoquanvideoplus.push.PushManager

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class MineVideoRouter : IPushRouter {
    override fun doJumpAction(pushBean: PushManager.PushBean, landActivity: Activity) {
        // True only for the MineVideoDetail push type; any other type routed here just switches
        // section.
        val isDetailVideo = pushBean.type == PushManager.PushRouterEnum.MineVideoDetail.pushType
        if (App.get().activities.isNotEmpty()) {
            // The last entry in App's activity list is treated as the top of the stack.
            val activity = App.get().activities[App.get().activities.size - 1]
            if (activity is MainActivity) {
                if (isDetailVideo) {
                    EventBus.getDefault().post(Main2ChildEvent(3))
                    VideoDetailActivity.launchVideoDetailFromMessageByVideoId(landActivity, pushBean.targetId)
                } else {
                    EventBus.getDefault().post(Main2ChildEvent(3))
                }
            } else {
                if (isDetailVideo) {
                    // The detail variant carries the extra values 9 and targetId, because no
                    // running MainActivity exists to receive an EventBus post.
                    landActivity.startActivity<MainActivity>("PUSH_DATA" to Main2ChildEvent(3, 9, pushBean.targetId))
                } else {
                    landActivity.startActivity<MainActivity>("PUSH_DATA" to Main2ChildEvent(3))
                }
            }
            landActivity.finish()
        } else {
            if (isDetailVideo) {
                landActivity.startActivity<MainActivity>("PUSH_DATA" to Main2ChildEvent(3, 9, pushBean.targetId))
            } else {
                landActivity.startActivity<MainActivity>("PUSH_DATA" to Main2ChildEvent(3))
            }
            landActivity.finish()
        }
    }
}
