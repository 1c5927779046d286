/*
 * Immutable multi-item list row carrying a count, reported as item type 4.
 */
package com.cytelix.piaoquanvideoplus.activity.search

import com.chad.library.adapter.base.entity.MultiItemEntity

data class VideoResultDescItem(
    val count: Int
) : MultiItemEntity {
    override val itemType: Int get() {
        return 4
    }
}
