/*
 * Shared integer codes for comment item types, video sort order, report row types and rhythm
 * modes.
 */
package com.cytelix.piaoquanvideoplus.bean

/**
 * 评论item
 * */
const val ITEM_TYPE_COMMENT = 1
const val ITEM_TYPE_COMMENT_SECOND = 2

//视频播放排序类型1（热门），2（时间）
const val VIDEO_SORT_TYPE_HOT = 1
const val VIDEO_SORT_TYPE_NEW = 2

//举报类型
const val REPORT_TYPE_REASON = 1
const val REPORT_TYPE_BLANK = 2
const val RHYTHM_MODE_SKIP = 1
const val RHYTHM_MODE_SPEED = 2
const val RHYTHM_MODE_ONLY_MUSIC = 3
