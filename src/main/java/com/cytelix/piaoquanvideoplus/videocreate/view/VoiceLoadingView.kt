/*
 * Shows a loading icon that spins, inflated from layout_voice_loading_view. startLoading and
 * stopLoading share state only through the animation attached to the voice_loading_icon ImageView,
 * which tells each call whether the icon is already spinning.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import com.cytelix.piaoquanvideoplus.R

class VoiceLoadingView : FrameLayout {
    /**
     * Every constructor inflates the same layout into this view, so the icon exists whichever one
     * is used.
     */
    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.layout_voice_loading_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_voice_loading_view, this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.layout_voice_loading_view, this)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
    }

    fun setLoadingColor(isWhite: Boolean) {
        if (isWhite) {
            // Only the image changes; a rotation already attached to the ImageView keeps running.
            findViewById<ImageView>(R.id.voice_loading_icon).setImageResource(R.mipmap.voice_loading_icon)
        } else {
            findViewById<ImageView>(R.id.voice_loading_icon).setImageResource(R.mipmap.voice_loading_icon_white)
        }
    }

    fun startLoading() {
        // Already spinning: returning here keeps repeated calls from restarting the turn at 0
        // degrees.
        if (findViewById<ImageView>(R.id.voice_loading_icon).animation != null) return
        // Pivots at the icon's centre; each one-second turn accelerates, repeating until cleared.
        val rotate = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f)
        rotate.duration = 1000
        rotate.interpolator = AccelerateInterpolator()
        rotate.repeatCount = Animation.INFINITE
        findViewById<ImageView>(R.id.voice_loading_icon).startAnimation(rotate)
    }

    fun stopLoading() {
        // Clearing detaches the animation, so a later startLoading builds a new one.
        if (findViewById<ImageView>(R.id.voice_loading_icon).animation == null) return
        findViewById<ImageView>(R.id.voice_loading_icon).clearAnimation()

    }
}
