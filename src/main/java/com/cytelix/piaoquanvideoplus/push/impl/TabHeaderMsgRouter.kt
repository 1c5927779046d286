/*
 * Maps message-tab push types to their screens. Fans, likes, shares and notifications each pass
 * their Constants.InMessageTabType to navigateToMsgSecondActivity, and any other or unresolved
 * type goes to PushManager.onRouterFail. Navigation depends on whether MainActivity is among the
 * tracked activities: if it is, the target screen opens directly; otherwise MainActivity is
 * started with a Main2ChildEvent carrying the tab type.
 */
package com.cytelix.piaoquanvideoplus.push.impl

import android.app.Activity

import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.activity.message.MessageTabHeaderActivity
import com.cytelix.piaoquanvideoplus.activity.user.FansAndFollowActivity
import com.cytelix.piaoquanvideoplus.common.Main2ChildEvent
import com.cytelix.piaoquanvideoplus.push.IPushRouter
import com.cytelix.piaoquanvideoplus.push.PushManager
import com.cytelix.piaoquanvideoplus.util.Utils

import org.jetbrains.anko.startActivity

class TabHeaderMsgRouter : IPushRouter {
    override fun doJumpAction(pushBean: PushManager.PushBean, landActivity: Activity) {
        val enumType = PushManager.PushRouterEnum.get(pushBean.type)
        // A null result from get is sent to the same failure path as enum values that have no
        // branch.
        if (enumType != null) {
            when (enumType) {
                PushManager.PushRouterEnum.MsgFansDetail -> navigateToMsgSecondActivity(landActivity, Constants.InMessageTabType.FANS)
                PushManager.PushRouterEnum.MsgLikeDetail -> navigateToMsgSecondActivity(landActivity, Constants.InMessageTabType.LIKE)
                PushManager.PushRouterEnum.MsgShareDetail -> navigateToMsgSecondActivity(landActivity, Constants.InMessageTabType.SHARE)
                PushManager.PushRouterEnum.MsgNotifyDetail -> navigateToMsgSecondActivity(landActivity,Constants.InMessageTabType.NOTIFY)
                else -> {
                    PushManager.onRouterFail(landActivity)
                }
            }
        } else {
            PushManager.onRouterFail(landActivity)
        }
    }

    private fun navigateToMsgSecondActivity(activity: Activity, messageTabType: Constants.InMessageTabType) {
        var findMain = App.get().activities.isNotEmpty() && PushManager.isFindMain(App.get().activities)
        if (findMain) {
            // Fans open FansAndFollowActivity instead of the generic tab-header screen. That
            // generic screen receives a fresh Utils.getGUID() value and the tab's name.
            if(messageTabType == Constants.InMessageTabType.FANS){
                FansAndFollowActivity.launchActivity(activity,true)
                activity.finish()
            }else{
                MessageTabHeaderActivity.launchActivity(activity, messageTabType, Utils.getGUID(), messageTabType.name)
                activity.finish()
            }
        } else {
            // Without MainActivity present, section 2 and the tab's type value are passed to it
            // through "PUSH_DATA".
            activity.startActivity<MainActivity>("PUSH_DATA" to Main2ChildEvent(2, messageTabType.type))
            activity.finish()
        }
    }


}
