/*
 * Answers whether a navigation bar exists and how tall it is, from three separate sources: the
 * framework's dimen resource, the gap between the display's real size and the app's size, and a
 * visible decor child whose resource entry name is navigationBarBackground.
 * getCurrentNavigationBarHeight combines the view check with the resource height. Every method
 * returns false or 0 when it is given no activity or context.
 */
package com.cytelix.piaoquanvideoplus.util

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.ViewGroup

/**
 * The navigation bar (virtual keys) at the bottom of the screen.
 */
object NavigationBarUtils {

    /** The system's navigation bar height in px, whether shown or not. */
    @JvmStatic
    fun getNavigationBarHeight(context: Context?): Int {
        val res = (context ?: return 0).resources
        // Looks up the framework's dimen by name. An id of 0 means it was not found, which gives a
        // height of 0.
        val id = res.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    /** The device has a navigation bar: the real screen is taller than the app's area. */
    @JvmStatic
    fun checkHasNavigationBar(activity: Activity?): Boolean {
        val display = activity?.windowManager?.defaultDisplay ?: return false
        val real = Point()
        val size = Point()
        @Suppress("DEPRECATION")
        display.getRealSize(real)
        @Suppress("DEPRECATION")
        display.getSize(size)
        // Either axis counts, so a bar at the side in landscape also shows up. For example, a real
        // size of 2400 tall against an app height of 2260 gives true.
        return real.y > size.y || real.x > size.x
    }

    /**
     * Returns exactly what checkHasNavigationBar returns.
     */
    @JvmStatic
    fun hasNavigationBar(activity: Activity?): Boolean = checkHasNavigationBar(activity)

    /** The navigation bar's view is in the window and visible. */
    @JvmStatic
    fun isNavigationBarExist(activity: Activity?): Boolean {
        val decor = activity?.window?.decorView as? ViewGroup ?: return false
        for (i in 0 until decor.childCount) {
            val child = decor.getChildAt(i)
            // Children without an id are skipped. getResourceEntryName throws for an id it cannot
            // resolve, and runCatching turns that into null, so such a child never matches.
            if (child.id != View.NO_ID && child.visibility == View.VISIBLE &&
                "navigationBarBackground" == runCatching { activity.resources.getResourceEntryName(child.id) }.getOrNull()
            ) {
                return true
            }
        }
        return false
    }

    /** The height the navigation bar takes now: 0 when it is not shown. */
    @JvmStatic
    fun getCurrentNavigationBarHeight(activity: Activity?): Int =
        if (isNavigationBarExist(activity)) getNavigationBarHeight(activity) else 0
}
