/*
 * Shows the canvas-setting guide once. The code runs only if the canvas_type_tip flag is unset and
 * no guide is already attached to the decor view. It then sets the flag first and posts
 * CanvasGuideRunnable on the change-canvas button after 500 ms.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.widget.LinearLayout
import com.cytelix.module.common.PrefUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.view.bubble.CreateGuideHelper

/**
 * 预览当前分段
 */
class PreviewCurrentPartAction(val activity: VideoCreateActivity) : () -> Unit {
    override fun invoke() {

        if (!PrefUtils.getBoolean(activity, "canvas_type_tip", false) && !CreateGuideHelper.isGuideShow(
                activity.window.decorView
            )
        ) {
            PrefUtils.putBoolean(activity, "canvas_type_tip", true)
            val delay = 500L
            activity.findViewById<LinearLayout>(R.id.video_create_change_canvas).postDelayed(
                CanvasGuideRunnable(this), delay)
        }
    }
}
