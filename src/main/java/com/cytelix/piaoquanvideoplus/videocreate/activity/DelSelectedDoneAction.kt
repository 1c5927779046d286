/*
 * After a batch delete, reloads the draft list when the adapter holds zero drafts; a null data
 * list skips the reload.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

class DelSelectedDoneAction(val draftAction: DelSelectedDraftAction) : () -> Unit {

    override fun invoke() {
        draftAction.callback.titleAction.activity.mAdapter?.let {
            if (it.data?.size == 0) {
                draftAction.callback.titleAction.activity.onRefresh()
            }
        }
    }
}
