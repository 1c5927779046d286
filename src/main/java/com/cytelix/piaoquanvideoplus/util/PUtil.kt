package com.cytelix.piaoquanvideoplus.util

import android.content.Context

/** Pixel sizes for the swipe-to-load views. */
object PUtil {
    @JvmStatic
    fun dip2px(context: Context, dpValue: Float): Int = (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}
