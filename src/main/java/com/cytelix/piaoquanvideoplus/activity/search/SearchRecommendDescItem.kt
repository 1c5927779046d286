/*
 * List row that holds one recommendation description string, with fixed item type code 6.
 */
package com.cytelix.piaoquanvideoplus.activity.search

import com.chad.library.adapter.base.entity.MultiItemEntity

data class SearchRecommendDescItem(val desc: String = "") : MultiItemEntity {
    override val itemType: Int get() = 6
}
