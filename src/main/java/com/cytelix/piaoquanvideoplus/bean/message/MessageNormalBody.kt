/*
 * Message paging parameters; targetUid defaults, at construction, to the current user's uid or 0.
 */
package com.cytelix.piaoquanvideoplus.bean.message

import com.cytelix.piaoquanvideoplus.util.currentUser

data class MessageNormalBody(
    val msgType: Int = 0,
    val pageNum: Int = 0,
    val pageSize: Int = 0,
    val targetUid: Int = currentUser?.uid ?: 0,
    var messageId: Int = 0
)
