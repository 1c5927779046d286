/*
 * Centered entry popup for the red-packet activity, built by the companion show(), which reports a
 * window view and creates an XPopup that touches outside cannot close. onCreate starts a
 * ten-minute countdown that rewrites the minute and second text each second, pulses the apply
 * button and shows the total amount. onDismiss cancels that timer. Applying posts a
 * StopRedPacketShakingAnimation event, opens RedPacketActivity and closes the popup.
 */
package com.cytelix.piaoquanvideoplus.h5.redpacket.view

import android.content.Context
import android.os.CountDownTimer
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.core.CenterPopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.ActivityInfo
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.StopRedPacketShakingAnimation
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.h5.redpacket.RedPacketActivity
import org.greenrobot.eventbus.EventBus
import java.text.NumberFormat

class RedPacketActivityWindow(context: Context, private var activityInfo: ActivityInfo): CenterPopupView(context) {

    /**
     * Countdown length in minutes; getCountDownTimer turns it into milliseconds, so 10 gives
     * 600000 ms.
     */
    private var countMinute = 10L
    private var timer: CountDownTimer? = null
    private val duration = 400

    companion object {
        fun show(context: Context, activityInfo: ActivityInfo) {
            bizTypeAndObjectTypeReport("shanyinApp-category", BizTypeAndObjectType("shanyinApp_playActivity_entranceWindow", "windowView"))
            XPopup.Builder(context)
                    .moveUpToKeyboard(false)
                    .hasShadowBg(true)
                    .dismissOnTouchOutside(false)
                    .asCustom(RedPacketActivityWindow(context, activityInfo))
                    .show()
        }
    }

    override fun onCreate() {
        super.onCreate()

        // The timer starts as soon as the popup is created and keeps ticking until onDismiss
        // cancels it.
        timer = getCountDownTimer()
        timer?.start()

        findViewById<TextView>(R.id.apply_activity_button).setOnClickListener {
            bizTypeAndObjectTypeReport("shanyinApp-category", BizTypeAndObjectType("shanyinApp_playActivity_entranceWindow", "buttonClick"))
            EventBus.getDefault().post(StopRedPacketShakingAnimation())
            RedPacketActivity.launchActivity(context, activityInfo)
            dismiss()
        }
        // The amount is divided by 100 before formatting, so 250000 becomes 2500, shown as "2,500"
        // under a locale that groups digits.
        val format = NumberFormat.getNumberInstance().format(activityInfo.activityTotalAmount / 100)
        val totalMoneyText = findViewById<TextView>(R.id.total_money_text)
        totalMoneyText.text = format
        findViewById<ImageView>(R.id.red_packet_window_close).setOnClickListener {
            dismiss()
        }
        // Scales between 100% and 90% around the view's centre, reversing every 800 ms without
        // end, which makes the apply button pulse.
        val scaleAnimation = ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 800
        scaleAnimation.repeatCount = Animation.INFINITE
        scaleAnimation.repeatMode = Animation.REVERSE
        findViewById<TextView>(R.id.apply_activity_button).startAnimation(scaleAnimation)
    }

    private fun getCountDownTimer(): CountDownTimer {
        return object : CountDownTimer(countMinute * 1000 *60, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds left are split into minutes and seconds. For example, 125999 ms
                // gives 125 s, then min 2 and sec 5, displayed as "02" and "05".
                val tempMillis = millisUntilFinished / 1000
                val min = tempMillis / 60
                val sec = tempMillis % 60
                findViewById<TextView>(R.id.count_down_sec_text).text = number(sec)
                findViewById<TextView>(R.id.count_down_min_text).text = number(min)
            }

            override fun onFinish() {
            }
        }
    }

    /**
     * Pads a single digit with a leading zero; values of 10 and up pass through unchanged.
     */
    private fun number(num: Long): String {
        return if (num < 10) {
            "0$num"
        } else {
            "$num"
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        timer?.cancel()
    }

    override fun getPopupAnimator(): PopupAnimator? {
        // The custom animator gets the same duration that getAnimationDuration returns, so the two
        // agree.
        return RedPacketAnimator(context, duration, popupContentView, PopupAnimation.ScaleAlphaFromCenter)
    }

    override fun getAnimationDuration(): Int {
        return duration
    }

    override fun getImplLayoutId(): Int = R.layout.layout_window_red_packet_activity
}
