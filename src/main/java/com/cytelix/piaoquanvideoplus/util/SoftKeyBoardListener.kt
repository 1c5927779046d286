/*
 * Keeps a single global layout listener on one activity's decor view, held in object-wide state.
 * setListener removes whatever an earlier call left before adding its own. rootView holds the
 * decor view until unListener runs. Each layout compares the window's visible height with a
 * baseline to decide between show and hide.
 */
package com.cytelix.piaoquanvideoplus.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells one listener when the soft keyboard of an activity's window opens or closes, from the
 * change of the window's visible height.
 */
object SoftKeyBoardListener {

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)
        fun keyBoardHide(height: Int)
    }

    /**
     * Height change in px. A change of 200 or less fires nothing and leaves the baseline as it
     * was.
     */
    private const val MIN_KEYBOARD_HEIGHT = 200

    private var rootView: View? = null
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    @JvmStatic
    fun setListener(activity: Activity, listener: OnSoftKeyBoardChangeListener) {
        // Only one listener is tracked, so the previous one is detached first.
        unListener()
        val root = activity.window.decorView
        // Baseline visible height for this registration. A value of 0 means no layout has been
        // seen yet.
        var visibleHeight = 0
        val layout = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            root.getWindowVisibleDisplayFrame(r)
            val height = r.height()
            // The first layout only records the baseline, so a keyboard that is already open at
            // registration is treated as the normal state.
            if (visibleHeight == 0) {
                visibleHeight = height
            } else if (visibleHeight - height > MIN_KEYBOARD_HEIGHT) {
                listener.keyBoardShow(visibleHeight - height)
                visibleHeight = height
            } else if (height - visibleHeight > MIN_KEYBOARD_HEIGHT) {
                listener.keyBoardHide(height - visibleHeight)
                visibleHeight = height
            }
        }
        root.viewTreeObserver.addOnGlobalLayoutListener(layout)
        rootView = root
        layoutListener = layout
    }

    @JvmStatic
    fun unListener() {
        // Removing from the stored root's observer also works after a new setListener call, since
        // the root and listener are kept together.
        layoutListener?.let { rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        rootView = null
        layoutListener = null
    }
}
