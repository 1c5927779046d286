/*
 * Groups a track's materials with its count and duration; the materials default to an empty list.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

data class VisionTrack(
    var count: Int? = 0,
    var duration: Long? = 0,
    var visionTrackMaterials: List<VisionTrackMaterial>? = emptyList()
)
