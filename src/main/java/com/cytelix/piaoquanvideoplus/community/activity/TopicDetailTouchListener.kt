/*
 * Hands every touch on the view to the given GestureDetector and returns its result as whether the
 * touch was consumed.
 */
package com.cytelix.piaoquanvideoplus.community.activity

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

internal class TopicDetailTouchListener(private val gestureDetector: GestureDetector)
    : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return gestureDetector.onTouchEvent(event)
    }
}
