/*
 * A single-line TextView that scrolls its text horizontally with a linear Scroller attached to the
 * view. startScroll resets the position and calls resumeScroll. On the first pass, resumeScroll
 * posts a delayed handler message that starts the scroll; on later passes it starts the scroll
 * directly. computeScroll notices when each pass ends and then either stops (once mode) or starts
 * again from the right edge. mPaused, mFirst and mXPaused are shared by all these methods, so
 * pausing keeps the offset and resuming finishes the remaining distance.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Message
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.Scroller
import android.widget.TextView

import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R

/**
 * 可水平滚动的单行 TextView
 */
class ScrollTextView : TextView {
    /**
     * 滚动模式： 一次 或不停滚动
     */
    private var mScrollMode: Int = 0

    /**
     * 滚出屏幕的时间间隔
     */
    private var mRollingInterval: Int = 0
    /**
     * 第一次开始滚动的时间间隔
     */
    private var mFirstScrollDelay: Int = 0

    private val ROLLING_INTERVAL_DEFAULT = 10 * 1000
    private val FIRST_SCROLL_DELAY_DEFAULT = 1 * 1000

    private var mPaused = true

    private var mFirst = true

    var FIRST_TYPE = 1

    protected var TAG = this.javaClass.simpleName

    private var mXPaused: Int = 0

    private var mScroller: Scroller? = null

    val SCROLL_FOREVER = 100
    val SCROLL_ONCE = 101

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context, attrs, defStyle)
    }

    private fun initView(context: Context, attrs: AttributeSet?, defStyle: Int) {

        // 属性下标: 0 首次滚动延迟, 1 滚动时长, 2 滚动模式
        val array = context.obtainStyledAttributes(attrs, R.styleable.ScrollTextView)
        // Without attributes, a full pass takes 10 seconds and the first scroll waits 1 second.
        mRollingInterval = array.getInt(1, ROLLING_INTERVAL_DEFAULT)

        mScrollMode = array.getInt(2, SCROLL_FOREVER)

        mFirstScrollDelay = array.getInt(0, FIRST_SCROLL_DELAY_DEFAULT)
        array.recycle()
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.END
    }

    /**
     * 开始滚动
     */
    fun startScroll() {
        // Ellipsizing is cleared so the whole text is drawn while scrolling; stopScroll sets END
        // again.
        ellipsize = null
        mXPaused = 0
        // 从头开始
        mPaused = true
        // mPaused must be true here, because resumeScroll returns at once when it is false.
        mFirst = true
        resumeScroll()
    }

    /**
     * 继续滚动
     */
    fun resumeScroll() {
        if (!mPaused) {
            return
        }
        setHorizontallyScrolling(true)
        // 使用线性插值的 Scroller
        if (mScroller == null) {
            mScroller = Scroller(context, LinearInterpolator())
            setScroller(mScroller)
        }
        val scrollingLen = calculateScrollingLen()
        val distance = scrollingLen - mXPaused
        // Duration scales with the remaining distance: length 400, mXPaused 100 and interval 10000
        // give distance 300 and 7500 ms. After a pass, mXPaused is minus the view width, so a 300
        // px view gives distance 700 and 17500 ms. Empty text makes the ratio NaN, which converts
        // to 0.
        val duration = (mRollingInterval * distance * 1.00000 / scrollingLen).toInt()
        if (mFirst) {
            val message = mHandler.obtainMessage(FIRST_TYPE)
            message.arg1 = distance
            message.arg2 = duration
            // mPaused stays true until the message is handled, so another resumeScroll call in
            // this window posts a second message.
            mHandler.sendMessageDelayed(message, mFirstScrollDelay.toLong())
            LogUtils.d(TAG, "mFirstScrollDelay=" + mFirstScrollDelay)
        } else {
            mScroller!!.startScroll(mXPaused, 0, distance, 0, duration)
            invalidate()
            mPaused = false
        }
    }

    /**
     * 暂停滚动
     */
    fun pauseScroll() {
        if (null == mScroller)
            return

        if (mPaused)
            return

        mPaused = true
        // The saved offset becomes the start point when resumeScroll is called again.
        mXPaused = mScroller!!.currX
        mScroller!!.abortAnimation()
    }

    /**
     * 停止滚动
     */
    fun stopScroll() {
        LogUtils.d(TAG,"stopScroll")
        mHandler.removeMessages(FIRST_TYPE)
        ellipsize = TextUtils.TruncateAt.END
        if (null == mScroller)
            return

        mPaused = true
        // A zero-length scroll to 0 puts the text back at its start; with mPaused true,
        // computeScroll will not start a new pass.
        mScroller!!.startScroll(0, 0, 0, 0, 0)
    }

    protected var mHandler: Handler = object : Handler() {
        // The message carries the distance in arg1 and the duration in arg2, as packed by
        // resumeScroll.
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val type = msg?.what

            if (type == FIRST_TYPE) {
                LogUtils.d(TAG,"resumeScroll")
                mScroller!!.startScroll(mXPaused, 0, msg!!.arg1, 0, msg!!.arg2)
                invalidate()
                mPaused = false
            }
        }
    }


    override fun computeScroll() {
        super.computeScroll()
        if (null == mScroller)
            return

        // A finished scroller while not paused means a pass ended on its own, because pause and
        // stop set mPaused first.
        if (mScroller?.isFinished!! && !mPaused) {
            if (mScrollMode == SCROLL_ONCE) {
                stopScroll()
                return
            }
            mPaused = true
            // Starting at minus the view width makes the next pass bring the text in from the
            // right edge.
            mXPaused = width * -1
            mFirst = false
            resumeScroll()
        }
    }

    var rndDuration: Int
        get() = mRollingInterval
        set(duration) {
            mRollingInterval = duration
        }

    var scrollMode: Int
        get() = mScrollMode
        set(mode) {
            mScrollMode = mode
        }

    var scrollFirstDelay: Int
        get() = mFirstScrollDelay
        set(delay) {
            mFirstScrollDelay = delay
        }

    val isPaused: Boolean
        get() = mPaused

    fun isNeedScroll(maxWidthPx: Int): Boolean {
        // The text's measured advance width is compared with the limit; the result is true only
        // when it is strictly wider.
        val width = paint.measureText(text.toString())
        LogUtils.d(TAG, "isNeedScroll=" + width + " width:" + maxWidthPx)
        if (width > maxWidthPx) {
            return true
        } else {
            return false
        }
    }


    /**
     * 计算滚动字符串的长度
     */
    private fun calculateScrollingLen(): Int {
        val tp: TextPaint = paint
        val rect = Rect()
        val strTxt: String = text.toString()
        // getTextBounds gives tight glyph bounds, which can differ slightly from the measureText
        // width used by isNeedScroll.
        tp.getTextBounds(strTxt, 0, strTxt.length, rect)
        return rect.width()
    }

}
