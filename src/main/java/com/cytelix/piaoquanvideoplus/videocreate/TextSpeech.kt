package com.cytelix.piaoquanvideoplus.videocreate

// 文字转语音列表项数据
data class TextSpeech(
    val voiceData: VoiceData,
    var favoriteName: String = "",
    var favoriteId: Long = 0,
    var isFavoriteVoice: Boolean = false,
    var voiceConfig: VoiceConfig = VoiceConfig(),
    var loading: Boolean = false,
    var playing: Boolean = false,
    var selected: Boolean = false,
)
