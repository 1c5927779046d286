/*
 * Opens the debug parameters popup for the video bean that findCurrentViewBean resolves from the
 * fragment's view, and does nothing when the fragment has no activity.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.view.View
import com.cytelix.piaoquanvideoplus.view.popwindow.RecommendDebugParamsWindow

class RecommendDebugClickListener(private val fragment: RecommendFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.findCurrentViewBean(fragment.view) {
            val activity = fragment.activity
            if (activity != null) {
                RecommendDebugParamsWindow.show(activity, it)
            }
        }
    }
}
