/*
 * Converts dp to pixels using the density of the app's display, as plain functions and as Float
 * and Int extensions.
 */
package com.cytelix.piaoquanvideoplus.util

import com.cytelix.piaoquanvideoplus.App

/** dp to px on the app's display. */
fun getDp(dp: Float): Float = dp * App.get().resources.displayMetrics.density

/**
 * Rounds half up for positive values: 3 dp at density 2.625 is 7.875, and adding 0.5 then
 * truncating gives 8.
 */
fun getDp(dp: Int): Int = (getDp(dp.toFloat()) + 0.5f).toInt()

/**
 * Without its own JvmName, this extension and the top-level getDp taking the same parameter type
 * would compile to one JVM signature.
 */
@JvmName("floatGetDp")
fun Float.getDp(): Float = getDp(this)

@JvmName("intGetDp")
fun Int.getDp(): Int = getDp(this)
