/*
 * Transparent guide dialog that plays a double-tap demonstration once and then closes itself.
 * onCreate chains ScaleAnimation listeners: the finger presses twice, and each press pops a touch
 * point. After that the tap layout gives way to the heart layout, the heart pops in, clickStart is
 * called four times, and a Handler dismisses the dialog 1500 ms later. The dialog registers with
 * EventBus in onCreate and unregisters in dismiss, which also clears the pending delayed close. A
 * FullScreenEvent with isFull closes it early, and tapping the root view closes it at any point.
 */
package com.cytelix.piaoquanvideoplus.view.popwindow.guide

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.common.FullScreenEvent
import com.cytelix.piaoquanvideoplus.view.AnimationListenerAdapter
import com.cytelix.piaoquanvideoplus.view.widget.floatheart.FloatingIv

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GuideDoubleTapDialog(context: Context) : Dialog(context) {
    /**
     * Bound to the constructing thread's looper; it holds only the delayed self-dismiss, which
     * dismiss clears.
     */
    private val mDismissHanlder = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.layout_dialog_double_tap_guide)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(true)
        val guidePoint = findViewById<ImageView>(R.id.guide_point)
        val guideFingerImage = findViewById<ImageView>(R.id.guide_finger_image)
        val tapLayout = findViewById<LinearLayout>(R.id.tap_layout)
        val heartLayout = findViewById<LinearLayout>(R.id.heart_layout)
        val guideHeartImage = findViewById<FloatingIv>(R.id.guide_heart)
        findViewById<RelativeLayout>(R.id.root_view).setOnClickListener { this.dismiss() }
        // The point starts hidden and is only flashed between presses.
        guidePoint.visibility = View.GONE
        // Press counter shared by the nested listeners, starting at 1.
        var count = 1
        // Press-down: shrinks the finger to 80% around its own top-left corner (pivot 0,0) over
        // 300 ms; the same instance is restarted for the second press.
        val scaleAnimation = ScaleAnimation(
            1f,
            0.8f,
            1f,
            0.8f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f
        )
        scaleAnimation.duration = 300
        scaleAnimation.setAnimationListener(object : AnimationListenerAdapter() {
            override fun onAnimationStart(animation: Animation?) {
                super.onAnimationStart(animation)
                guidePoint.visibility = View.GONE
            }

            // On release, the finger grows back from 80% and the point pops from 30% to full size
            // around its centre; both take 300 ms, so they play together.
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                guidePoint.visibility = View.VISIBLE
                val fingerUp = ScaleAnimation(
                    0.8f,
                    1f,
                    0.8f,
                    1f,
                    Animation.RELATIVE_TO_SELF,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    0f
                )
                fingerUp.duration = 300
                guideFingerImage.startAnimation(fingerUp)
                val scaleAnimation1 = ScaleAnimation(
                    0.3f,
                    1f,
                    0.3f,
                    1f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
                )
                scaleAnimation1.duration = 300
                guidePoint.startAnimation(scaleAnimation1)
                scaleAnimation1.setAnimationListener(object : AnimationListenerAdapter() {
                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        guidePoint.visibility = View.GONE
                        // Trace: after the first pop count becomes 2, and the press replays; after
                        // the second it becomes 3, and the heart stage starts, so exactly two
                        // presses are shown.
                        count++
                        if (count <= 2) {
                            guideFingerImage.startAnimation(scaleAnimation)
                        } else {
                            tapLayout.visibility = View.GONE
                            heartLayout.visibility = View.VISIBLE

                            // The heart starts at 130% and settles to full size around its centre
                            // over 500 ms.
                            val scaleAnimation2 = ScaleAnimation(
                                1.3f,
                                1f,
                                1.3f,
                                1f,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF,
                                0.5f
                            )

                            scaleAnimation2.duration = 500
                            guideHeartImage.startAnimation(scaleAnimation2)

                            scaleAnimation2.setAnimationListener(object : AnimationListenerAdapter() {
                                override fun onAnimationEnd(animation: Animation?) {
                                    super.onAnimationEnd(animation)
                                    // Four back-to-back calls once the heart has settled, then the
                                    // dialog schedules its own close.
                                    guideHeartImage.clickStart()
                                    guideHeartImage.clickStart()
                                    guideHeartImage.clickStart()
                                    guideHeartImage.clickStart()

                                    // Closes after 1500 ms; if the dialog is dismissed first,
                                    // dismiss removes this pending callback.
                                    mDismissHanlder.postDelayed({
                                        this@GuideDoubleTapDialog.dismiss()
                                    }, 1500)

                                }
                            })

                        }

                    }
                })

            }
        })

        // Starts the chain; every later step runs from animation listeners.
        guideFingerImage.startAnimation(scaleAnimation)
    }

    /**
     * Delivered only while registered, from onCreate until dismiss; entering full screen closes a
     * showing guide, and other events or a hidden dialog are ignored.
     */
    @Subscribe
    fun onFullScreenEvent(
        fullScreenEvent: FullScreenEvent
    ) {
        if (isShowing) {
            if (fullScreenEvent.isFull) {
                dismiss()
            }
        }
    }

    /**
     * Every close path goes through here (root tap, outside touch, full-screen event or timer), so
     * unregistering and clearing the handler happen each time.
     */
    override fun dismiss() {
        super.dismiss()
        EventBus.getDefault().unregister(this)
        mDismissHanlder.removeCallbacksAndMessages(null)
    }

}
