/*
 * Routes a follow-list push to MainActivity, with the enterFollowFromPush and fromRouter extras,
 * and then opens the pushed item's detail by targetId.
 */
package com.cytelix.piaoquanvideoplus.push.impl

import android.app.Activity
import android.content.Intent

import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.activity.VideoDetailActivity
import com.cytelix.piaoquanvideoplus.push.IPushRouter
import com.cytelix.piaoquanvideoplus.push.PushManager

class FollowListDetailUpdateRouter : IPushRouter {
    override fun doJumpAction(pushBean: PushManager.PushBean, landActivity: Activity) {
        val entry = Intent(landActivity, MainActivity::class.java)
        entry.putExtra("enterFollowFromPush", true)
        entry.putExtra("fromRouter", true)
        entry.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // MainActivity is started first and the detail screen second, and the landing activity is
        // finished only after both are requested.
        landActivity.startActivity(entry)
        VideoDetailActivity.launchVideoDetailFromFollow(landActivity, pushBean.targetId)
        landActivity.finish()
    }
}
