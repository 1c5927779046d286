package com.cytelix.piaoquanvideoplus.videocreate.draft

/**
 * Only text must be given; fontColor defaults to an empty string, not null.
 */
data class SubtitleInfo(
    val layoutType: String? = null,//图片对应type 多个图片分别是static_2 没有默认static不传interactive_type
    val text: String,
    val font: String? = null, //字体，平台固定名,字体库内置友好名称
    val fontSize: Int? = null, //字号 Int
    val fontColor: String = "", //字体颜色：如“#000000”，可以在平台中取到预设
    val bgColor: String? = null //字体背景颜色：如“#FFFFFF 00%”，可以在平台中取到预设
)
