/*
 * Contract for push-notification routers: open screens per notification type, and detect or start
 * the main screen.
 */
package com.cytelix.piaoquanvideoplus.push.jump

import android.content.Context

interface JumpListener {
    fun doJump(type: Int, context: android.content.Context, targetIdStr: String?, pushExtParams: String, finish_: () -> Unit)
    fun isAppLaunched(): Boolean
    fun startMain(context: Context)
}
