/*
 * Wraps an optional express ad as a list item whose item type is always 2.
 */
package com.cytelix.piaoquanvideoplus.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cytelix.advertisement.platform.ExpressAd

data class Advertisement(
    var ttNativeExpressAd: ExpressAd? = null
) : MultiItemEntity {
    override val itemType: Int get() {
        return 2
    }
}
