/*
 * Stateless shared click listener that calls login with the follow page's source tag on every
 * click.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.view.View
import com.cytelix.piaoquanvideoplus.util.login

object FollowLoginClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        login("shanyinApp-follow")
    }
}
