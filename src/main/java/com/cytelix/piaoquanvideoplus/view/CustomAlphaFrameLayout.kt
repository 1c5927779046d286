/*
 * A FrameLayout that fades itself in and out with an ObjectAnimator on its alpha property. The
 * fade-out sets the view GONE when it ends, and the fade-in reverses that by making a GONE view
 * VISIBLE before animating. The class is open so that it can be subclassed.
 */
package com.cytelix.piaoquanvideoplus.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

open class CustomAlphaFrameLayout : FrameLayout {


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
        // Only GONE is changed. An INVISIBLE view stays invisible while its alpha animates.
        if (visibility == View.GONE) {
            visibility = View.VISIBLE
        }
        // The six keyframes are spread evenly over the duration, so at the default 500 ms each of
        // the five steps lasts 100 ms. The fade always starts at 0, even if the view is already
        // opaque.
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
        val alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
        alphaAnimator.duration = duration
        alphaAnimator.start()
        // Only the end callback acts. A cancelled fade-out leaves the view visible at a partial
        // alpha.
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
