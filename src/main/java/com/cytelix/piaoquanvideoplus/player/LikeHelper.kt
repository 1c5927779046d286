package com.cytelix.piaoquanvideoplus.player

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.cytelix.piaoquanvideoplus.R

/**
 * 双击喜欢：在 (x, y) 处放一颗心，放大上浮淡出后移除
 */
fun addHeartView(parent: ViewGroup, context: Context, x: Float, y: Float) {
    val size = (80 * context.resources.displayMetrics.density).toInt()
    val heart = ImageView(context)
    heart.setImageResource(R.drawable.like_heart)
    val location = IntArray(2)
    parent.getLocationOnScreen(location)
    heart.x = x - location[0] - size / 2f
    heart.y = y - location[1] - size / 2f
    parent.addView(heart, FrameLayout.LayoutParams(size, size))
    AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(heart, "scaleX", 0.6f, 1.2f),
            ObjectAnimator.ofFloat(heart, "scaleY", 0.6f, 1.2f),
            ObjectAnimator.ofFloat(heart, "translationY", heart.y, heart.y - size),
            ObjectAnimator.ofFloat(heart, "alpha", 1f, 0f)
        )
        duration = 800
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                parent.removeView(heart)
            }
        })
        start()
    }
}

/**
 * 分享成功：分享图标弹跳一下，结束后 onEnd 刷新分享数
 */
fun startShareCountAnimation(parent: ViewGroup, view: ImageView, context: Context, onEnd: () -> Unit) {
    AnimatorSet().apply {
        playTogether(
            ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.3f, 1f),
            ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.3f, 1f)
        )
        duration = 400
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                onEnd()
            }
        })
        start()
    }
}
