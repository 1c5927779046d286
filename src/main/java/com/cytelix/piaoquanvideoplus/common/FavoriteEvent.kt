/*
 * Posted by favoriteVideo (true) and unFavoriteVideo (false) with the video's id.
 */
package com.cytelix.piaoquanvideoplus.common

data class FavoriteEvent(val favorited: Boolean, val videoId: Int)
