package com.cytelix.piaoquanvideoplus.videocreate.draft

/**
 * Des：扩展信息
 *
 **/
data class SectionExtData(
    var audioDuration: String? = null, //合成音频时长
    var coverUrl: String? = null, //封面url
    var isSpeech: Boolean? = false, //是否配音完成
    var mediaUrl: String? = null //媒体库原视频url（包含数字人视频/待视频配音）。如果是图片就只有封面
)
