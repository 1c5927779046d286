/*
 * Binds message-header tabs to item_message_header rows, showing each Tab's name and icon and a
 * count badge capped at "99+".
 */
package com.cytelix.piaoquanvideoplus.adapter.tabbar

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.view.BubbleNumberView

class MessageHeaderAdapter(data: MutableList<Tab>) :
    BaseQuickAdapter<MessageHeaderAdapter.Tab, BaseViewHolder>(
        layoutResId = R.layout.item_message_header,
        data
    ) {

    override fun convert(holder: BaseViewHolder, item: Tab) {
        holder.setText(R.id.tab_name, item.tabName)
            .setImageResource(R.id.tab_id, item.tabResId)

        // Counts of zero or below pass null to the badge. Counts from 1 to 99 show as digits, so
        // 42 gives "42". Counts above 99, such as 150, show "99+".
        if (item.count <= 0) {
            holder.getView<BubbleNumberView>(R.id.bubble_number).showBadge(null)
        } else if (item.count > 99) {
            holder.getView<BubbleNumberView>(R.id.bubble_number).showBadge("99+")
        } else {
            holder.getView<BubbleNumberView>(R.id.bubble_number).showBadge(item.count.toString())
        }
    }

    /**
     * count is a var so the host can change it in place; the row shows the new value only after
     * the adapter rebinds it.
     */
    data class Tab(
        val tabName: String = "",
        val tabResId: Int,
        var count: Int
    )
}
