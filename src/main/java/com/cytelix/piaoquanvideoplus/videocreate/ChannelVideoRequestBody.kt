/*
 * Request payload that pairs an outSideChannel string with an outSideVideos string.
 */
package com.cytelix.piaoquanvideoplus.videocreate

data class ChannelVideoRequestBody(
    val outSideChannel: String,
    val outSideVideos: String
)
