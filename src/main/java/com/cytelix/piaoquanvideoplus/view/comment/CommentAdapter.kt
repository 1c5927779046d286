package com.cytelix.piaoquanvideoplus.view.comment

/**
 * Distinct payload codes, so a partial update can tell which single change to apply.
 */
const val PAYLOAD_SECOND_COMMENT_EXPAND_ACTION = 1001
const val PAYLOAD_SECOND_COMMENT_LOADING = 1002
const val PAYLOAD_SECOND_COMMENT_LOAD_COMPLETE = 1003
const val PAYLOAD_PRAISE_STEP = 1004
const val PAYLOAD_SECOND_COMMENT_DELETE = 1005

/**
 * 状态：默认
 */
const val SECOND_STATUS_DEFAULT = 0
/**
 * 状态：展开部分二级评论
 */
const val SECOND_STATUS_EXPAND_PART = 1
/**
 * 状态：加载中
 */
const val SECOND_STATUS_EXPAND_LOADING = 2
/**
 * 状态：都展开了
 */
const val SECOND_STATUS_EXPAND_ALL = 3
