/*
 * Plays a one-time entrance animation from construction: once the posted runnable runs, the image
 * slides in from one full width to its left while fading to opaque, both over 300 ms.
 */
package com.cytelix.piaoquanvideoplus.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

/**
 * 横幅图片入场动画：从左侧滑入并渐显
 */
class AnimBannerImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        startComAnimation()
    }

    private fun startComAnimation() {
        //测量完成后从左侧滑入，同时透明度逐渐变为不透明
        post {
            // Read inside the posted runnable rather than in init, where it is still 0; e.g. a
            // width of 360 px animates translationX from -360 to 0.
            val distance = measuredWidth
            val animator1 = ObjectAnimator.ofFloat(this, "translationX", -distance.toFloat(), 0f)
            val animator2 = ObjectAnimator.ofFloat(this, "alpha", 0.0f, 0.2f, 0.5f, 0.7f, 0.9f, 1f)
            val set = AnimatorSet()
            set.play(animator1).with(animator2)
            set.duration = 300
            set.start()
        }
    }
}
