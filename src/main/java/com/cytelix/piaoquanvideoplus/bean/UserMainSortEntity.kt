/*
 * Carries a sort type, video count, group name and background flag as one row of a multi-type
 * list, whose item type is always 1.
 */
package com.cytelix.piaoquanvideoplus.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class UserMainSortEntity(
    var sortType: Int = 1,
    var videos: Int = 0,
    var groupName: String = "",
    var backgroundIsWhite: Boolean = true
): MultiItemEntity {
    override val itemType: Int
        get() = 1
}
