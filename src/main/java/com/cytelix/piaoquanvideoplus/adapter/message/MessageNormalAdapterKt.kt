/*
 * Constants for NormalMessage read status and message subtypes, compared in
 * MessageNormalAdapter.convert.
 */
@file:JvmName("MessageNormalAdapterKt")

package com.cytelix.piaoquanvideoplus.adapter.message

const val MESSAGE_ITEM_READ = 1

/**未读*/
const val MESSAGE_ITEM_UNREAD = 0

/**收藏*/
const val SUB_MSG_TYPE_LIKE_COLLECT = 201

/**评论点赞*/
const val SUB_MSG_TYPE_LIKE_COMMENT = 202

/**微信分享--> 301 && 302*/
const val SUB_MSG_TYPE_SHARE_WECHAT = 301
const val SUB_MSG_TYPE_SHARE_WECHAT_LIST = 302
