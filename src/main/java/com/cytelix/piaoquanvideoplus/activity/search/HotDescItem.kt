/*
 * A list entry that holds one description string and reports item type 3 to multi-item adapters.
 */
package com.cytelix.piaoquanvideoplus.activity.search

import com.chad.library.adapter.base.entity.MultiItemEntity

data class HotDescItem(var desc: String = "") : MultiItemEntity {
    override val itemType: Int get() {
        return 3
    }
}
