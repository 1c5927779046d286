/*
 * Deletes the selected drafts through the activity, handing over DelSelectedDoneAction as the
 * follow-up.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

class DelSelectedDraftAction(val callback: DraftHandleCallback) : () -> Unit {

    override fun invoke() {
        callback.titleAction.activity.doDelDraft(DelSelectedDoneAction(this))
    }
}
