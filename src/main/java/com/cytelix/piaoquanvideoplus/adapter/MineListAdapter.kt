package com.cytelix.piaoquanvideoplus.adapter

/**
 * View type ids, each kept distinct so item types never collide.
 */
const val ITEM_TYPE_MINE_SORT = 1001
const val ITEM_TYPE_MINE_UPLOAD = 1101
const val ITEM_TYPE_MINE_SHARE_VIDEO = 1102
