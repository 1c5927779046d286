/*
 * RecyclerView that turns touch events passed to event() into callbacks carrying the adapter
 * position of the item under a mostly horizontal drag. The callback fires once for each distinct
 * item a gesture crosses. After the first callback, mIntercept is set, so onTouchEvent consumes
 * events and the list stops scrolling itself. ACTION_UP clears the position, the pending Handler
 * messages and the flag. For the comparisons to work, event() must receive ACTION_DOWN before the
 * moves.
 */
package com.cytelix.piaoquanvideoplus.view

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class ScrollRecyclerView : RecyclerView {
    /**
     * Touch-down point, truncated to Int, used as the origin for each move's x and y distances.
     */
    private var downX = 0
    private var downY = 0
    private val INTERCEPT_MOVE_TYPE = 1
    /**
     * Set by event() or by the Handler. It is cleared on ACTION_DOWN and ACTION_UP.
     */
    protected var mIntercept = false
    protected lateinit var mHandle: Handler

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        // A no-argument Handler binds to the constructing thread's Looper. An INTERCEPT_MOVE_TYPE
        // message switches interception on, and ACTION_UP removes any that are still queued.
        mHandle = object : Handler() {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                when (msg?.what) {
                    INTERCEPT_MOVE_TYPE -> mIntercept = true
                }
            }
        }
    }


    override fun onTouchEvent(e: MotionEvent?): Boolean {
        // Returning true without calling super keeps RecyclerView from scrolling for the rest of
        // the gesture.
        if (mIntercept) {
            return true
        }
        return super.onTouchEvent(e)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        mTouchListener?.let {
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Callback stored by setScrollEventListener; it receives the adapter position.
     */
    protected var mTouchListener: ((index: Int) -> Unit)? = null

    fun setScrollEventListener(listener: ((Int) -> Unit)) {
        this.mTouchListener = listener
    }

    //执行事件
    fun event(ev: MotionEvent?, function: ((Int) -> Unit)) {
        // A null event or any other action is ignored.
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x.toInt()
                downY = ev.y.toInt()
                mIntercept = false
            }
            MotionEvent.ACTION_MOVE -> {
                val x = ev.x
                val y = ev.y
                // Example: a down at (100,100) and a move to (130,110) give dx=30 > dy=10, which
                // is horizontal, so the item under (130,110) is looked up. A move to (105,140) is
                // vertical and does nothing until mIntercept is set. After that, every move takes
                // the second branch.
                if (abs((y - downY).toDouble()) > abs((x - downX).toDouble()) && !mIntercept) {
                    //y轴上滑动距离大于x轴距离就不拦截
                } else if (abs((x - downX).toDouble()) > abs((y - downY).toDouble()) || mIntercept) {
                    //x轴滑动距离大于y轴就拦截
                    val child: View? = findChildViewUnder(x, y)
                    if (child != null) {
                        val layoutParams = child.layoutParams
                        if (layoutParams is LayoutParams) {
                            val viewAdapterPosition = layoutParams.viewAdapterPosition
                            Log.d("viewAdapterPosition", "viewAdapterPosition event=" + viewAdapterPosition)
                            // Moving within the item already reported returns early, so the
                            // callback runs once for each item entered.
                            if (lastPostion != viewAdapterPosition) {
                                lastPostion = viewAdapterPosition
                                function.invoke(viewAdapterPosition)
                                mIntercept = true
                            } else {
                                return
                            }
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                // Resetting to -1 lets the next gesture report its first item again.
                lastPostion = -1
                mHandle.removeMessages(INTERCEPT_MOVE_TYPE)
                mIntercept = false
            }
        }
    }

    /**
     * Last position reported in the current gesture; -1 before any report.
     */
    var lastPostion = -1


}
