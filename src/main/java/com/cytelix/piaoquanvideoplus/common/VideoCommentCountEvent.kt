/*
 * Event carrying a video's id and its comment count, which defaults to 0.
 */
package com.cytelix.piaoquanvideoplus.common

data class VideoCommentCountEvent(var videoId: Int, var count: Int = 0)
