/*
 * Holds a share image path, title and shareWeappRawId; only the last can be reassigned.
 */
package com.cytelix.piaoquanvideoplus.bean

data class VideoShareWechatInfo
(
        val shareImgPath: String,
        val shareTitle: String,
        var shareWeappRawId: String
)
