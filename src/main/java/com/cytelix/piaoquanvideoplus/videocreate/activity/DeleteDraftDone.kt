/*
 * Runs after a single draft is deleted: it reloads the list if the adapter is left empty, updates
 * the title, then logs the delete event with the draft id that was saved beforehand.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import com.cytelix.piaoquanvideoplus.videocreate.draft.ReportDraftExtParams
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.PushItem
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.pushDraftLog

class DeleteDraftDone(val delAction: DelDraftAction) : () -> Unit {
    override fun invoke() {
        val activity = delAction.popListener.itemListener.activity
        // A null adapter or data list does not count as empty, so no reload happens.
        if (activity.mAdapter?.data?.size == 0) {
            activity.onRefresh()
        }
        activity.updateTitle()
        //草稿删除
        pushDraftLog(PushItem.CLICK_DRAFT_ITEM_DEL,
                ReportDraftExtParams(delAction.tempDraftId))
    }

}
