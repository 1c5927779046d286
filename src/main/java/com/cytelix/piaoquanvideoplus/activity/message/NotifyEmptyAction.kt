/*
 * Function object that, when invoked, fills the message page's status view with the notification
 * tab's empty state: an icon, two texts and a publish button. The button's click goes to
 * NotifyEmptyClickListener, which holds this action to reach the activity.
 */
package com.cytelix.piaoquanvideoplus.activity.message

import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.view.PQStatusView

internal class NotifyEmptyAction
/**
 * @param activity 展示空页面的消息页
 */
(val activity: MessageTabHeaderActivity) : () -> Unit {

    override fun invoke() {
        showNotifyEmptyView()
    }

    private fun showNotifyEmptyView() {
        activity.findViewById<PQStatusView>(R.id.statusview).showEmptyView(
                true,
                R.mipmap.message_tab_in_notify,
                "还没有通知",
                "发布作品试一试",
                R.drawable.like_button_background,
                R.mipmap.to_publish,
                "去发布", NotifyEmptyClickListener(this))
    }
}
