/*
 * A horizontally scrollable audio waveform that turns its scroll position into a start time and a
 * highlighted run of bars. Finger moves scroll the view directly, and a fast release starts a
 * Scroller fling that computeScroll plays back frame by frame. Every position goes through the
 * clamping scrollTo, which calls onScroll to recompute mCurTjStartTime and recolor the bars.
 * scrollToTjStartPoint supplies the per-bar width and duration that onScroll and onDraw divide and
 * multiply by, so it has to run before scrolling gives meaningful times. A Handler delays the
 * listener's down and up callbacks and reports them only after a drag of more than three bar
 * widths.
 */
package com.cytelix.piaoquanvideoplus.view.wave

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.widget.Scroller

import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.util.Utils
import kotlin.math.abs

class CardPointAudioLineView : AudioRecordView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var mXDown: Float = 0f
    private var mLastMoveX = 0f
    private var mCurrentMoveX = 0f
    private var leftBorder = 0f
    /**
     * Upper scroll limit and fling range; it starts at 100 and is replaced by totalWidth after
     * every update.
     */
    private var rightBorder = 100f
    /**
     * Offset that onScroll adds to the scroll X, and the amount by which scrollTo allows negative
     * scrolling.
     */
    var leftLimitMinBorder = 0f
    private var rightLimitMinBorder = 0f

    private var mInitialTouchX = 0
    private var mLastTouchX = 0
    /**
     * Same unit as mOneLineDuration; onDraw divides such times by 1000 before formatting them as
     * seconds.
     */
    private var mCurTjStartTime: Long = 0

    /**
     * Becomes true once a drag moves more than three bar widths from the touch-down point, and
     * gates both delayed listener messages.
     */
    private var isUpdateMusic = false

    private var mScrollListener: OnAudioLineScrollListener? = null

    /**
     * Only every 10th bar index gets a time label in onDraw.
     */
    private val DISPLAY_POINT_TIME_INTERVAL = 10

    /**
     * -1 until the first touch, reset to 0 on ACTION_DOWN, then set by onScroll to the first
     * darkened bar.
     */
    @Volatile
    var mCurScrollStartIndex = -1

    private var mOneLineWidth = 0f
    private var mOneLineDuration = 0f
    private var mMidCount = 0

    /**
     * Created without a Looper argument, so it runs on the thread that constructs the view; it
     * only receives messages from sendDelayMessage.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                ACTION_DOWN -> {
                    mScrollListener?.onAudioLineDown()
                }
                ACTION_UP -> {
                    // A position left of the limit gives a negative curX in onScroll and so a
                    // negative time; it is reported as 0 instead.
                    if (getCurTjStartPointTime() <= 0) {
                        mCurTjStartTime = 0
                    }
                    LogUtils.d("getCurTjStartPointTime","getCurTjStartPointTime=${getCurTjStartPointTime()} mCurScrollStartIndex=$mCurScrollStartIndex")
                    mScrollListener?.onAudioLineUp(getCurTjStartPointTime())
                }
            }
        }
    }

    /**
     * Pending messages with the same code are removed first, so a run of calls pushes the callback
     * back each time. Because every ACTION_MOVE reschedules ACTION_DOWN, onAudioLineDown fires 500
     * ms after the last move event.
     */
    fun sendDelayMessage(what: Int, ms: Long) {
        mHandler.removeMessages(what)
        val message = Message()
        message.what = what
        mHandler.sendMessageDelayed(message, ms)
    }


    override fun update(fft: DBData) {
        super.update(fft)
        rightBorder = totalWidth.toFloat()
    }


    // 用于完成滚动操作的实例
    private val mScroller: Scroller = Scroller(context)

    // 检测用户的滑动操作
    private var mVelocityTracker: VelocityTracker? = VelocityTracker.obtain()

    /**
     * 手机上一个界面所能滚动的最大速度。
     */
    protected var mMaximumVelocity = 0

    /**
     * 每秒允许的最小滑动距离
     */
    protected var mMinimumVelocity = 0

    /**
     * Always returns true, so the view consumes the whole gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action: Int = event.getAction()
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
        mVelocityTracker?.addMovement(event)
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // 如果动画还没结束，强制结束
                mScroller.forceFinished(true)
                mXDown = event.rawX
                mLastMoveX = mXDown
                // Adding 0.5 before toInt rounds to the nearest pixel for non-negative x.
                mLastTouchX = (event.x + 0.5).toInt()
                mInitialTouchX = mLastTouchX
                mCurTjStartTime = 0
                isUpdateMusic = false
                mCurScrollStartIndex = 0
            }

            MotionEvent.ACTION_MOVE -> {
                mCurrentMoveX = event.rawX
                // Uses screen coordinates, so the view's own scrolling does not feed back.
                // Dragging the finger 30 px to the right gives scrollBy(-30), moving the content
                // with the finger.
                scrollBy((mLastMoveX - mCurrentMoveX).toInt(), 0)
                mLastMoveX = mCurrentMoveX
                val touchX = event.x + 0.5
                // mLastTouchX is set only on ACTION_DOWN, so this measures distance from the
                // touch-down point; with mOneLineWidth 4 the drag must exceed 12 px.
                if (abs((mLastTouchX - touchX).toInt()) > mOneLineWidth * 3) {
                    isUpdateMusic = true
                }
                if (isUpdateMusic) {
                    sendDelayMessage(ACTION_DOWN,500)
                }

            }

            MotionEvent.ACTION_UP -> {
                // 计算当前的速率，单位：像素每秒
                mVelocityTracker!!.computeCurrentVelocity(1000, mMaximumVelocity.toFloat());
                val xVelocity = mVelocityTracker!!.xVelocity.toInt()
                if (Math.abs(xVelocity) > mMinimumVelocity) {
                    // The velocity is negated because scrolling runs opposite to the finger, as in
                    // ACTION_MOVE.
                    fling(-xVelocity)
                }
                if (isUpdateMusic) {
                    sendDelayMessage(ACTION_UP, ACTION_UP_DELAY)
                }

            }

            // After a cancel the tracker is recycled; the next event obtains a new one at the top
            // of this method.
            MotionEvent.ACTION_CANCEL -> {
                // 将速度追踪器回收并释放
                if (mVelocityTracker != null) {
                    mVelocityTracker?.recycle()
                    mVelocityTracker = null
                }
            }

            else -> {}
        }
        return true
    }

    /**
     * 启动滚动动画
     */
    fun startScrollBy(dx: Int, dy: Int) {
        mScroller.forceFinished(true) //强制结束当前滚动
        val startX: Int = this.getScrollX()
        val startY: Int = this.getScrollY()
        // Runs for 1000 ms; computeScroll applies each step.
        mScroller.startScroll(startX, startY, dx, dy, 1000)
        invalidate()
    }

    /**
     * 按手指离开时的速度进行惯性滑动
     *
     * @param velocityX
     */
    private fun fling(velocityX: Int) {
        val startX = scrollX
        // Fling bounds are ±rightBorder, but each frame still passes through the tighter clamp in
        // scrollTo.
        mScroller.fling(startX, 0, velocityX, 0, (-rightBorder).toInt(), rightBorder.toInt(), 0, 0)
        invalidate()
    }

    /**
     * 重写计算滚动的方向，在Scroller中调用。根据Scroller判断滚动是否完成
     * 如果view需要进行滚动，则scrollTo方法后就会进入本方法，然后postInvalidate再次绘图
     */
    override fun computeScroll() {
        super.computeScroll()
        if (mScroller.computeScrollOffset()) {
            // This goes through the overridden scrollTo, so each animation frame is clamped and
            // also recolors the bars.
            scrollTo(mScroller.currX, mScroller.currY)
            // 必须调用该方法，否则不一定能看到滚动效果
            if (mScroller.currX == scrollX && mScroller.currY == scrollY) {
                postInvalidate()
            }
        }
    }

    fun setMinLeftBorder(left: Float) {
        leftLimitMinBorder = left
    }

    /**
     * Extra room allowed past rightBorder - width at the right end of the scroll range.
     */
    fun setMinRightBorder(left: Float) {
        rightLimitMinBorder = left
    }


    /**
     * Labels indices 0 through size inclusive, so a label can appear one bar past the last one.
     * Example: width 4 and index 20 give x = 80 and time 20 × mOneLineDuration, centered on x and
     * drawn 20 dp above the bottom.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = dbData.size
        if (size >= 0) {
            for (index in 0..size) {
                if (index % DISPLAY_POINT_TIME_INTERVAL == 0) {
                    val x = index * mOneLineWidth
                    val time = index * mOneLineDuration
                    val text = Utils.formatSeconds(time.toLong() / 1000).toString()
                    val textWidth = mPointTimePaint?.measureText(text) ?: 10f
                    mPointTimePaint?.textSize = resources.getDimension(R.dimen.sp_12)
                    canvas.drawText(text, x - textWidth / 2, this@CardPointAudioLineView.height.toFloat() - getDp(20), mPointTimePaint)
                }
            }
        }
        val totalTime = size * mOneLineDuration
        val totalTimeStr = Utils.formatSeconds(totalTime.toLong() / 1000).toString()
    }


    /**
     * Clamps before scrolling. Example: leftLimitMinBorder 100 and bar width 4 turn x = -150 into
     * -102. rightBorder 2000, view width 1080 and right limit 100 cap x at 1020.
     */
    override fun scrollTo(x: Int, y: Int) {
        var newX = x
        if (newX < -leftLimitMinBorder) {
            newX = (-leftLimitMinBorder.toInt() - mOneLineWidth / 2).toInt()
        }
        if (newX > rightBorder - width + rightLimitMinBorder) {
            newX = (rightBorder - width + rightLimitMinBorder).toInt()
        }
        if (newX != scrollX) {
            super.scrollTo(newX, y)
        }
        // Runs even when the position did not change, so the time and colors are refreshed on
        // every call.
        onScroll(scrollX, newX)
    }

    /**
     * Only the second argument drives the result; the first is used just for logging. Example:
     * leftLimitMinBorder 100, x 300, width 4 and duration 50 give curX 400 and time 5000. Bars
     * whose index × width exceeds 400 start at index 101, and mMidCount + 1 bars from there turn
     * dark.
     */
    private fun onScroll(scrollX: Int, x: Int) {
        val startX = scrollX + leftLimitMinBorder.toInt()
        val curX = x + leftLimitMinBorder.toInt()
        val newCurStart = curX / mOneLineWidth * mOneLineDuration
        mCurTjStartTime = newCurStart.toLong()
        var count = mMidCount

        dbData.forEachIndexed { index, element ->
            if (index * mOneLineWidth > curX && count >= 0) {
                if (count == mMidCount) {
                    mCurScrollStartIndex = index
                }
                LogUtils.d("getCurTjStartPointTime","index=$index mCurScrollStartIndex=$mCurScrollStartIndex")
                element.color = context.getColor(R.color.c676F6F)
                count -= 1
            } else {
                element.color = context.getColor(R.color.cEAEAEA)
            }
        }
        invalidate()
        LogUtils.d("scrollTo x","x=$curX scrollX=$startX curTime=$newCurStart")
    }

    fun getCurScrollStartPointIndex() = mCurScrollStartIndex


    private var mDividerPaint: Paint? = null
    private var mPointTimePaint: Paint? = null


    /**
     * Each bar is a vertical line of length fft centered on the view's middle, colored from its
     * own data, or white when that is null. A TJ_START_POINT marker replaces the bar with the
     * dashed divider, inset 35 dp from the top and bottom.
     */
    override fun drawAlignCenter(canvas: Canvas) {
        val centerY = height / 2
        for (i in chunkHeights.indices) {
            val x: Float = getChunkX(i)
            val startY = (centerY - chunkHeights[i].fft / 2.0f)
            val topY = (centerY + chunkHeights[i].fft / 2.0f)
            chunkPaint?.color = chunkHeights[i].color ?: Color.WHITE
            when (chunkHeights[i].marker) {
                TJ_START_POINT -> {
                    canvas.drawLine(x, getDp(35f), x, height.toFloat() - getDp(35f), mDividerPaint)
                }
                else -> {
                    canvas.drawLine(x, startY, x, topY, chunkPaint)
                }
            }
        }
    }

    init {
        val configuration = ViewConfiguration.get(context)
        mMaximumVelocity = configuration.scaledMaximumFlingVelocity
        val configuration1 = ViewConfiguration.get(context)
        mMinimumVelocity = configuration1.scaledMinimumFlingVelocity
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        mDividerPaint = Paint().apply {
            isAntiAlias = true
            color = resources.getColor(R.color.c96A7A7)
            style = Paint.Style.STROKE
            strokeWidth = getDp(2).toFloat()
            // Dashes of 5 dp separated by 2 dp gaps.
            pathEffect = DashPathEffect(floatArrayOf(getDp(5).toFloat(), getDp(2).toFloat()), 0f)
        }
        mPointTimePaint = Paint().apply {
            isAntiAlias = true
            color = resources.getColor(R.color.cBDBDBD)
            strokeWidth = 2f
        }
    }

    /**
     * Releases the tracker; if the view is attached again, onTouchEvent obtains a new one.
     */
    override fun onDetachedFromWindow() {
        mVelocityTracker?.recycle()
        mVelocityTracker = null
        super.onDetachedFromWindow()
    }

    /**
     * The distance is measured from the scroller's final position, not scrollX, so a running
     * animation's destination counts. Example: finalX 200 and fx 500 give dx 300.
     */
    fun smoothScrollTo(fx: Int, fy: Int) {
        val dx = fx - mScroller.finalX
        val dy = fy - mScroller.finalY
        smoothScrollBy(dx, dy)
    }

    fun smoothScrollBy(dx: Int, dy: Int) {
        // Uses Scroller's default duration.
        mScroller.startScroll(mScroller.finalX, mScroller.finalY, dx, dy)
        invalidate()
    }


    /**
     * Stores the bar metrics that onScroll and onDraw use, then targets x minus the left offset
     * and half a bar. Example: x 400, leftLimitMinBorder 100 and width 4 give a target of 298.
     */
    fun scrollToTjStartPoint(
        x: Int,
        oneLineWidth: Float,
        oneLineDuration: Float,
        midCount: Int
    ) {
        mOneLineWidth = oneLineWidth
        mOneLineDuration = oneLineDuration
        mMidCount = midCount
        LogUtils.d("scrollToTjStartPoint", "x=$x")
        val dx = (x - leftLimitMinBorder - (oneLineWidth / 2))
        smoothScrollTo(dx.toInt(), 0)
    }

    fun getCurTjStartPointTime() = mCurTjStartTime


    fun setAudioLineScrollListener(listener: OnAudioLineScrollListener) {
        mScrollListener = listener
    }

    /**
     * onAudioLineDown arrives 500 ms after the last qualifying move, and onAudioLineUp arrives
     * ACTION_UP_DELAY ms after release with the start time clamped to at least 0.
     */
    interface OnAudioLineScrollListener {
        fun onAudioLineDown()
        fun onAudioLineUp(curTjStartPointTime: Long)
    }
}
