/*
 * Mutable row for a multi-item list adapter, reported as item type 3, whose paging and loading
 * fields can be updated in place.
 */
package com.cytelix.piaoquanvideoplus.activity.search

import com.chad.library.adapter.base.entity.MultiItemEntity

data class UserResultMoreItem(
    var count: Int,
    var pageNum: Int = 1,
    var loading: Boolean = false,
    var remainUserResults: MutableList<SearchUserBean> = mutableListOf()
) : MultiItemEntity {
    override val itemType: Int get() {
        return 3
    }
}
