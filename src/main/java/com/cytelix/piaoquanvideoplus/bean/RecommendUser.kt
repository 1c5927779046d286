/*
 * Holds one recommended user's profile for display: avatar, nickname, follow state, VIP state and
 * tags. Counts such as fans, videos and total plays are stored as raw integers, each beside a
 * matching description string.
 */
package com.cytelix.piaoquanvideoplus.bean

/**
 * Every parameter has a default, so RecommendUser() gives zero counts, empty strings and new empty
 * lists.
 */
data class RecommendUser(

    var avatarUrl: String = "",
    var fans: Int = 0,
    var fansDescr: String = "",
    var introduction: String = "",
    var isBothFollow: Boolean = false,
    var isFollowed: Boolean = false,
    var nickName: String = "",
    var picPathList: MutableList<CoverImageBean> = mutableListOf(),
    var playCountTotal: Int = 0,
    var playCountTotalDescr: String = "",
    var tagList: MutableList<String> = mutableListOf(),
    var uid: Int = 0,
    var uploadDate: String = "",
    var uploadDateDescr: String = "",
    var videos: Int = 0,
    var videosDescr: String = "",
    var vipDesc: String = "",
    var vipStatus: Int = 0,
    var belongPageSource: String = "",
    var relatedUid: Int = 0

)
