package com.cytelix.piaoquanvideoplus.view.textview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text followed by dots that count up (".", "..", "...") while the view is shown, for work in
 * progress.
 */
class LoadingTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var plainText: CharSequence = ""
    private var dots = 0

    private val tick = object : Runnable {
        override fun run() {
            dots = (dots + 1) % 4
            text = plainText.toString() + ".".repeat(dots)
            postDelayed(this, 400)
        }
    }

    fun setPlainText(text: CharSequence?) {
        plainText = text ?: ""
        dots = 0
        this.text = plainText
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        removeCallbacks(tick)
        postDelayed(tick, 400)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}
