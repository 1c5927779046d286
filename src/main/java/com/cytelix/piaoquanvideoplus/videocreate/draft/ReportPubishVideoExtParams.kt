/*
 * Carries a published video's ID for reporting, defaulting to 0.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

data class ReportPubishVideoExtParams(
    var videoID: Int? = 0
)
