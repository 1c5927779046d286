/*
 * A RelativeLayout with the same two alpha animations. The fade-in makes the view VISIBLE if it
 * was GONE and raises alpha from 0 to 1. The fade-out lowers alpha from 1 to 0 and removes the
 * view from layout by setting it GONE at the end.
 */
package com.cytelix.piaoquanvideoplus.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

class CustomAlphaRelativeLayout : RelativeLayout {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)


    /**
     * 给view 动态加 alpha 从0->1
     */
    fun start0To1AlphaAnimator(duration: Long = 500) {
        // Only GONE is promoted to VISIBLE. An INVISIBLE view keeps its visibility while its alpha
        // changes.
        if (visibility == View.GONE) {
            visibility = View.VISIBLE
        }
        // The keyframes divide the duration into five equal parts. With the default 500 ms, alpha
        // is 0.2 at 100 ms and 0.9 at 400 ms.
        val alphaAnimator = ObjectAnimator.ofFloat(
            this,
            "alpha",
            0f,
            0.2f, 0.5f, 0.7f, 0.9f, 1f
        )
        alphaAnimator.duration = duration
        alphaAnimator.start()
    }


    /**
     * 给view 动态添加 alpha 从1到0
     */
    fun start1To0AlphaAnimator(duration: Long = 100L) {
        // The fade-out always begins at full opacity and takes 100 ms unless another duration is
        // passed.
        val alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
        alphaAnimator.duration = duration
        alphaAnimator.start()
        // Only onAnimationEnd does anything. If the fade is cancelled, the view stays VISIBLE at a
        // partial alpha.
        alphaAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })
    }
}
