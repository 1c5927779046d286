/*
 * Forwards each touch on a view to a gesture detector and reports the event as consumed when the
 * detector does.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class VideoCreateCaseActivityTouchListener(
    private val gestureDetector: GestureDetector
) : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }
}
