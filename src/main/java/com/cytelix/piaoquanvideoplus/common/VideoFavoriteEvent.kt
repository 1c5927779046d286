/*
 * Event carrying a video id and a favorite flag.
 */
package com.cytelix.piaoquanvideoplus.common

data class VideoFavoriteEvent(var videoId: Int, val favorite: Boolean)
