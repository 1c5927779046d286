/*
 * Data class wrapping a mutable VideoBean, with generated equals, hashCode and copy.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.user

import com.cytelix.piaoquanvideoplus.bean.VideoBean

data class UpdateShareModel(
        var videoBean: VideoBean
)
