/*
 * Mutable data holder for timing totals and an optional list of album media items.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus

import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem

data class MuxerInfo(
    var tjStartTime: Long,
    var mergeTotalDuration: Long,
    var totalAudioPointDuration: Long,
    var allImageModelData: MutableList<AlbumMediaItem>? = null) {
}
