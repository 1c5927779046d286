/*
 * Handles taps on a message header tab. It records whether the tab had unread items, clears its
 * count, sends a buttonClick report, then opens the notify tab directly and any other tab through
 * the login check.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.Constants
import com.cytelix.piaoquanvideoplus.activity.message.MessageTabHeaderActivity
import com.cytelix.piaoquanvideoplus.adapter.tabbar.MessageHeaderAdapter
import com.cytelix.piaoquanvideoplus.common.ExtParams
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.util.doAfterLogin

internal class TabItemClickListener (val fragment: MessageFragment) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // clickId is 1 when the tab's count is above 0, else 0; for example count 3 gives 1, and
        // count 0 or -1 gives 0.
        val extParams = ExtParams(if ((adapter.data[position] as MessageHeaderAdapter.Tab).count > 0) 1 else 0)
        val tabName = (adapter.data[position] as MessageHeaderAdapter.Tab).tabName
        val bizType = Constants.InMessageTabType.getByName(tabName)
        // Must come after extParams is built, because it sets count to -1 and a later check would
        // give clickId 0; only the tapped item is redrawn.
        if ((adapter.data[position] as MessageHeaderAdapter.Tab).count > 0) {
            (adapter.data[position] as MessageHeaderAdapter.Tab).count = -1
            adapter.notifyItemChanged(position)
        }
        bizTypeAndObjectTypeReport(BizTypeAndObjectType(bizType.objType, "buttonClick"), extParams, "shanyinApp-message")
        // Only the notify tab skips doAfterLogin; the others pass the login prompt text and a
        // TabClickAction with the same name and extParams.
        if (tabName == Constants.InMessageTabType.NOTIFY.tabName) {
            MessageTabHeaderActivity.launchActivity(fragment.activity, Constants.InMessageTabType.NOTIFY, extParams.clickId, tabName)
        } else {
            doAfterLogin(fragment.activity!!, "请先登录", TabClickAction(this, tabName, extParams))
        }
    }
}
