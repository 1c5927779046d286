/*
 * Marks the popup's draft as selected, then asks the activity to delete drafts, passing
 * DeleteDraftDone as the callback.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

class DelDraftAction(val popListener: DraftPopHandleListener, val tempDraftId: String?) :()->Unit{

    override fun invoke() {
        popListener.itemListener.activity.mAdapter?.data?.get(popListener.position)?.isSelected = true
        popListener.itemListener.activity.doDelDraft(DeleteDraftDone(this))
    }
}
