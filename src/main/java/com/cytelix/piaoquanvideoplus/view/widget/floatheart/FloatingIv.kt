package com.cytelix.piaoquanvideoplus.view.widget.floatheart

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.cytelix.piaoquanvideoplus.R
import java.util.Random

/**
 * Area from whose bottom centre a heart floats up, drifting sideways and fading out, on each
 * [clickStart].
 */
open class FloatingIv @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val random = Random()
    private val heartSize = (28 * resources.displayMetrics.density).toInt()

    fun clickStart() {
        val heart = ImageView(context).apply { setImageResource(R.mipmap.icon_like) }
        addView(heart, LayoutParams(heartSize, heartSize, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        val rise = (if (height > 0) height else heartSize * 4).toFloat() - heartSize
        val drift = (random.nextFloat() - 0.5f) * heartSize * 2
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(heart, TRANSLATION_Y, 0f, -rise),
                ObjectAnimator.ofFloat(heart, TRANSLATION_X, 0f, drift),
                ObjectAnimator.ofFloat(heart, ALPHA, 1f, 0f),
                ObjectAnimator.ofFloat(heart, SCALE_X, 0.6f, 1.2f),
                ObjectAnimator.ofFloat(heart, SCALE_Y, 0.6f, 1.2f)
            )
            duration = 1500
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    removeView(heart)
                }
            })
            start()
        }
    }
}
