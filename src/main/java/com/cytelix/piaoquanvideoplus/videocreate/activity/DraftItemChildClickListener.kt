/*
 * Routes taps on a draft row's child views. Every tap is logged with the row's draft id, and any
 * tap made while all drafts are selected first resets the delete bar's select-all state. The more
 * icon opens the action popup bound to this row. A tap on the row toggles its selection in manage
 * or select-all mode and otherwise calls goPush with false. A tap on the selection box always
 * toggles.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.draft.ReportDraftExtParams
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.PushItem
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.pushDraftLog
import com.cytelix.piaoquanvideoplus.videocreate.draft.ui.DraftHandleWindow
import com.cytelix.piaoquanvideoplus.videocreate.draft.ui.DraftViewController

class DraftItemChildClickListener(val activity: MyDraftListActivity) : OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        //草稿箱item的点击事件
        pushDraftLog(PushItem.CLICK_DRAFT_LISTS_ITEM, ReportDraftExtParams(activity.mAdapter?.data?.get(position)?.draftboxId))
        // Only the delete bar's indicator is reset here; isAllSelected itself is left unchanged.
        if (activity.isAllSelected) {
            DraftViewController.updateSelectedStatus(false, activity.findViewById<ConstraintLayout>(R.id.del_handle))
        }
        when (view.id) {
            R.id.iv_more_handle -> {
                val temp = activity.mAdapter?.data?.get(position)
                // The popup listener keeps this position, so every popup action works on this row.
                DraftHandleWindow.show(
                        activity,
                        temp, DraftPopHandleListener(this, position, adapter)
                )
            }
            R.id.draft_item -> {
                if (activity.isAllSelected || activity.isSelected) {
                    activity.handleSeletedViewStatus(position)
                } else {
                    activity.goPush(adapter, position, false)
                }
            }
            R.id.ll_selected_view -> {
                activity.handleSeletedViewStatus(position)
            }
        }
    }
}
