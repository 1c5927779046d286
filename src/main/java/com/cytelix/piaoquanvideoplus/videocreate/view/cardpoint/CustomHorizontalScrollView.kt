/*
 * Extends HorizontalScrollView to forward every horizontal scroll change at once and to report an
 * idle event 500 ms after the last change. Each change cancels the pending idle message and posts
 * a new one. A continuous fling therefore produces many change calls but a single idle call, which
 * carries the last offset.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view.cardpoint

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.widget.HorizontalScrollView

class CustomHorizontalScrollView : HorizontalScrollView {
    private var mLastScrollX = 0

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so idle
     * callbacks run on that thread.
     */
    private val scrollIdleDetectHandler = Handler()

    private var mOnScrollChangedListener: OnScrollChangedListener? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setInternalScrollChangedListener(onScrollChangedListener: OnScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        mLastScrollX = l
        // Clears every pending message on this handler, so only the newest idle report can
        // survive.
        scrollIdleDetectHandler.removeCallbacksAndMessages(null)
        mOnScrollChangedListener?.onInternalScrollChanged(l, t, oldl, oldt)
        // Report idle once no further scroll arrives within 500 ms
        scrollIdleDetectHandler.postDelayed(object :  Runnable{
            override fun run() {
               mOnScrollChangedListener?.onScrollIdle(l)
            }

        }, 500)
    }

    interface OnScrollChangedListener {
        fun onInternalScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)

        fun onScrollIdle(l: Int)

    }

}
