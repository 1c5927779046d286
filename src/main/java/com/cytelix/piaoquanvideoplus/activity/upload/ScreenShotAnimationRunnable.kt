/*
 * Animates a screenshot image view from where it sits toward the first visible cover in the list,
 * then removes it. A dark background is set first. On a later UI-thread pass, a
 * bounds-and-transform transition is begun on the transition container before the view's layout
 * params change, so that change is what animates. When the transition ends, the view is removed
 * from the container.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import android.graphics.Color
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.ChangeTransform
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.Utils
import com.shuyu.gsyvideoplayer.utils.CommonUtil

internal class ScreenShotAnimationRunnable(
    private val activity: ChooseCoverActivity,
    private val imageView: ImageView,
    private val lp: FrameLayout.LayoutParams,
    private val targetLocationInWindow: IntArray
) : Runnable {
    override fun run() {
        imageView.setBackgroundColor(Color.parseColor("#212223"))
        // Posting defers the work so the transition records the view's start state after the
        // current pass.
        imageView.post {
            val set = TransitionSet()
            set.addTransition(ChangeBounds())
            set.addTransition(ChangeTransform())
            set.setInterpolator(FastOutSlowInInterpolator())
            set.setDuration(500L)
            set.addListener(object : TransitionListenerAdapter() {
                override fun onTransitionEnd(transition: Transition) {
                    super.onTransitionEnd(transition)
                    activity.findViewById<FrameLayout>(R.id.transition_container)
                        .removeView(imageView)
                }
            })

            // This must precede the layoutParams change below, or the change would jump without
            // animation.
            TransitionManager.beginDelayedTransition(
                activity.findViewById<FrameLayout>(R.id.transition_container),
                set
            )
            val recyclerView = activity.findViewById<RecyclerView>(R.id.cover_recycler_view)
            val firstVisiblePosition =
                Utils.findFirstVisibleItemPosition(recyclerView.layoutManager)
            val viewHolder =
                activity.findViewById<RecyclerView>(R.id.cover_recycler_view).findViewHolderForAdapterPosition(firstVisiblePosition)
            // With no holder at the first visible position, for example an empty list, the params
            // stay as they were.
            if (viewHolder != null) {
                lp.width = viewHolder.itemView.width
                lp.height = viewHolder.itemView.height
                // If dip2px returns 20 for 10 and 30 for 15, a target of (100, 400) gives margins
                // 120 and 370.
                lp.leftMargin = targetLocationInWindow[0] + CommonUtil.dip2px(activity, 10f)
                lp.topMargin = targetLocationInWindow[1] - CommonUtil.dip2px(activity, 15f)
                imageView.layoutParams = lp
            }
        }
    }
}
