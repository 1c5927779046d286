/*
 * Makes the status bar transparent and lays the activity's content out from the very top of the
 * screen.
 */
package com.cytelix.piaoquanvideoplus.util.statusbar

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/**
 * Status bar helpers for activities.
 */
object StatusBarUtils {

    /**
     * Lets the content draw under a transparent status bar.
     */
    @JvmStatic
    fun setTransparent(activity: Activity) {
        val window = activity.window
        // The translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added, so the
        // window paints the bar itself with statusBarColor.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // These layout flags are OR-ed in, keeping the existing ones. The content then has to
        // leave room for the bar's inset itself.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }
}
