package com.cytelix.piaoquanvideoplus.view.widget.rclayout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.cytelix.piaoquanvideoplus.R

/**
 * RelativeLayout whose background and children are clipped to rounded corners of
 * `app:round_corner` (px), so a background colour set in code keeps the round shape.
 */
open class RCRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    var radius: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    private val clipPath = Path()
    private val rect = RectF()

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.RCRelativeLayout)
        radius = a.getDimension(R.styleable.RCRelativeLayout_round_corner, 0f)
        a.recycle()
        setWillNotDraw(false)
    }

    override fun draw(canvas: Canvas) {
        if (radius <= 0f) {
            super.draw(canvas)
            return
        }
        clipPath.reset()
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clipPath)
        super.draw(canvas)
        canvas.restore()
    }
}
