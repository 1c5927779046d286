/*
 * Binds message-entrance rows in a list: each Type item supplies an icon resource, a label and an
 * unread count, and convert writes them into the row's views, capping the badge text.
 */
package com.cytelix.piaoquanvideoplus.community.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.view.BubbleNumberView

class MessageEntranceAdapter(
        layoutResId: Int = R.layout.layout_item_community_message_entrance,
        data: List<MessageEntranceAdapter.Type>
) : BaseQuickAdapter<MessageEntranceAdapter.Type, BaseViewHolder>(layoutResId, data.toMutableList()) {

    /**
     * A count of zero or below passes null to the badge, above 99 shows "99+", and otherwise shows
     * the number, e.g. 150 gives "99+" and 42 gives "42".
     */
    override fun convert(holder: BaseViewHolder, item: Type) {
        holder.setImageResource(R.id.community_message_icon, item.res)
        holder.setText(R.id.community_message_name, item.name)
        when {
            item.count <= 0 -> {
                holder.getView<BubbleNumberView>(R.id.community_bubble_number).showBadge(null)
            }
            item.count > 99 -> {
                holder.getView<BubbleNumberView>(R.id.community_bubble_number).showBadge("99+")
            }
            else -> {
                holder.getView<BubbleNumberView>(R.id.community_bubble_number).showBadge(item.count.toString())
            }
        }
    }

    data class Type(val msgType: Int, val name: String, val res: Int, var count: Int)
}
