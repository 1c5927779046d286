/*
 * Event with a video's edited title, description and cover path, plus its VideoBean.
 */
package com.cytelix.piaoquanvideoplus.common

import com.cytelix.piaoquanvideoplus.bean.VideoBean

data class VideoEditSuccessEvent(val videoId: Int,
                                 val title: String,
                                 val desc: String,
                                 val coverImagePath: String,
                                 var videobean: VideoBean)
