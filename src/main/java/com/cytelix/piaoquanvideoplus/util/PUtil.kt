/*
 * Rounds dp to whole pixels: 10 dp at density 2.75 is 27.5, and adding 0.5 then truncating gives
 * 28.
 */
package com.cytelix.piaoquanvideoplus.util

import android.content.Context

/** Pixel sizes for the swipe-to-load views, by the app's own dp conversion (getDp). */
object PUtil {
    @JvmStatic
    fun dip2px(context: Context, dpValue: Float): Int = (getDp(dpValue) + 0.5f).toInt()
}
