/*
 * Immutable value pairing a cover image path with user and video ids.
 */
package com.cytelix.piaoquanvideoplus.activity.search

data class VideoCoversVo(val coverImgPath: String, val uid: Int, val videoId: Int)
