package com.cytelix.piaoquanvideoplus.adapter

const val VIDEO_LIST_ITEM_VIDEO = 2018

const val PAYLOAD_COMMENT = "PAYLOAD_COMMENT"

const val PAYLOAD_MOMENT_SHARE = "payload_moment_share"

const val PAYLOAD_WECHAT_SHARE = "payload_wechat_share"

const val PAYLOAD_COMPLETE_MOMENT_SHARE = "payload_complete_moment_share"

const val PAYLOAD_COMPLETE_WECHAT_SHARE = "payload_complete_wechat_share"

const val PAYLOAD_FOLLOW = "payload_follow"

const val PAYLOAD_EDIT = "PAYLOAD_EDIT"

const val PAYLOAD_START_PLAY = "payload_start_play"

/**
 * Also matched as a string payload by VideoPageAdapter, where it hides the pager's vertical scroll
 * guide.
 */
const val PAYLOAD_HIDE_SCROLL_VERTICAL_GUIDE = "SCROLL_VERTICAL_GUIDE"
