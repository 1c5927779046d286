/*
 * Centered popup created by the companion show(), which reports a window view before building it.
 * Tapping the backdrop closes it. Each of the two buttons reports its own click, opens
 * RedPacketActivity and then dismisses; the second button also passes true to launchActivity. The
 * expected amount comes from guessAmount through Utils.formatMoneyDisplay.
 */
package com.cytelix.piaoquanvideoplus.h5.redpacket.view

import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.ActivityInfo
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.h5.redpacket.RedPacketActivity
import com.cytelix.piaoquanvideoplus.util.Utils

class RedPacketCompleteWindow(context: Context, private var activityInfo: ActivityInfo): CenterPopupView(context) {

    companion object {
        fun show(context: Context, activityInfo: ActivityInfo) {
            bizTypeAndObjectTypeReport("shanyinApp-category", BizTypeAndObjectType("shanyinApp_playActivity_missionCompleteWindow", "windowView"))
            XPopup.Builder(context)
                .moveUpToKeyboard(false)
                .hasShadowBg(true)
                .asCustom(RedPacketCompleteWindow(context, activityInfo))
                .show()
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The click listener on the whole root layout closes the popup. The buttons have their own
        // listeners, so taps on them are handled there instead.
        findViewById<RelativeLayout>(R.id.root_view).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.complete_go_h5).setOnClickListener {
            bizTypeAndObjectTypeReport("shanyinApp-category", BizTypeAndObjectType("shanyinApp_playActivity_completeOpenH5", "buttonClick"))
            RedPacketActivity.launchActivity(context, activityInfo)
            dismiss()
        }
        findViewById<TextView>(R.id.complete_go_h5_and_pay).setOnClickListener {
            bizTypeAndObjectTypeReport("shanyinApp-category", BizTypeAndObjectType("shanyinApp_playActivity_completeOpenH5AndPayment", "buttonClick"))
            RedPacketActivity.launchActivity(context, activityInfo, true)
            dismiss()
        }

        val expectMoneyText = findViewById<TextView>(R.id.expect_money_text)
        // guessAmount is converted to Long before formatting, which drops any fractional part if
        // it is a floating type.
        expectMoneyText.text = Utils.formatMoneyDisplay(activityInfo.guessAmount.toLong())
    }

    override fun getImplLayoutId(): Int = R.layout.layout_window_red_packet_complete
}
