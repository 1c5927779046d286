/*
 * Handles the delete bar shown in manage mode. Select-all and unselect write the activity's
 * select-all flag, and delete goes ahead only when the activity reports that something is
 * selected.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.videocreate.callback.OnHandleListener

class DraftHandleCallback(val titleAction: TitleHandleAction) : OnHandleListener {
    override fun onClose() {
        super.onClose()
    }

    override fun allSelected(selected: Boolean) {
        //全选
        titleAction.activity.isAllSelected = selected
        // The flag is set before the adapter and the count are updated, so they see the new state.
        titleAction.activity.mAdapter?.setSelectedStatus(selected)
        titleAction.activity.updateSeletedNumber()
    }

    override fun onDelSelectedDraft() {
        if (titleAction.activity.isDel()) {
            titleAction.activity.delSelected(DelSelectedDraftAction(this))
        } else {
            // The toast asks the user to choose the drafts to delete first.
            ToastUtil.showToast("请先选择要删除的草稿")
        }

    }

    override fun unSelected(selected: Boolean) {
        //取消全选
        titleAction.activity.isAllSelected = selected
    }
}
