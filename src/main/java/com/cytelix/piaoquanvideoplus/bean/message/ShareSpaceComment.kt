/*
 * Data for one comment notice in the profile overlay's interaction messages: commenter, time text
 * and comment.
 */
package com.cytelix.piaoquanvideoplus.bean.message

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cytelix.piaoquanvideoplus.adapter.message.ShareSpaceSubMsgAdapter

/**
 *  Desc:个人主页浮层：互动消息-评论 实体类
 *
 */
data class ShareSpaceComment(
    val avatarUrl: String = "",
    val nickName: String = "",
    val uid: Int? = 0,
    val timestampDesc: String = "",
    val commentContent: String =  "",
    val commentId: String = "",
) : MultiItemEntity {
    /**
     * Uses the adapter enum's Comment ordinal, so reordering that enum changes this value.
     */
    override val itemType: Int get() {
        return ShareSpaceSubMsgAdapter.Companion.ItemType.Comment.ordinal
    }
}
