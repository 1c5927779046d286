/*
 * Wraps one VideoBean in a mutable field, so it can be swapped after creation.
 */
package com.cytelix.piaoquanvideoplus.common

import com.cytelix.piaoquanvideoplus.bean.VideoBean

data class PushSucceedData(
    var videoBean: VideoBean
)
