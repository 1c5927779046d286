/*
 * Opens a share-space message detail from a push, choosing the path by whether MainActivity is
 * among the tracked activities.
 */
package com.cytelix.piaoquanvideoplus.push.impl

import android.app.Activity

import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.activity.message.ShardNewsDetailsActivity
import com.cytelix.piaoquanvideoplus.common.Main2ChildEvent
import com.cytelix.piaoquanvideoplus.push.IPushRouter
import com.cytelix.piaoquanvideoplus.push.PushManager

import org.jetbrains.anko.startActivity

class ShareSpaceMsgDetailRouter : IPushRouter {
    override fun doJumpAction(pushBean: PushManager.PushBean, landActivity: Activity) {
        // With MainActivity present, the detail screen is launched directly from the application
        // context. Otherwise MainActivity is started with Main2ChildEvent(2, 6, targetId, "") in
        // "PUSH_DATA".
        var findMain = App.get().activities.isNotEmpty() && PushManager.isFindMain(App.get().activities)
        if (findMain) {
            ShardNewsDetailsActivity.launchActivity(App.get(), pushBean.targetId, "")
            landActivity.finish()
        } else {
            landActivity.startActivity<MainActivity>("PUSH_DATA" to Main2ChildEvent(2, 6, pushBean.targetId, ""))
            landActivity.finish()
        }
    }
}
