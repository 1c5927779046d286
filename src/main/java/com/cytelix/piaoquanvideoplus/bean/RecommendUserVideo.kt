/*
 * Holds one video's cover path, owner uid and id, defaulting to empty or zero.
 */
package com.cytelix.piaoquanvideoplus.bean

data class RecommendUserVideo(

    var coverImgPath: String = "",
    var uid: Int = 0,
    var videoId: Int = 0

)
