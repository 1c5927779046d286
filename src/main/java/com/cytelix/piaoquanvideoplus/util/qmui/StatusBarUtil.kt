/*
 * Turns on the light status bar flag by OR-ing it into the decor view's systemUiVisibility,
 * keeping any flags already set.
 */
package com.cytelix.piaoquanvideoplus.util.qmui

import android.view.View
import android.view.Window

/**
 * Status bar helpers that work on a window.
 */
object StatusBarUtil {

    /**
     * Dark status bar icons and text, for light backgrounds.
     */
    @JvmStatic
    fun setStatusBarLightMode(window: Window) {
        val decor = window.decorView
        // This flag takes effect from Android 6.0 (API 23) on.
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
