/*
 * Measures a CardView so that, in 9:16 mode, its height is 16/9 of its width, and both shrink to
 * fit when the parent caps the height. Any other disPlayMode keeps the size the parent offers. The
 * mode constants are per-instance values, and disPlayMode is compared against them on every
 * measure pass.
 */
package com.cytelix.piaoquanvideoplus.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.cardview.widget.CardView
import com.blankj.utilcode.util.LogUtils

/**
 * 包裹的CardView需要进行缩放处理
 */
class RatioCardView : CardView {
    private var TAG = javaClass.simpleName
    var DISPLAY_MODE_SMART_PARENT = 0
    val DISPLAY_MODE_SCALE_ZOOM = 1
    val DISPLAY_MODE_MATCH_PARENT = 2
    val DISPLAY_MODE_ORIGIN_SIZE = 3
    val DISPLAY_MODE_16_9 = 4
    val DISPLAY_MODE_4_3 = 5
    val DISPLAY_MODE_9_16 = 6

    /**
     * Starts in 9:16 mode; the shown onMeasure reshapes the size only for DISPLAY_MODE_9_16.
     */
    var disPlayMode = DISPLAY_MODE_9_16


    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // getDefaultSize with a minimum of 0 takes the spec size for EXACTLY and AT_MOST, and 0
        // for UNSPECIFIED.
        setMeasuredDimension(
            getDefaultSize(0, widthMeasureSpec),
            getDefaultSize(0, heightMeasureSpec)
        )
        var childWidthSize = measuredWidth
        var childHeighSize = measuredHeight


        if (disPlayMode != DISPLAY_MODE_9_16) {
        } else {
            // For example, a width of 540 gives a height of 540*16/9 = 960, using integer
            // division.
            childHeighSize = childWidthSize * 16 / 9
            // An UNSPECIFIED height spec leaves measuredHeight at 0, so clamping is skipped there.
            // Otherwise, an offered height of 800 caps 960 to 800, and the width becomes 800*9/16
            // = 450.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && childHeighSize > measuredHeight) {
                childHeighSize = measuredHeight
                childWidthSize = childHeighSize * 9 / 16
            }
        }
        LogUtils.d(
            TAG,
            "measuredWidth=$measuredWidth measuredHeight=$measuredHeight childWidthSize=$childWidthSize childHeighSize=$childHeighSize"
        );

        val childHeightMeasureSpec =
            MeasureSpec.makeMeasureSpec(childHeighSize, MeasureSpec.EXACTLY)
        // Both sizes go to CardView as EXACTLY specs, so it lays out its children at the computed
        // box.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY),
            childHeightMeasureSpec
        )
    }


}
