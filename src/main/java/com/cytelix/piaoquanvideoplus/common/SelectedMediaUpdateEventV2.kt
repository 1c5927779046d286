/*
 * An event that carries a changed selected media item together with a path that can be changed.
 */
package com.cytelix.piaoquanvideoplus.common

import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity

data class SelectedMediaUpdateEventV2(
    val mediaItemEntity: MediaItemEntity,
    var path: String
)
