/*
 * A list entry carrying a sort type and an optional count, always reporting itemType 1001.
 */
package com.cytelix.piaoquanvideoplus.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity

data class SortItem(var sortType: Int, var myCreateCount: Int? = 0) : MultiItemEntity {
    override val itemType: Int get() {
        return 1001
    }
}
