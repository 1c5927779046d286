/*
 * Shows a floating red-packet entry button that reacts to EventBus events. Its visibility comes
 * from two flags: one set by availability events and one by temporary-hide toggles, so either can
 * hide the view without losing the other's state. A click looks up the current activity info and
 * opens the red-packet page unless that activity has already finished, then sends a click report.
 * The view registers on EventBus when it is built, registers again on attach if needed, and
 * unregisters on detach.
 */
package com.cytelix.piaoquanvideoplus.h5.redpacket.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout

import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.RedPacketAvailableEvent
import com.cytelix.piaoquanvideoplus.common.RedPacketJoinStatusEvent
import com.cytelix.piaoquanvideoplus.common.RedPacketVisibleToggleEvent
import com.cytelix.piaoquanvideoplus.common.StopRedPacketShakingAnimation
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.h5.redpacket.RedPacketActivity
import com.cytelix.piaoquanvideoplus.h5.redpacket.doAfterGetActivityInfo
import com.cytelix.piaoquanvideoplus.h5.redpacket.showCurrentActivityFinish

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RedPacketFloatView : LinearLayout {

    /**
     * Set only by availability events, and true only when the event's flag equals 1.
     */
    private var enable = false
    private var tempHide = false

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    /**
     * Every constructor calls this, so the view always gets its layout, bus registration and click
     * handler however it is created.
     */
    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_red_packet_float_view, this)
        EventBus.getDefault().register(this)
        setOnClickListener {
            clearShakingAnimation()
            // The launch happens inside the callback, while the report call below runs as soon as
            // doAfterGetActivityInfo returns, whether or not the callback has run yet.
            doAfterGetActivityInfo(false) {
                if (!showCurrentActivityFinish(context, it)) {
                    RedPacketActivity.launchActivity(context, it)
                }
            }
            bizTypeAndObjectTypeReport(
                "shanyinApp-category",
                BizTypeAndObjectType("shanyinApp_playActivity_entranceButton", "buttonClick")
            )
        }
    }

    private fun startShakingAnimation() {
        // The pivot sits at half the width and 83% of the height, so the image swings between -8°
        // and 8° around a point near its bottom. Each 500 ms sweep reverses, which gives a 1 s
        // back-and-forth cycle that repeats indefinitely.
        val shakingAnimation =
            RotateAnimation(-8.0F, 8.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.83F)
        shakingAnimation.duration = 500
        shakingAnimation.repeatCount = Animation.INFINITE
        shakingAnimation.repeatMode = Animation.REVERSE
        findViewById<ImageView>(R.id.red_packet_image).startAnimation(shakingAnimation)
    }

    fun clearShakingAnimation() {
    }

    @Subscribe
    fun onRedPacketNewUserEvent(@Suppress("UNUSED_PARAMETER") event: RedPacketJoinStatusEvent) {
    }

    @Subscribe
    fun onRedPacketAvailableEvent(event: RedPacketAvailableEvent) {
        // Any value other than 1, such as 0 or 2, hides the view.
        enable = event.enable == 1
        show()
    }

    @Subscribe
    fun onToggleVisibleTemp(event: RedPacketVisibleToggleEvent) {
        tempHide = event.hide
        show();
    }

    private fun show() {
        // Example: enable true with tempHide true gives GONE. The view is visible only when it is
        // available and not temporarily hidden.
        visibility = if (enable && !tempHide) View.VISIBLE else View.GONE
    }

    @Subscribe
    fun onStopRedPacketShakingAnimation(@Suppress("UNUSED_PARAMETER") event: StopRedPacketShakingAnimation) {
        clearShakingAnimation()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // EventBus rejects registering the same subscriber twice, and initView already registered
        // once. The check skips that first attach but still restores the subscription after an
        // earlier detach.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }
}
