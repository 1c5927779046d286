/*
 * Plays a tap guide in a transparent dialog: a finger image shrinks as if pressing, then grows
 * back while a point under it expands like a ripple. Each stage is started from the previous
 * animation's end callback. A counter captured by those callbacks allows three press cycles, each
 * one second after the last, and then closes the dialog. From onCreate until dismiss the dialog is
 * on the default EventBus, so a FullScreenEvent with isFull true closes it early.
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
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.common.FullScreenEvent
import com.cytelix.piaoquanvideoplus.view.AnimationListenerAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GuideSingleTapDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in dismiss, so FullScreenEvent reaches the dialog only while
        // it exists.
        EventBus.getDefault().register(this)
        setContentView(R.layout.layout_dialog_single_tap_guide)

        window?.setBackgroundDrawableResource(android.R.color.transparent)

        setCanceledOnTouchOutside(true)

        findViewById<LinearLayout>(com.bytesflow.musicvideoplus.duoshan.R.id.root_view).setOnClickListener {

            dismiss()
        }
        val guidePoint = findViewById<ImageView>(R.id.guide_point)
        val guideFingerImage = findViewById<ImageView>(R.id.guide_finger_image)

        // The point stays hidden until the first press finishes.
        guidePoint.visibility = View.GONE

        // Raised after each ripple: values 2 and 3 schedule another press, and 4 is above 3 and
        // closes the dialog, so exactly three cycles play.
        var repeatCount = 1
        // Shrinks the finger to 80% over 500 ms about its top-left corner (pivot 0,0) to show a
        // press; this instance is reused for every cycle.
        val fingerScaleAnimation = ScaleAnimation(
            1f,
            0.8f,
            1f,
            0.8f,
            Animation.RELATIVE_TO_SELF,
            0f,
            Animation.RELATIVE_TO_SELF,
            0f
        )
        fingerScaleAnimation.duration = 500

        fingerScaleAnimation.setAnimationListener(object : AnimationListenerAdapter() {
            override fun onAnimationStart(animation: Animation?) {
                super.onAnimationStart(animation)
                // Hiding the point at each press start means it appears only once the press
                // completes.
                guidePoint.visibility = View.GONE
            }

            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                guidePoint.visibility = View.VISIBLE
                // Scales the finger back from 80% to full size about the same corner, showing the
                // release.
                val animation1 =
                    ScaleAnimation(0.8f, 1f, 0.8f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f)
                animation1.duration = 500
                guideFingerImage.startAnimation(animation1)

                // Meanwhile the point grows from 30% to full size about its centre, also over 500
                // ms, so both finish together.
                val animation2 = ScaleAnimation(
                    0.3f,
                    1f,
                    0.3f,
                    1f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f,
                    Animation.RELATIVE_TO_SELF,
                    0.5f
                )
                animation2.duration = 500
                guidePoint.startAnimation(animation2)

                // The cycle's end is timed by the point's ripple, after which the point is hidden
                // again.
                animation2.setAnimationListener(object : AnimationListenerAdapter() {
                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        guidePoint.visibility = View.GONE

                        repeatCount++

                        if (repeatCount > 3) {
                            dismiss()
                        } else {
                            // The next press is posted 1000 ms later on a Handler bound to the
                            // thread running this callback.
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    guideFingerImage.startAnimation(fingerScaleAnimation)
                                }
                            }, 1000)
                        }
                    }
                })

            }
        })

        guideFingerImage.startAnimation(fingerScaleAnimation)


    }

    @Subscribe
    fun onFullScreenEvent(fullScreenEvent: FullScreenEvent) {
        // A dialog that is not showing ignores the event, and so does one whose event has isFull
        // false.
        if (isShowing) {
            if (fullScreenEvent.isFull) {
                dismiss()
            }
        }

    }

    /**
     * Closing by tap, by the last cycle or by event all passes through here, which releases the
     * registration made in onCreate.
     */
    override fun dismiss() {
        super.dismiss()
        EventBus.getDefault().unregister(this)
    }

}
