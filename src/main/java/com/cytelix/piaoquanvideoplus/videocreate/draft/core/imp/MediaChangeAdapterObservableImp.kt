/*
 * Base adapter that is also an observable draft source. At construction it creates a DraftControl
 * bound to itself and answers that control's getDraftData with a snapshot of the adapter's current
 * list. unregisterAdapterDataObserver detaches and drops the control, and it is never recreated.
 * Subclasses fill in convert.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.util.adapter.BaseMultiItemExpandAdapter
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.DraftControl
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.DraftData
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.ExData
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.IObservable
import com.cytelix.piaoquanvideoplus.videocreate.service.DispatchDraftHandleMessage

/**
 *
 * 可观察对象
 */
abstract class MediaChangeAdapterObservableImp<Draft : DispatchDraftHandleMessage, T : MultiItemEntity, K : BaseViewHolder>(
    data: List<T>?
) : BaseMultiItemExpandAdapter<T, K>(data), IObservable<Draft>, DraftControl.IDraftData {

    private val TAG: String = javaClass.simpleName

    /**
     * Made from this adapter during construction; it stays null once unregistered.
     */
    private var mDraftControl: DraftControl<DispatchDraftHandleMessage>? = DraftControl(this)

    fun unregisterAdapterDataObserver() {
        LogUtils.d(TAG, "unregisterAdapterDataObserver")
        mDraftControl?.unregisterAdapterDataObserver()
        // A second call only logs, because the safe call skips the now-null control.
        mDraftControl = null
    }

    /**
     * 草稿续操作的上下文背景
     */
    override fun getDraftData(): DraftData {
        // The snapshot uses the adapter's current data list as the draft data, with 2 as the
        // draft type.
        val draftData: DraftData = DraftData(
            2,
            ExData(
                data = data
            )
        )
        // A new DraftData is built on every call, so later changes to the list appear in the next
        // snapshot.
        return draftData
    }

    /**
     * convert(holder: K, item: T)应该由子类实现
     */
    override fun convert(holder: K, item: T) {

    }
}
