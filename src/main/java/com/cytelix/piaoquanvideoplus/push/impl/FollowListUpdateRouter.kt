/*
 * Routes a follow-list push to MainActivity in a new task with the enterFollowFromPush,
 * refreshFollowTab and fromRouter extras, then finishes the landing activity. No detail screen is
 * opened.
 */
package com.cytelix.piaoquanvideoplus.push.impl

import android.app.Activity
import android.content.Intent

import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.push.IPushRouter
import com.cytelix.piaoquanvideoplus.push.PushManager

class FollowListUpdateRouter : IPushRouter {
    override fun doJumpAction(pushBean: PushManager.PushBean, landActivity: Activity) {
        val entry = Intent(landActivity, MainActivity::class.java)
        entry.putExtra("enterFollowFromPush", true)
        entry.putExtra("refreshFollowTab", true)
        entry.putExtra("fromRouter", true)
        entry.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        landActivity.startActivity(entry)
        landActivity.finish()
    }
}
