/*
 * A time-label item for a multi-type list adapter, whose itemType is always 0.
 */
package com.cytelix.piaoquanvideoplus.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class VideoListTimeItem(var timeDesc: String = "", var beforeDay: Int) : MultiItemEntity {
    override val itemType get() = 0
}
