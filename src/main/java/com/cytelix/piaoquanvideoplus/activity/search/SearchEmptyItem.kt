/*
 * List row for an empty state, carrying only its description text.
 */
package com.cytelix.piaoquanvideoplus.activity.search

import com.chad.library.adapter.base.entity.MultiItemEntity

data class SearchEmptyItem(val emptyDesc: String = "") : MultiItemEntity {
    /**
     * The constant type code 5 lets a multi-type adapter choose this row's layout.
     */
    override val itemType get() = 5
}
