/*
 * Simulates a tap on the activity's preview-all button, so tapping the guide bubble runs that
 * button's own handler.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.widget.TextView
import com.cytelix.piaoquanvideoplus.R

class ChooseMusicPreviewAllGuide(val listener: OpenChooseMusicResultListener) : () -> Unit {
    override fun invoke() {
        listener.activity.findViewById<TextView>(R.id.button_preview_all).callOnClick()
    }
}
