/*
 * Shows a horizontally scrollable ruler of 10-second labels under a range slider, and turns the
 * slider's thumbs plus the scroll offset into a music clip start time and duration.
 * setMusicDuration builds the labels. After layout, it limits the clip, searches for a scroll
 * offset and a left-thumb position that land the requested start near the slider's centre, and
 * pushes both positions into the slider and scroll view. Scroll changes are tracked in
 * mScrollXOffset. Thumb releases and scroll idle both go through updateStartTimeAndDuration, which
 * reports to MusicTimeLineListener only when the start or the duration changed. All pixel/time
 * conversions use the milliseconds-per-pixel ratio from getPixelOfDuration.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view.cardpoint

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.getDp
import com.cytelix.piaoquanvideoplus.videocreate.view.rangeslider.CardPointMusicRangeSlider
import com.shuyu.gsyvideoplayer.utils.CommonUtil

import org.jetbrains.anko.textColorResource

import kotlin.math.abs
import kotlin.math.min

class CardPointMusicTimeLineView : RelativeLayout, CustomHorizontalScrollView.OnScrollChangedListener, CardPointMusicRangeSlider.OnRangeChangeListener {

    private val TAG = "CardPointMusicView"

    private var mTotalDuration = 0L
    private var mClipDuration = 0L
    private var mStartTime = 0L
    private var mScrollXOffset = 0

    /**
     * Defaults until setMusicDuration replaces them; after layout, mMaxDuration is lowered again
     * to what fits between the slider thumbs.
     */
    private var mMaxDuration = 40000L
    private var mMinDuration = 10000L

    private var mPixelOfDuration = 0  //每多少毫秒占用多少像素

    private var mMusicTimeLineListener: MusicTimeLineListener? = null

    /**
     * Each constructor inflates the same layout and registers this view as listener on both the
     * scroll view and the slider, so scroll and thumb events reach the overrides below.
     */
    constructor(context: Context?) : super(context){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_card_point_music_time_line_view, this)
        findViewById<CustomHorizontalScrollView>(R.id.horizon_scroll_view).setInternalScrollChangedListener(this)
        findViewById<CardPointMusicRangeSlider>(R.id.range_slider).setRangeChangeListener(this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_card_point_music_time_line_view, this)
        findViewById<CustomHorizontalScrollView>(R.id.horizon_scroll_view).setInternalScrollChangedListener(this)
        findViewById<CardPointMusicRangeSlider>(R.id.range_slider).setRangeChangeListener(this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_card_point_music_time_line_view, this)
        findViewById<CustomHorizontalScrollView>(R.id.horizon_scroll_view).setInternalScrollChangedListener(this)
        findViewById<CardPointMusicRangeSlider>(R.id.range_slider).setRangeChangeListener(this)
    }

    fun setMusicTimeLineListener(musicTimeLineListener: MusicTimeLineListener) {
        mMusicTimeLineListener = musicTimeLineListener
    }

    /**
     * 设置当前音乐播放时间
     */
    fun setCurrentPlayTime(currentTime: Long) {
        // The slider receives the play time together with the current start time derived from the
        // left thumb and the scroll offset.
        findViewById<CardPointMusicRangeSlider>(R.id.range_slider).setCurrentTime(currentTime , getStartTime())
    }

    /**
     * This method only appends labels to duration_clip_container; nothing here clears the
     * container first.
     */
    fun setMusicDuration(totalDuration: Long, startTime: Long, clipDuration: Long, maxDuration: Long, minDuration: Long) {

        Log.e(TAG, "setMusicDuration")
        mTotalDuration = totalDuration
        mMaxDuration = maxDuration
        mMinDuration = minDuration

        mStartTime = startTime
        mClipDuration = clipDuration


        //添加削刻度

        val scrollView = findViewById<CustomHorizontalScrollView>(R.id.horizon_scroll_view)

        Log.e(TAG, "horizon_scroll_view addView")

        // One label per 10 s, inclusive of both ends: a 65000 ms track gives index 0..6, i.e.
        // seven labels for 0 s through 60 s.
        for (index in 0..(totalDuration / (1000L * 10L))) {

            val textView = TextView(scrollView.context)
            textView.textSize = 12f
            var params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getDp(40))
            params.leftMargin = getDp(17)
            params.rightMargin = getDp(17)
            textView.setLineSpacing(getDp(5f), 1f)
            // The second text line holds a dot beneath the time, separated by the 5dp extra line
            // spacing.
            textView.text = CommonUtil.stringForTime((index * 10L * 1000L).toInt()) + "\n·"
            textView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            textView.textColorResource = R.color.preview_time_line_second_text
            scrollView.findViewById<LinearLayout>(R.id.duration_clip_container).addView(
                textView
                , params
            )
        }

        // Posted so the work runs after layout, because the container and slider widths read below
        // are not measured before then.
        findViewById<CustomHorizontalScrollView>(R.id.horizon_scroll_view).post(object : Runnable {

            override fun run() {
                Log.e(TAG, "horizon_scroll_view  post ")

                // The maximum clip is capped by the space between the thumbs: a 330px slider with
                // 15px thumbs at 100 ms per pixel allows 300 × 100 = 30000 ms, so a requested
                // 40000 ms becomes 30000. The default clip is then cut to that cap.
                val time = System.currentTimeMillis()

                //每像素点占多少毫秒
                val pixelOfDuration = getPixelOfDuration()

                //最大允许裁剪时长不超过滑竿总长度
                mMaxDuration =
                    min(
                        ((findViewById<CardPointMusicRangeSlider>(R.id.range_slider).measuredWidth - (findViewById<CardPointMusicRangeSlider>(R.id.range_slider).thumbWidth * 2)) * pixelOfDuration).toLong(),
                        maxDuration
                    )

                // 默认剪切时长
                mClipDuration = min(mMaxDuration, mClipDuration)

                // A clip that would run past the end of the track is shortened: start 50000 ms
                // with 20000 ms on a 65000 ms track becomes 15000 ms.
                if (mClipDuration + startTime > totalDuration) {
                    mClipDuration = totalDuration - startTime
                }

                //截取的长度对应像素
                val durationLen =
                    mClipDuration / pixelOfDuration

                //寻找 scrollOffset 和 leftThumbOffset
                /**-------------------------------开始计算二者位置----------------------------------*/
                var findScrollOffset = 0
                // If no (i, j) pair passes the filters below, both offsets stay 0 and no scrolling
                // happens.
                var findLeftThumbOffset = 0
                // Holds the smallest distance so far between the clip box centre and the slider
                // centre; the first pair that passes both filters always replaces Int.MAX_VALUE.
                var min = Int.MAX_VALUE
                Log.e(TAG, "findScrollOffset start ....")
                //真实需要滚动的 偏移量
                for (i in 0..(findViewById<LinearLayout>(R.id.duration_clip_container).width - App.get().screenWidth)) {
                    // A scroll offset whose own time already lies past the clip end cannot contain
                    // the start, so it is skipped. The range is empty when the container is no
                    // wider than the screen.
                    if (i * pixelOfDuration > startTime + mClipDuration){
                        continue
                    }
                    for (j in 0..findViewById<CardPointMusicRangeSlider>(R.id.range_slider).measuredWidth - findViewById<CardPointMusicRangeSlider>(R.id.range_slider).thumbWidth) {
                        // Keeps only pairs whose combined pixel position maps to within 100 ms of
                        // the requested start: at 100 ms per pixel with startTime 30000, only i +
                        // j from 299 to 301 pass.
                        if (abs(((i + j) * pixelOfDuration)
                                .toLong() - startTime) > 100
                        ) { continue }
                        // Rejects left-thumb positions where the clip box (thumb width plus
                        // durationLen pixels) would reach the right thumb's slot at the slider's
                        // far end.
                        if (j + durationLen + findViewById<CardPointMusicRangeSlider>(R.id.range_slider).thumbWidth >= (findViewById<CardPointMusicRangeSlider>(R.id.range_slider).measuredWidth - findViewById<CardPointMusicRangeSlider>(R.id.range_slider).thumbWidth)) {
                            continue
                        }
                        // Centre of the box between the thumbs. The pair whose centre is nearest
                        // the slider's middle wins, and ties keep the earlier pair because the
                        // comparison is strict.
                        val currentBoxCenter = j +
                                durationLen / 2 + findViewById<CardPointMusicRangeSlider>(R.id.range_slider).thumbWidth
                        if (abs(
                                (findViewById<CardPointMusicRangeSlider>(R.id.range_slider).measuredWidth / 2 - currentBoxCenter
                            )
                            ) < min
                        ) {

                            min = abs(
                                (findViewById<CardPointMusicRangeSlider>(R.id.range_slider).measuredWidth / 2 - currentBoxCenter)
                            ).toInt()
                            findScrollOffset = i
                            findLeftThumbOffset = j
                        }
                    }
                }
                /**-------------------------------结束计算二者位置----------------------------------*/

                val findStartTime = ((findScrollOffset + findLeftThumbOffset) * pixelOfDuration).toInt()
                Log.e(
                    TAG,
                    "findScrollOffset = " + findScrollOffset + " , findLeftThumbX = " + findLeftThumbOffset + " , startTime = " + startTime + " , realStartTime = " + findStartTime + " , invokeCostTime = " + (System.currentTimeMillis() - time)
                )

                // When no scroll is needed, the listener gets the requested startTime directly,
                // not the pixel-rounded findStartTime. Otherwise smoothScrollTo causes scroll
                // changes, and the scroll view's idle callback later reports through
                // updateStartTimeAndDuration.
                if (findScrollOffset == 0) {
                    mMusicTimeLineListener?.onStartTimeAndDurationUpdate(
                        startTime, mClipDuration, MusicTimeLineListener.UPDATE_FROM_INIT_SET)
                } else {
                    findViewById<CustomHorizontalScrollView>(R.id.horizon_scroll_view).smoothScrollTo(
                        findScrollOffset,
                        0
                    )
                }

                // The slider's upper limit is the capped maximum, but never more than the whole
                // track.
                findViewById<CardPointMusicRangeSlider>(R.id.range_slider).setDurationLimit(
                    min(mMaxDuration, mTotalDuration),
                    mMinDuration,
                    totalDuration,
                    pixelOfDuration
                )
                // The right thumb sits durationLen pixels plus one thumb width after the left
                // thumb: left 50, a 15000 ms clip at 100 ms/px and a 15px thumb put it at 215.
                findViewById<CardPointMusicRangeSlider>(R.id.range_slider)
                    .setThumbPos(
                        findLeftThumbOffset.toFloat(),
                        findLeftThumbOffset + mClipDuration / pixelOfDuration + findViewById<CardPointMusicRangeSlider>(R.id.range_slider).thumbWidth
                    )
            }
        })

    }

    /**
     * 每毫秒占多少像素点
     */
    private fun getDurationOfPixel(): Float {
        // Reciprocal of getPixelOfDuration: pixels per millisecond.
        val totalAvailablePixels = getTotalAvailablePixels()
        return totalAvailablePixels / mTotalDuration.toFloat()
    }

    /**
     * 每像素点占多少毫秒
     */
    private fun getPixelOfDuration(): Float {
        // Milliseconds per pixel: a 65000 ms track over 650 available pixels gives 100.
        val totalAvailablePixels = getTotalAvailablePixels()
        return mTotalDuration.toFloat() / totalAvailablePixels
    }

    private fun getTotalAvailablePixels(): Float {
        // Uses the same 20dp margin and 15dp thumb sizes as CardPointDbView, subtracted on both
        // sides of the container width.
        val leftAndRightMargin = getDp(20f)
        val thumbWidth = getDp(15f)

        return (findViewById<LinearLayout>(R.id.duration_clip_container).width - leftAndRightMargin * 2 - thumbWidth * 2).toFloat()

    }

    /**
     * Start time is the left thumb's pixel plus the scroll offset, times milliseconds per pixel:
     * leftPixel 50 and scroll 250 at 100 ms/px give 30000 ms. toLong drops any fraction.
     */
    private fun getStartTime(): Long {
        //当前滚动量
        val offset = findViewById<CardPointMusicRangeSlider>(R.id.range_slider).leftPixel + mScrollXOffset

        return (getPixelOfDuration() * offset).toLong()
    }

    /**
     * Same conversion, using the right thumb's pixel.
     */
    private fun getEndTime(): Long {
        //当前滚动量
        val offset = findViewById<CardPointMusicRangeSlider>(R.id.range_slider).rightPixel + mScrollXOffset

        return (getPixelOfDuration() * offset).toLong()
    }

    override fun onKeyDown(type: Int) {
    }

    /**
     * Type 1 means the left thumb was released; any other value is treated as the right thumb.
     */
    override fun onKeyUp(type: Int, left: Int, right: Int) {

        //移动左边游标，改变起点 UPDATE_FROM_DRAG_LEFT_RANGE = 1
        //移动右边游标，改变时长 UPDATE_FROM_DRAG_RIGHT_RANGE = 2
        val fromEvent = if (type == 1) MusicTimeLineListener.UPDATE_FROM_DRAG_LEFT_RANGE
        else MusicTimeLineListener.UPDATE_FROM_DRAG_RIGHT_RANGE

        updateStartTimeAndDuration(fromEvent)
    }

    /**
     * The duration is taken from the slider itself rather than from endTime − startTime. The
     * listener fires only when the start or the duration differs from the stored values, so an
     * idle event after no change stays silent.
     */
    private fun updateStartTimeAndDuration(fromEvent: Int) {
        val startTime = getStartTime()
        val duration =  findViewById<CardPointMusicRangeSlider>(R.id.range_slider).duration
        val endTime = getEndTime()
        Log.e(TAG, "startTime = ${startTime} , endTime = ${endTime} , duration = ${duration}")
        if (startTime != mStartTime || duration != mClipDuration) {
            mStartTime = startTime
            mClipDuration = duration

            startTime.let { mMusicTimeLineListener?.onStartTimeAndDurationUpdate(it, duration, fromEvent) }
        }
    }

    override fun onProgressUp(newStartTime: Long) {
        // Forwards the slider's released play position as a seek request.
        mMusicTimeLineListener?.onSeekTime(newStartTime)
    }

    /**
     * A drag that reaches an edge scrolls the ruler by the given pixels; this shifts
     * mScrollXOffset and later fires a scroll-idle update.
     */
    override fun scroll2Edge(pixel: Int) {
        //当推动滚轴到达最左或最右端，即startTime和endTime到达边界
        findViewById<CustomHorizontalScrollView>(R.id.horizon_scroll_view).scrollBy(pixel, 0)
    }

    override fun onInternalScrollChanged(
        l: Int,
        t: Int,
        oldl: Int,
        oldt: Int
    ) {
        // Stored so getStartTime and getEndTime can add the scrolled distance to the thumb
        // positions.
        mScrollXOffset = l
    }

    override fun onScrollIdle(l: Int) {
        updateStartTimeAndDuration(MusicTimeLineListener.UPDATE_FROM_SCROLL_IDLE)
    }

    /**
     * The fromEvent codes name what caused an update; codes 1 and 2 match the thumb types that
     * onKeyUp maps.
     */
    interface  MusicTimeLineListener {

        companion object {
            const val UPDATE_FROM_INIT_SET = 0
            const val UPDATE_FROM_DRAG_LEFT_RANGE = 1
            const val UPDATE_FROM_DRAG_RIGHT_RANGE = 2
            const val UPDATE_FROM_SCROLL_IDLE = 3
        }

        /**
         *
         * @param startTime 起始时间
         * @param clipDuration 音乐片段时长
         * @param fromEvent 更新类型 见 {@link UPDATE_FROM_INIT_SET UPDATE_FROM_DRAG_LEFT_RANGE UPDATE_FROM_DRAG_RIGHT_RANGE UPDATE_FROM_SCROLL_IDLE}
         */
        fun onStartTimeAndDurationUpdate(startTime: Long, clipDuration: Long, fromEvent: Int)

        fun onSeekTime(seekTime: Long)
    }

}
