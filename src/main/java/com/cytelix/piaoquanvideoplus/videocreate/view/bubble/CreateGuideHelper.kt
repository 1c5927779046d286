/*
 * Places a tappable guide image over a root view, positioned against an anchor view, and decides
 * per draft whether the add-music tip may appear. attach first clears any guide images already in
 * the root, measures the new AutoDismissImageView at its natural size, and derives frame margins
 * from the anchor's on-screen position and the chosen Direction. It then adds the image and wires
 * its click. The image removes itself five seconds after attaching or when tapped; isGuideShow and
 * removeGuideView find guides by checking only the root's direct children for that type.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view.bubble

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import com.cytelix.module.common.PrefUtils
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.util.getDp

class CreateGuideHelper {

    /**
     * Guide image that detaches itself from its parent; the timer starts in onAttachedToWindow, so
     * each attach schedules its own removal.
     */
    class AutoDismissImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
    ) : AppCompatImageView(context, attrs, defStyleAttr) {

        private val mDismissHandler = Handler()

        /**
         * Does nothing when the view is already detached or its parent is not a ViewGroup, so the
         * timer and a click can both call it.
         */
        private fun removeSelf() {
            val parent = parent
            if (parent is ViewGroup) {
                parent.removeView(this)
            }
        }

        override fun onAttachedToWindow() {
            super.onAttachedToWindow()
            mDismissHandler.postDelayed({
                removeSelf()
            }, 5 * 1000)
        }

        /**
         * Replaces any earlier click listener. A tap first clears every pending message on this
         * view's handler so the timed removal cannot run, then removes the view, then runs the
         * optional callback.
         */
        fun doClickAction(clickAction: (() -> Unit)?) {
            setOnClickListener {
                mDismissHandler.removeCallbacksAndMessages(null)
                removeSelf()
                clickAction?.invoke()
            }
        }
    }

    companion object {

        /**
         * Selects which margin formula attach uses relative to the anchor.
         */
        enum class Direction {
            Top,
            Left,
            Bottom,
            Right,
            TopAlignRight
        }

        /**
         * Margins come from screen coordinates, so the image lines up with the anchor when
         * rootView's origin is the screen's top-left. Nothing is added when rootView is not a
         * ViewGroup.
         */
        fun attach(
            anchorView: View,
            rootView: View,
            imageSrc: Int,
            direction: Direction,
            clickAction: (() -> Unit)? = null
        ) {
            // Clearing first keeps guides added through this method from stacking in the same
            // root.
            removeGuideView(rootView)

            val context = anchorView.context
            val view = AutoDismissImageView(context)
            view.setImageResource(imageSrc)

            val params = FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            val location = IntArray(2)
            anchorView.getLocationOnScreen(location)
            if (rootView is ViewGroup) {
                // UNSPECIFIED specs make the image report its intrinsic drawable size, which the
                // margin formulas need before any layout pass.
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                val width = view.measuredWidth
                val height = view.measuredHeight
                when (direction) {
                    Direction.Top -> {
                        // Directly above the anchor and centred on the screen: anchor top 800 and
                        // image height 120 give topMargin 680; screen width 1080 and image width
                        // 300 give leftMargin 390.
                        params.topMargin = location[1] - height
                        params.leftMargin = App.get().screenWidth / 2 - width / 2
                    }
                    Direction.Left -> {
                        // Centred vertically on the anchor, with the image's right edge at the
                        // anchor's left edge.
                        params.topMargin = location[1] + anchorView.height / 2 - height / 2
                        params.leftMargin = location[0] - width
                    }
                    Direction.Bottom -> {
                        // 5dp below the anchor's bottom, with the image's right edge 22dp in from
                        // the screen's right edge.
                        params.topMargin = location[1] + anchorView.height + 5.getDp()
                        params.leftMargin = App.get().screenWidth - width - 22.getDp()
                    }
                    Direction.Right -> {
                    }
                    Direction.TopAlignRight -> {
                        // Above the anchor with right edges aligned: anchor x 600 and width 200
                        // with image width 300 give leftMargin 500.
                        params.topMargin = location[1] - height
                        params.leftMargin = location[0] + anchorView.width - width
                    }
                }
                rootView.addView(view, params)
                view.doClickAction(clickAction)
            }
        }

        fun isGuideShow(decorView: View): Boolean {
            if (decorView is ViewGroup) {
                val count = decorView.childCount
                for (i in 0 until count) {
                    val childAt = decorView.getChildAt(i)
                    if (childAt is AutoDismissImageView) {
                        return true
                    }
                }
            }
            return false
        }

        fun removeGuideView(rootView: View) {
            if (rootView is ViewGroup) {
                // Views are collected first and removed afterwards, because removing while
                // indexing up to the original childCount would shift later children and skip some
                // of them.
                val needRemovedView = mutableListOf<View>()
                val count = rootView.childCount
                for (i in 0 until count) {
                    val childAt = rootView.getChildAt(i)
                    if (childAt is AutoDismissImageView) {
                        needRemovedView.add(childAt)
                    }
                }
                if (needRemovedView.isNotEmpty()) {
                    for (view in needRemovedView) {
                        rootView.removeView(view)
                    }
                }
            }
        }

        // The add-music tip is shown for at most three drafts, until it has been clicked once
        fun needShowAddMusic(context: Context, draftId: String): Boolean {
            // This flag is read here but never written in this method; once it is true, the answer
            // is always false.
            val isClicked = PrefUtils.getBoolean(context, "ADD_MUSIC_TIPS_CLICKED", false)
            if (isClicked) {
                return false
            }

            // An empty id is rejected before anything is recorded.
            if (draftId.isEmpty()) {
                return false
            }

            // The check records the draft as a side effect, so asking again for the same draft
            // returns false. For example, the first call with "a" stores "a" and returns true, and
            // a second call with "a" returns false.
            val recordProjectIds = PrefUtils.getString(context, "ADD_MUSIC_PROJECT_IDS", "")
            if (recordProjectIds.isEmpty()) {
                PrefUtils.putString(context, "ADD_MUSIC_PROJECT_IDS", draftId)
                return true
            } else {
                val ids = recordProjectIds.split(",")
                if (ids.contains(draftId)) {
                    return false
                }
                // Stored "a,b" plus new "c" becomes "a,b,c" and returns true. Once three ids are
                // stored, every new draft gets false.
                if (ids.size < 3) {
                    PrefUtils.putString(context, "ADD_MUSIC_PROJECT_IDS", "$recordProjectIds,$draftId")
                    return true
                }
            }
            return false

        }
    }

}
