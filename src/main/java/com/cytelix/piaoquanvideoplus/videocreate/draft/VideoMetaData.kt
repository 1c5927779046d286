/*
 * Holds a video's metadata, with fields defaulting to zero or null.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

data class VideoMetaData(
    var appendTailStatus: Int? = 0,
    var coverUrl: String? = null,
    var duration: Long? = 0,
    var title: String? = null,
    var videoHeight: Int? = 0,
    var videoWidth: Int? = 0,
    //画布类型
    var canvasType: Int? = 0
) {
    /**
     * Turns null or 0 into 1080 and returns any other size unchanged, so 720 stays 720.
     */
    fun getSafeSize(size: Int?): Int {
        if (size == null) {
            return 1080
        }
        if (size == 0) {
            return 1080
        }
        return size
    }
}
