package com.cytelix.piaoquanvideoplus.push

import android.app.Activity

/**
 * Opens the screen a push names; landActivity is the activity the push landed on, finished by the
 * router once it has moved on.
 */
interface IPushRouter {
    fun doJumpAction(pushBean: PushManager.PushBean, landActivity: Activity)
}
