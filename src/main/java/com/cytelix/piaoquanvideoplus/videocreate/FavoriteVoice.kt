/*
 * Pairs a favorite id and library name with a voice configuration string and voice data.
 */
package com.cytelix.piaoquanvideoplus.videocreate

data class FavoriteVoice(
    val favoriteId: Long,
    /**
     * 音色库名称
     */
    val name: String,
    /**
     * 音色的综合配置（包含预设音色和各项调节数值）。
     */
    val voiceConfig: String,
    val voiceData: VoiceData,
)
