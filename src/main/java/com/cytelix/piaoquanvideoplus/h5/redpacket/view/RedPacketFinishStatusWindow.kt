/*
 * Centered popup that shows a result, switching each label, icon and button on whether
 * preFinishStatus equals 2. It reports a success or failure window view as soon as it is created.
 * On success it shows preShareMoney, and the button closes the popup and opens the share window.
 * Otherwise it shows the crying icon and a notice with preCalShareMoney, and the button opens
 * RedPacketActivity. Tapping the backdrop closes it either way.
 */
package com.cytelix.piaoquanvideoplus.h5.redpacket.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.ActivityInfo
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.h5.redpacket.RedPacketActivity
import com.cytelix.piaoquanvideoplus.h5.redpacket.showActivityShareWindow
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.view.widget.rclayout.RCRelativeLayout

class RedPacketFinishStatusWindow(context: Context, private var activityInfo: ActivityInfo): CenterPopupView(context) {

    companion object {
        fun show(context: Context, activityInfo: ActivityInfo) {
            XPopup.Builder(context)
                .moveUpToKeyboard(false)
                .hasShadowBg(true)
                .asCustom(RedPacketFinishStatusWindow(context, activityInfo))
                .show()
        }
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<RelativeLayout>(R.id.root_view).setOnClickListener {
            dismiss()
        }

        // Only status 2 counts as finished; any other value takes the failure layout.
        val hasFinish = activityInfo.preFinishStatus == 2

        // 窗口曝光事件上报
        val findLaunchKey = if (hasFinish) "shanyinApp_playActivity_missionSuccessWindow" else "shanyinApp_playActivity_missionFailWindow"
        bizTypeAndObjectTypeReport("shanyinApp-category", BizTypeAndObjectType(findLaunchKey, "windowView"))
        findViewById<TextView>(R.id.finish_status_button).setOnClickListener {
            if (hasFinish) {
                // On success the popup closes before the click is reported and the share window
                // opens; the failure branch closes last.
                dismiss()
                bizTypeAndObjectTypeReport("shanyinApp-category", BizTypeAndObjectType("shanyinApp_playActivity_missionSuccessWindow_share", "buttonClick"))
                // showActivityShareWindow is an extension on Context imported from the redpacket
                // package, here given two tag strings.
                context.showActivityShareWindow("shanyinApp-finish-window", "shanyinApp-category")
            } else {
                bizTypeAndObjectTypeReport("shanyinApp-category", BizTypeAndObjectType("shanyinApp_playActivity_missionFailWindowOpenH5", "buttonClick"))
                RedPacketActivity.launchActivity(context, activityInfo)
                dismiss()
            }
        }

        findViewById<TextView>(R.id.finish_status_button).text = if (hasFinish) "分享给好友炫耀下" else "继续瓜分红包"

        findViewById<TextView>(R.id.finish_status_title_text).text = if (hasFinish) "恭喜你" else "很遗憾"

        findViewById<TextView>(R.id.finish_status_sub_title_text).text = if (hasFinish) "昨日比赛瓜分到红包" else "你昨日未完成比赛任务\n错失了一个亿"

        // 状态区
        findViewById<RCRelativeLayout>(R.id.finish_status_money_container).visibility = if (hasFinish) View.VISIBLE else View.GONE
        // Together with the money container above, exactly one state is visible: success shows
        // only the money box, and failure hides it and shows the icon and the notice.
        findViewById<ImageView>(R.id.finish_status_cry_icon).visibility = if (hasFinish) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.finish_status_notification).visibility = if (hasFinish) View.GONE else View.VISIBLE

        if (hasFinish) {
            // Only the text of the visible state is filled in; the hidden view keeps its layout
            // default.
            findViewById<TextView>(R.id.finish_status_money_text).text = Utils.formatMoneyDisplay(activityInfo.preShareMoney.toLong())
        } else {
            findViewById<TextView>(R.id.finish_status_notification_text).text = "昨日人均瓜分红包：" + Utils.formatMoneyDisplay(activityInfo.preCalShareMoney.toLong()) + "元"
        }
    }

    override fun getImplLayoutId(): Int = R.layout.layout_window_red_packet_finish_status
}
