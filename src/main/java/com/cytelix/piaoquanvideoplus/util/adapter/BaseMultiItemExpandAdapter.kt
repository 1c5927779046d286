/*
 * Extends BaseMultiItemQuickAdapter in two ways. The constructor decides which list the base
 * keeps: a mutable list of a matching type is passed through as is, and other lists are copied.
 * Payload binds go to a four-argument convert that also receives the adapter position. Load-more
 * paging comes from implementing LoadMoreModule.
 */
package com.cytelix.piaoquanvideoplus.util.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Multi-type adapter base: each item's type picks the layout registered with addItemType.
 * Takes a read-only list too (copied); an ArrayList or CopyOnWriteArrayList is used as the adapter's
 * data itself, so the caller's list grows with the adapter.
 * Its subclasses and their callers (feed grid, search results, presenters) page through loadMoreModule.
 */
abstract class BaseMultiItemExpandAdapter<T : MultiItemEntity, VH : BaseViewHolder>(data: List<T>? = null) :
    BaseMultiItemQuickAdapter<T, VH>(data as? ArrayList<T> ?: data as? java.util.concurrent.CopyOnWriteArrayList<T> ?: data?.toMutableList()), LoadMoreModule {

    /** A partial bind (payloads not empty), told the item's adapter position as well. */
    open fun convert(helper: VH, item: T, position: Int, payloads: MutableList<Any>) {
    }

    /**
     * Copies payloads into a new mutable list, so changes to it do not reach the base.
     * adapterPosition is RecyclerView.NO_POSITION (-1) while the holder has no adapter position.
     */
    override fun convert(holder: VH, item: T, payloads: List<Any>) {
        convert(holder, item, holder.adapterPosition, payloads.toMutableList())
    }
}
