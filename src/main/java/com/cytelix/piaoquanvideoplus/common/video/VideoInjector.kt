/*
 * A callback that receives the pending VideoBean once both setters have been called.
 */
package com.cytelix.piaoquanvideoplus.common.video

import com.cytelix.piaoquanvideoplus.bean.VideoBean

interface VideoInjector{
    fun inject(videoBean: VideoBean)
}
