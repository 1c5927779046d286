/*
 * Maps three kinds of entity onto the single item_share_space_sub_msg row. convert picks out
 * avatar, name, description, time and a read flag for each class. It hands these to bind, which
 * fills the texts and loads the avatar. LoadMoreModule gives the adapter paging of more items at
 * the bottom.
 */
package com.cytelix.piaoquanvideoplus.adapter.message

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceActionUser
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceComment
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceSubMessage
import com.cytelix.piaoquanvideoplus.imageloader.GlideCircleTransform

/**
 * 分享动态详情的列表：行为用户（Simple）、评论（Comment）和消息页的子消息（SubMessage）
 */
class ShareSpaceSubMsgAdapter(data: MutableList<MultiItemEntity>?) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data), LoadMoreModule {

    companion object {
        /**
         * The ordinals serve as the view type numbers, so an entity's itemType must be its
         * ItemType's ordinal.
         */
        enum class ItemType { Simple, Comment, SubMessage }
    }

    init {
        // Every type maps to the same layout; the types only keep the entity classes apart for the
        // adapter.
        ItemType.values().forEach { addItemType(it.ordinal, R.layout.item_share_space_sub_msg) }
    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        when (item) {
            is ShareSpaceActionUser -> bind(holder, item.avatarUrl, item.nickName, item.msgDescInfo, item.timestampDesc, true)
            is ShareSpaceComment -> bind(holder, item.avatarUrl, item.nickName, item.commentContent, item.timestampDesc, true)
            is ShareSpaceSubMessage -> bind(
                holder, item.bizActionUserData?.avatarUrl, item.bizActionUserData?.nickName ?: "神秘人",
                item.msgDescInfo, item.createTimeDesc, item.readStatus != MESSAGE_ITEM_UNREAD
            )
        }
    }

    private fun bind(holder: BaseViewHolder, avatar: String?, name: String?, des: String, time: String, read: Boolean) {
        holder.setText(R.id.user_name, name)
            .setText(R.id.user_des, des)
            .setText(R.id.user_time, time)
            .setGone(R.id.user_isread, read)
        // The placeholder shows until the avatar loads, and also when the url is null. The loaded
        // image goes through GlideCircleTransform.
        Glide.with(context).load(avatar)
            .placeholder(R.mipmap.message_defalut_user_icon)
            .bitmapTransform(GlideCircleTransform(context))
            .into(holder.getView<ImageView>(R.id.message_user_icon))
    }
}
