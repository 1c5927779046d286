/*
 * List row that holds all record strings as a single entry, with item type code 1.
 */
package com.cytelix.piaoquanvideoplus.activity.search

import com.chad.library.adapter.base.entity.MultiItemEntity

data class SearchRecordItem(var records: List<String>) : MultiItemEntity {
    override val itemType get() = 1
}
