/*
 * Event naming a deleted video by its id.
 */
package com.cytelix.piaoquanvideoplus.common

data class VideoDeletedEvent(val videoId: Int)
