/*
 * Binds each DraftBean to a draft row: the title is always the same fixed text, and the time is
 * the bean's createTime. A null list gives an empty adapter, and a given list is copied with
 * toMutableList.
 */
package com.cytelix.piaoquanvideoplus.videocreate.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.videocreate.draft.DraftBean

/**
 * The local drafts of the draft window: each row shows its creation time; a tap opens it.
 */
class DraftListAdapter(data: List<DraftBean>?) :
    BaseQuickAdapter<DraftBean, BaseViewHolder>(R.layout.layout_draft_list_item, data?.toMutableList() ?: mutableListOf()) {

    override fun convert(holder: BaseViewHolder, item: DraftBean) {
        holder.setText(R.id.tv_draft_title, "草稿")
        // A null createTime shows an empty time.
        holder.setText(R.id.draft_create_time, item.createTime ?: "")
    }
}
