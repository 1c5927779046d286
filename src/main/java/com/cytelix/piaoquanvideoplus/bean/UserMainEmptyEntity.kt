/*
 * List entry for a multi-item adapter, always reporting item type 3.
 */
package com.cytelix.piaoquanvideoplus.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class UserMainEmptyEntity(var s: String = "") : MultiItemEntity {

    override val itemType: Int get() {
        return 3
    }
}
