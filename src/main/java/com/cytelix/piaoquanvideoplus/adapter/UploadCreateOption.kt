/*
 * Fixed set of four creation options, each pairing an icon resource with a display name and a
 * one-line description.
 */
package com.cytelix.piaoquanvideoplus.adapter

import com.cytelix.piaoquanvideoplus.R

enum class UploadCreateOption(val icon: Int, val option: String, val desc: String) {
    AddMusic(R.mipmap.create_option_icon_add_music, "加音乐", "海量音乐在线搜索"),
    AddSubtitle(R.mipmap.create_option_icon_add_subtitle, "加字幕", "视频字幕自动生成"),
    AddVoice(R.mipmap.create_option_icon_add_voice, "加语音", "智能配音或手动录音"),
    AddVideo(R.mipmap.create_option_icon_add_video, "多段拼接", "多段视频快速拼接")
}
