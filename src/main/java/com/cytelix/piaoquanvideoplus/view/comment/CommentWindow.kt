package com.cytelix.piaoquanvideoplus.view.comment

/**
 * The video itself is -1, a top comment 0, a second-level comment 1.
 */
const val REPLY_TYPE_VIDEO = -1
const val REPLY_TYPE_FIRST_COMMENT = 0
const val REPLY_TYPE_SECOND_COMMENT = 1
const val COMMENT_FROM_TYPE_DETAIL_HEADER = 1
const val COMMENT_FROM_TYPE_COMMENT_VIEW = 2
const val COMMENT_FROM_TYPE_COMMENT_SECOND_VIEW = 3
const val SECOND_PAGE_NUM = 10
