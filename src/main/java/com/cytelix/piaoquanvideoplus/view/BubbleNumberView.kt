package com.cytelix.piaoquanvideoplus.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * Red rounded badge with a count. showBadge(null) hides it; the text size is in sp and the
 * margins (the space around the number inside the bubble) in dp.
 */
class BubbleNumberView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var marginVertical = 1
    private var marginHorizon = 5

    init {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        background = GradientDrawable().apply {
            setColor(Color.parseColor("#FF3D3D"))
            cornerRadius = dp(100).toFloat()
        }
        applyPadding()
        visibility = GONE
    }

    private fun dp(value: Int) = (value * resources.displayMetrics.density + 0.5f).toInt()

    private fun applyPadding() {
        setPadding(dp(marginHorizon), dp(marginVertical), dp(marginHorizon), dp(marginVertical))
    }

    fun showBadge(number: String?) {
        if (number.isNullOrEmpty()) {
            visibility = GONE
        } else {
            text = number
            visibility = VISIBLE
        }
    }

    fun setBadgeTextSize(sp: Int) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp.toFloat())
    }

    fun setMarginVertical(dp: Int) {
        marginVertical = dp
        applyPadding()
    }

    fun setMarginHorizon(dp: Int) {
        marginHorizon = dp
        applyPadding()
    }
}
