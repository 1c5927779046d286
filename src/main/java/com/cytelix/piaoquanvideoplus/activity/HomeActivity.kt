/*
 * A single function that opens LoginActivity with finishAfterLogin true and "shanyinApp-mine" as
 * the page source; it keeps no state.
 */
package com.cytelix.piaoquanvideoplus.activity

import android.content.Context
import com.cytelix.piaoquanvideoplus.activity.user.LoginActivity

/**
 * What the Mine tab's login button opens while nobody is signed in: the sign-in page, which closes
 * again once the user is signed in, so the Mine tab then shows the user.
 */
object HomeActivity {
    fun launchActivity(context: Context) {
        LoginActivity.launchActivity(context, finishAfterLogin = true, pageSource = "shanyinApp-mine")
    }
}
