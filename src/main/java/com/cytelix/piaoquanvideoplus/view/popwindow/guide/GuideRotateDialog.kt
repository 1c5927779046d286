/*
 * Plays a guide animation in a transparent dialog: an upright phone layout turns 90 degrees, is
 * swapped for a sideways phone layout, and then a play icon turns the other way. Each step is
 * started from the previous animation's end callback. A counter captured by those callbacks makes
 * the sequence play twice before the dialog closes itself. The dialog is registered on the default
 * EventBus from onCreate until dismiss, so a FullScreenEvent with isFull true closes it early.
 */
package com.cytelix.piaoquanvideoplus.view.popwindow.guide

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.common.FullScreenEvent
import com.cytelix.piaoquanvideoplus.view.AnimationListenerAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GuideRotateDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registering here pairs with the unregister in dismiss, so FullScreenEvent reaches the
        // dialog only between creation and dismissal.
        EventBus.getDefault().register(this)

        setContentView(R.layout.layout_dialog_rotate_guide)

        // A transparent window background leaves only the layout's own views visible.
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        setCanceledOnTouchOutside(true)

        // Tapping the root view closes the guide early through the overridden dismiss, which also
        // releases the bus registration.
        findViewById<LinearLayout>(com.bytesflow.musicvideoplus.duoshan.R.id.root_view).setOnClickListener {
            dismiss()
        }
        val phoneLayout = findViewById<RelativeLayout>(R.id.phone_layout)
        val horizonPhoneLayout = findViewById<RelativeLayout>(R.id.horizon_phone_layout)
        val playImage = findViewById<ImageView>(R.id.play_icon)
        val rotateArrowImage = findViewById<ImageView>(R.id.rotate_arrow_image)

        // Shared by the nested listeners, this starts at 1 and is raised after each play-icon
        // turn. The first raise gives 2 and the sequence repeats; the second gives 3, which is
        // above 2, so the dialog closes after two runs.
        var repeatCount = 1

        // Turns the upright phone 90 degrees clockwise about its bottom-right corner (pivot
        // fractions 1,1 of its own size); this one instance is restarted for every run.
        var phoneRotateAnimation = RotateAnimation(
            0f, 90f,
            Animation.RELATIVE_TO_SELF, 1F, Animation.RELATIVE_TO_SELF, 1F
        )
        phoneRotateAnimation.duration = 1000
        phoneRotateAnimation.setAnimationListener(object : AnimationListenerAdapter() {


            override fun onAnimationStart(animation: Animation?) {
                super.onAnimationStart(animation)
                // Each start shows the upright phone and hides the sideways one, which resets the
                // views for a repeated run.
                phoneLayout.visibility = View.VISIBLE
                horizonPhoneLayout.visibility = View.INVISIBLE

            }

            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)

                // When the turn ends, the sideways layout replaces the rotated upright phone.
                phoneLayout.visibility = View.INVISIBLE
                horizonPhoneLayout.visibility = View.VISIBLE

                // Turns the play icon 90 degrees anticlockwise about its centre, the opposite of
                // the phone's turn.
                var playRotateAnimation = RotateAnimation(
                    0f, -90f,
                    Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F
                )

                playRotateAnimation?.duration = 1000
                playImage.startAnimation(playRotateAnimation)
                // With fillAfter set, the icon stays at -90 degrees after its turn ends instead of
                // snapping back.
                playRotateAnimation.fillAfter = true


                playRotateAnimation.setAnimationListener(object : AnimationListenerAdapter() {
                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        repeatCount++

                        if (repeatCount > 2) {
                            dismiss()
                        } else {
                            // The next run starts 500 ms after the icon's turn ends.
                            playImage.postDelayed(object : Runnable {
                                override fun run() {
                                    // fillAfter is cleared before the phone turns again, so the
                                    // icon's end pose is not kept into the next run.
                                    playRotateAnimation.fillAfter = false

                                    phoneLayout.startAnimation(phoneRotateAnimation)
                                }
                            }, 500)
                        }
                    }
                })

            }

        })

        phoneLayout.startAnimation(phoneRotateAnimation)

    }

    @Subscribe
    fun onFullScreenEvent(fullScreenEvent: FullScreenEvent) {
        // Only a dialog that is showing reacts, and only to events whose isFull is true.
        if (isShowing) {
            if (fullScreenEvent.isFull) {
                dismiss()
            }
        }

    }

    /**
     * Closing by tap, by loop end or by event all passes through here, which releases the
     * registration made in onCreate.
     */
    override fun dismiss() {
        super.dismiss()
        EventBus.getDefault().unregister(this)
    }
}
