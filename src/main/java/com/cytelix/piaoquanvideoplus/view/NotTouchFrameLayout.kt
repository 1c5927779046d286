/*
 * A FrameLayout that never handles touches itself. Returning false from onTouchEvent lets any
 * event its children did not consume fall through to views behind it. Its children still receive
 * events through normal dispatch.
 */
package com.cytelix.piaoquanvideoplus.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class NotTouchFrameLayout:FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context,attrs:AttributeSet?):super(context,attrs)
    constructor(context: Context,attrs:AttributeSet?,defStyleAttr:Int):super(context,attrs,defStyleAttr)


    /**
     * 不消费触摸事件
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }
}
