/*
 * Carries one message row's data; itemType returns the constructor's type, which picks the
 * adapter's layout and binding branch, while mergeUsers holds nested entries for merged rows.
 */
package com.cytelix.piaoquanvideoplus.adapter.message

import com.chad.library.adapter.base.entity.MultiItemEntity

class MultiItemBean(
    val type: Int, var userIcon: String? = "https://static.example/blog/default_avatar.png",
    var userName: String? = null,
    var userDes: String? = "",
    var userTime: String? = "",
    var isRead: Boolean? = false,
    var commentbean: CommentBean? = null,
    var mergeUsers: MutableList<MultiItemEntity>? = null
) :
    MultiItemEntity {

    override val itemType:Int get() {
        return type
    }

}
