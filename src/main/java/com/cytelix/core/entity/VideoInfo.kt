package com.cytelix.core.entity

/**
 * 视频信息，各项取自容器元数据，均为字符串；取不到的项为空串
 */
data class VideoInfo(
    var videoWidth: String = "",
    var videoHeight: String = "",
    var rotation: String = "",
    var bitrate: String = "",
    var fps: String = "",
    var duration: String = ""
)
