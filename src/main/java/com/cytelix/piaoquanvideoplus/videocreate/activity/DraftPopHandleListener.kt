/*
 * Carries out the more-popup actions for one row, fixed by its position, against
 * MyDraftListActivity. Each action reads the draft at that position from the adapter. Delete goes
 * through delSelected with a DelDraftAction. Rename and copy act on that draft directly. Go-push
 * and edit both call goPush, with true and false respectively.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytelix.piaoquanvideoplus.videocreate.callback.OnDraftPopHandleListener
import com.cytelix.piaoquanvideoplus.videocreate.draft.ReportDraftExtParams
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.PushItem
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.pushDraftLog

class DraftPopHandleListener(val itemListener: DraftItemChildClickListener, val position: Int, val adapter: BaseQuickAdapter<*, *>) : OnDraftPopHandleListener {
    override fun onClose() {

    }

    override fun onDel() {
        super.onDel()
        // The id is read before deletion so DeleteDraftDone can still log it after the row is
        // gone.
        val temp = itemListener.activity.mAdapter?.data?.get(position)?.draftboxId
        itemListener.activity.delSelected(DelDraftAction(this, temp))
    }

    override fun onRename(name: String) {
        super.onRename(name)
        val activity = itemListener.activity
        val temp = activity.mAdapter?.data?.get(position)?.draftboxId
        // Renaming is skipped when there is no draft or id at this position, but the rename event
        // is still logged.
        temp?.let {
            activity.renameDraft(it, name)
        }
        //草稿重命名
        pushDraftLog(PushItem.CLICK_DRAFT_ITEM_RENAME, ReportDraftExtParams(temp))

    }

    override fun onCopy() {
        super.onCopy()
        val activity = itemListener.activity
        // Copying and its log both happen only when a draft exists at this position.
        activity.mAdapter?.data?.get(position)?.let {
            //草稿复制
            pushDraftLog(PushItem.CLICK_DRAFT_ITEM_COPY, ReportDraftExtParams(it.draftboxId))
            activity.copyDraft(it)
        }
    }

    override fun onGoPush() {
        super.onGoPush()
        val activity = itemListener.activity
        // Passing true is what separates this from onEdit, which passes false.
        activity.goPush(adapter, position, true)
        //草稿去投稿
        pushDraftLog(PushItem.CLICK_DRAFT_ITEM_GOPUSH, ReportDraftExtParams(activity.mAdapter?.data?.get(position)?.draftboxId))
    }

    override fun onEdit() {
        super.onEdit()
        val activity = itemListener.activity
        //草稿item继续编辑
        pushDraftLog(PushItem.CLICK_DRAFT_ITEM_EDIT,
                ReportDraftExtParams(activity.mAdapter?.data?.get(position)?.draftboxId))
        activity.goPush(adapter, position, false)
    }


}
