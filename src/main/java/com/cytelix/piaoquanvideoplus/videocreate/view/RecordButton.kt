/*
 * Turns touches into record-button gestures. ACTION_DOWN resets the flags and schedules
 * longPressRunnable after the system long-press timeout. If the finger is still down when it runs,
 * the press becomes a long press that reports onLongClick then onDown. Moves during a long press
 * report direction and whether the finger is above the button. UP reports either onPublish with
 * the cancel flag or onClick and onSingleTap; CANCEL clears state and reports onCancel. Every
 * event is consumed, so the view keeps the whole gesture.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.appcompat.widget.AppCompatImageView

/**
 * Hold-to-record button. A press reports onDown; sliding up out of the button reports onMove with
 * isCancel; the release reports onPublish(isCancel). A short press reports onSingleTap instead,
 * and a touch the parent takes away reports onCancel.
 */
class RecordButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    AppCompatImageView(context, attrs, defStyle) {

    interface OnGestureListener {
        fun onClick(v: View?)
        fun onLongClick(v: View?)
        fun onDown(v: View?)
        fun onSingleTap(v: View?)
        fun onPublish(isCancel: Boolean)
        fun onCancel()
        fun onMove(isLeft: Boolean, isRight: Boolean, isCancel: Boolean)
    }

    private var listener: OnGestureListener? = null
    private var down = false
    private var longPressed = false
    private var cancel = false
    private var downX = 0f
    private val longPressTimeout = ViewConfiguration.getLongPressTimeout().toLong()
    /**
     * down is checked again because the runnable can already be queued when UP or CANCEL clears
     * it.
     */
    private val longPressRunnable = Runnable {
        if (down) {
            longPressed = true
            listener?.onLongClick(this)
            listener?.onDown(this)
        }
    }

    fun setOnGestureListener(listener: OnGestureListener?) {
        this.listener = listener
    }

    fun isDown(): Boolean = down

    fun setCancel(isCancel: Boolean) {
        cancel = isCancel
    }

    /**
     * Also drops the pending runnable, so a cancelled press can never turn into a long press.
     */
    override fun cancelLongPress() {
        super.cancelLongPress()
        removeCallbacks(longPressRunnable)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                down = true
                longPressed = false
                cancel = false
                downX = event.x
                postDelayed(longPressRunnable, longPressTimeout)
            }
            MotionEvent.ACTION_MOVE -> if (longPressed) {
                // Negative y means the finger is above the view's top edge.
                val isCancel = event.y < 0
                if (isCancel != cancel) {
                    cancel = isCancel
                }
                // Direction is relative to the down position; both flags are false when x equals
                // downX.
                listener?.onMove((event.x < downX), (event.x > downX), isCancel)
            }
            MotionEvent.ACTION_UP -> {
                removeCallbacks(longPressRunnable)
                down = false
                if (longPressed) {
                    // The cancel flag reported is the last one set by a move or by setCancel.
                    listener?.onPublish(cancel)
                } else {
                    listener?.onClick(this)
                    listener?.onSingleTap(this)
                }
                longPressed = false
            }
            MotionEvent.ACTION_CANCEL -> {
                removeCallbacks(longPressRunnable)
                down = false
                longPressed = false
                listener?.onCancel()
            }
        }
        return true
    }
}
