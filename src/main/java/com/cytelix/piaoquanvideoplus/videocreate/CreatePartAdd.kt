/*
 * Marks the add-paragraph button as list item type 2, placed beside CreatePart items of type 1.
 * Its equality and hash come only from partId, which defaults to -1.
 */
package com.cytelix.piaoquanvideoplus.videocreate

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 添加按钮
 */
data class CreatePartAdd(
    var partId: Int = -1
):MultiItemEntity {
    override val itemType: Int get() {
        return 2
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreatePartAdd) return false

        return partId == other.partId
    }

    override fun hashCode(): Int {
        return partId
    }
}
