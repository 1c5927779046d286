/*
 * Moves itself with translationY: open slides up from one full height below, close slides back
 * down, and a touch drag moves it with the finger. Interception claims a gesture only for a
 * downward move past the touch slop when no child under the finger can still scroll up; on release
 * it closes past a third of its height or springs back. mOpened lets each open allow one close
 * callback.
 */
package com.cytelix.piaoquanvideoplus.community.widget.gesture

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs
import kotlin.math.max

/**
 * 竖直方向可拖动的浮层：open 时从底部滑入，向下拖过三分之一高度或 close 时滑出并回调 OnCloseListener。
 * open/close 的参数为动画类型：1 立即完成，其他值带动画。
 */
class VerticalDragLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * onOpen has an empty default, so a lambda can supply onClose alone.
     */
    fun interface OnCloseListener {
        fun onClose()
        fun onOpen() {}
    }

    private var mOnCloseListener: OnCloseListener? = null
    private val mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var mDownY = 0f
    private var mDragging = false
    private var mOpened = false

    fun setOnCloseListener(listener: OnCloseListener?) {
        mOnCloseListener = listener
    }

    /**
     * mOpened is set before any animation, so a close during the slide-in is not skipped.
     */
    fun open(type: Int) {
        mOpened = true
        when {
            type == 1 -> {
                translationY = 0f
                mOnCloseListener?.onOpen()
            }
            // 尚未布局，待有高度后再滑入
            height == 0 -> post { slideIn() }
            else -> slideIn()
        }
    }

    private fun slideIn() {
        // Starting one height down hides it first; with height 800 it moves from 800 to 0 in 250
        // ms.
        translationY = height.toFloat()
        animate().translationY(0f).setDuration(250).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                mOnCloseListener?.onOpen()
            }
        }).start()
    }

    fun close(type: Int) {
        if (!mOpened) return
        mOpened = false
        if (type == 1) {
            translationY = height.toFloat()
            mOnCloseListener?.onClose()
            return
        }
        animate().translationY(height.toFloat()).setDuration(250).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                mOnCloseListener?.onClose()
            }
        }).start()
    }

    /** 收起到底部（关闭） */
    fun closeToMin() {
        close(2)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates keep the offset steady while translationY moves this view
                // under the finger.
                mDownY = ev.rawY
                mDragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.rawY - mDownY
                // 内容还能向上滚动时交给内容处理
                if (dy > mTouchSlop && !canChildScrollUp(ev)) {
                    mDragging = true
                }
            }
        }
        // Once true, the remaining events of the gesture go to onTouchEvent and the children
        // receive a cancel.
        return mDragging
    }

    /**
     * After an interception no down event reaches here, so mDownY is the one recorded in
     * onInterceptTouchEvent.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mDownY = event.rawY
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // Only downward moves show: with a start of 500, a finger at 620 gives 120 and a
                // finger at 450 gives 0.
                translationY = max(0f, event.rawY - mDownY)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mDragging = false
                // With height 900 a release beyond 300 px calls close(2) to slide out; less
                // springs back in 150 ms with no callback.
                if (translationY > height / 3f) {
                    close(2)
                } else if (abs(translationY) > 0f) {
                    animate().translationY(0f).setDuration(150).setListener(null).start()
                }
            }
        }
        return true
    }

    private fun canChildScrollUp(ev: MotionEvent): Boolean {
        return canScrollUp(this, ev.rawX.toInt(), ev.rawY.toInt())
    }

    private fun canScrollUp(view: android.view.View, x: Int, y: Int): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        if (x < location[0] || x > location[0] + view.width || y < location[1] || y > location[1] + view.height) {
            return false
        }
        // This layout is excluded so only children can keep the gesture; canScrollVertically(-1)
        // means content can still move towards its top.
        if (view !== this && view.canScrollVertically(-1)) return true
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) {
                if (canScrollUp(view.getChildAt(i), x, y)) return true
            }
        }
        return false
    }
}
