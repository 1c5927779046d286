/*
 * Identifies an upload by its ID as a list entry whose itemType is always 1101.
 */
package com.cytelix.piaoquanvideoplus.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity

data class UploadItem(var uploadId:String):MultiItemEntity{
    override val itemType: Int get() {
        return 1101
    }
}
