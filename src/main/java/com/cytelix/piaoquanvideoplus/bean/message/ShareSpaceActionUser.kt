package com.cytelix.piaoquanvideoplus.bean.message

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cytelix.piaoquanvideoplus.adapter.message.ShareSpaceSubMsgAdapter

/**
 * 代表互动消息的行为用户
 * @param avatarUrl 用户头像
 * @param uid 用户uid
 * @param nickName 用户昵称
 * @param timestampDesc 时间字符串
 * @param msgDescInfo 消息描述信息
 */
data class ShareSpaceActionUser(
    val avatarUrl: String = "",
    val nickName: String = "",
    val uid: Int? = 0,
    val timestampDesc: String = "",
    var msgDescInfo: String =""
) : MultiItemEntity {
    /**
     * Returns the position of Simple in ItemType, so reordering that enum changes the type
     * reported here.
     */
    override val itemType: Int get() {
        return ShareSpaceSubMsgAdapter.Companion.ItemType.Simple.ordinal
    }
}
