/*
 * Wraps one VideoBean as a list entry whose itemType is always 100, so a multi-type adapter can
 * tell it apart.
 */
package com.cytelix.piaoquanvideoplus.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cytelix.piaoquanvideoplus.bean.VideoBean

data class StaggeredTopVideo(var topVideo: VideoBean) : MultiItemEntity {
    override val itemType: Int get() {
        return 100
    }
}
