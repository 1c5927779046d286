/*
 * List row that carries a user-result count and reports the fixed item type code 2.
 */
package com.cytelix.piaoquanvideoplus.activity.search

import com.chad.library.adapter.base.entity.MultiItemEntity

data class UserResultDescItem(val count: Int) : MultiItemEntity {
    override val itemType: Int get() {
        return 2
    }
}
