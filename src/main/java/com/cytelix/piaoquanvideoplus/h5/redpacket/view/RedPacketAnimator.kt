/*
 * initAnimator hides the target at zero scale and alpha, animateShow brings both to 1 and
 * animateDismiss returns them to 0, each over animationDuration milliseconds.
 */
package com.cytelix.piaoquanvideoplus.h5.redpacket.view

import android.content.Context
import android.view.View
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.enums.PopupAnimation

/**
 * 红包弹窗的缩放透明动画：弹出时从中心放大淡入，消失时缩小淡出。
 */
class RedPacketAnimator(
        private val context: Context,
        duration: Int,
        target: View?,
        popupAnimation: PopupAnimation
) : PopupAnimator(target, duration, popupAnimation) {

    override fun initAnimator() {
        targetView?.run {
            alpha = 0f
            scaleX = 0f
            scaleY = 0f
            // The pivot is set after layout, when width and height are known, so scaling centres
            // on the view's middle at its laid-out size.
            post {
                pivotX = width / 2f
                pivotY = height / 2f
            }
        }
    }

    override fun animateShow() {
        targetView?.post {
            targetView.animate().scaleX(1f).scaleY(1f).alpha(1f)
                    .setDuration(animationDuration.toLong()).start()
        }
    }

    override fun animateDismiss() {
        targetView?.animate()?.scaleX(0f)?.scaleY(0f)?.alpha(0f)
                ?.setDuration(animationDuration.toLong())?.start()
    }
}
