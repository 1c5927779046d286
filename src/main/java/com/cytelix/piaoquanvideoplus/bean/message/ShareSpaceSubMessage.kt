/*
 * One entry of the share-space detail list. As a MultiItemEntity, its itemType tells
 * ShareSpaceSubMsgAdapter which layout to use.
 */
package com.cytelix.piaoquanvideoplus.bean.message

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cytelix.piaoquanvideoplus.adapter.message.ShareSpaceSubMsgAdapter

/**
 * 分享动态详情的子消息（观看 604、分享 601、喜欢 602、评论 603）
 * @param msgDescInfo 消息描述，按所在tab填写
 * @param readStatus 0 未读，1 已读
 */
data class ShareSpaceSubMessage(
    val id: Int = 0,
    val shareId: String = "",
    val msgSubType: Int = 0,
    val bizActionUserData: BizActionUserData? = BizActionUserData(),
    val createTimeDesc: String = "",
    var readStatus: Int = 0,
    var msgDescInfo: String = ""
) : MultiItemEntity {
    /**
     * Every instance reports the SubMessage ordinal whatever msgSubType is, so all sub-messages
     * share one view type in the adapter.
     */
    override val itemType: Int get() {
        return ShareSpaceSubMsgAdapter.Companion.ItemType.SubMessage.ordinal
    }
}
