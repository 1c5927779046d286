/*
 * A View that draws one dashed line through its centre, horizontally or vertically. Dash length,
 * gap, stroke width, colour and orientation are read from the DividerView styleable attributes
 * during construction and baked into one Paint that onDraw reuses and setBgColor recolours.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.cytelix.piaoquanvideoplus.R

class DividerView : View {

    private var mPaint: Paint? = null
    var ORIENTATION_HORIZONTAL = 0//横向
    var ORIENTATION_VERTICAL = 1//竖向

    private var orientation: Int = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Both shorter constructors delegate here, so init always runs and the paint exists before any
     * draw.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs, defStyleAttr)
    }

    fun init(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) {
        val typeArray = context!!.theme.obtainStyledAttributes(
            attrs,
            R.styleable.DividerView, 0, 0
        )
        var dashWidth: Int = 0
        var dashGap: Int = 0
        var dashSize: Int = 0
        var dashColor: Int = 0
        try {
            // 属性下标：0 虚线长度，1 间隔，2 线宽，3 颜色，4 方向
            dashWidth =
                typeArray.getDimensionPixelSize(0, 5)
            dashGap = typeArray.getDimensionPixelSize(1, 5)
            dashSize = typeArray.getDimensionPixelSize(2, 3)
            dashColor = typeArray.getColor(3, Color.BLACK)
            orientation = typeArray.getInt(4, ORIENTATION_HORIZONTAL)
        } finally {
            typeArray.recycle()
        }
        // 画笔
        mPaint = Paint().apply {
            this.isAntiAlias = true
            this.color = dashColor
            this.style = Paint.Style.STROKE
            this.strokeWidth = dashSize.toFloat()
            // The two intervals repeat as dash then gap, starting at phase 0.
            this.pathEffect = DashPathEffect(
                floatArrayOf(
                    dashWidth.toFloat(), dashGap.toFloat(),
                ), 0f
            )
        }

    }

    fun setBgColor(color: Int) {
        // This recolours the line itself, not the view background.
        mPaint?.apply {
            this.color = color
        }
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Any orientation value other than 0 takes the vertical branch.
        if (orientation == ORIENTATION_HORIZONTAL) {
            // For a 100 by 10 view the line runs from (0, 5) to (100, 5).
            val centerY = height * 0.5f
            canvas.drawLine(0f, centerY, width.toFloat(), centerY, mPaint)
        } else {
            val centerX = width * 0.5f
            canvas.drawLine(centerX, 0f, centerX, height.toFloat(), mPaint)
        }
    }

}
