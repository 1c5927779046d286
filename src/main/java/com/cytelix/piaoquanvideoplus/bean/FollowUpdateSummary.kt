/*
 * Carries a showPoint flag and countIdolsUploadNewVideo count, defaulting to false and zero.
 */
package com.cytelix.piaoquanvideoplus.bean

data class FollowUpdateSummary (
    var showPoint: Boolean = false,
    var countIdolsUploadNewVideo: Int = 0
)
