/*
 * Attaches the canvas-setting guide bubble, pointing left, to the change-canvas button over the
 * activity's decor view; PreviewCurrentPartAction posts it 500 ms late.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.widget.LinearLayout
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.view.bubble.CreateGuideHelper

class CanvasGuideRunnable(val action: PreviewCurrentPartAction) : Runnable {
    override fun run() {
        CreateGuideHelper.attach(action.activity.findViewById<LinearLayout>(R.id.video_create_change_canvas), action.activity.window.decorView,R.mipmap.canvas_setting ,CreateGuideHelper.Companion.Direction.Left)
    }
}
