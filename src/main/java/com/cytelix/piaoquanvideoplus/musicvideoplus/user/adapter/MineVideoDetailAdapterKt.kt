/*
 * Item type id under which MineVideoDetailAdapter registers its only layout.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.user.adapter

const val VIDEO_DETAIL_ITEM_TYPE = 0
