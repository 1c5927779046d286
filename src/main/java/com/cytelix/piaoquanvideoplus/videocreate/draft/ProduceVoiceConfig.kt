/*
 * Holds text-to-speech settings for a draft. build fills them from a CreatePart according to its
 * voice channel. The Aliyun channel gets integer pitch, speech and volume values, while the
 * MicroSoft channel gets the azure string fields and a style. Fields the chosen branch leaves
 * untouched keep their defaults.
 */
package com.cytelix.piaoquanvideoplus.videocreate.draft

import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import com.cytelix.piaoquanvideoplus.videocreate.voice.Voice

data class ProduceVoiceConfig(
    var channel: String? = null,
    var voice: String? = null,
    var deepsoundPitchRate: String? = null,
    var deepsoundSpeechRate: String? = null,
    var deepsoundVolume: String? = null,
    var pitchRate: Int? = 0,
    var speechRate: Int? = 0,
    var volume: Int? = 0,
    var azureSpeechRate: String = "1.00",

    var azurePitchRate: String = "0%",
    var azureStyle: String = "general",
    var azureEndBreakTime: String = "500ms",
    var azureVolume: String = "100.0",
) {
    /**
     * Maps a null pitchRate to 0 so callers always receive a non-null Int.
     */
    fun getPitchRate() : Int {
        return pitchRate?: 0
    }
    /**
     * Same null-to-0 rule as getPitchRate, applied to speechRate.
     */
    fun getSpeechRate() : Int {
        return speechRate?: 0
    }

    companion object {
        fun build(createPart: CreatePart): ProduceVoiceConfig {
            val entity = ProduceVoiceConfig()
            entity.channel = createPart.voiceConfig.channel
            entity.voice = createPart.voiceName
            // A null channel, or one matching neither type, sets only channel and voice. Every
            // other field stays at its default, for example pitchRate 0.
            when (createPart.voiceConfig.channel) {
                Voice.VoiceSynthesizerType.Aliyun.type -> {
                    // The Voice result is a String here, since the MicroSoft branch assigns it
                    // directly. toInt parses it, so non-integer text throws NumberFormatException.
                    entity.pitchRate = Voice.getPitchRateValue(Voice.VoiceSynthesizerType.Aliyun.type, createPart.voiceConfig.pitchRatePercent).toInt()
                    entity.speechRate = Voice.getSpeedRateValue(Voice.VoiceSynthesizerType.Aliyun.type, createPart.voiceConfig.speedRatePercent).toInt()
                    // Aliyun volume is fixed at 100 whatever the input.
                    entity.volume = 100
                }

                // This branch leaves azureVolume, azureEndBreakTime and the integer fields at
                // their defaults.
                Voice.VoiceSynthesizerType.MicroSoft.type -> {
                    entity.azurePitchRate = Voice.getPitchRateValue(Voice.VoiceSynthesizerType.MicroSoft.type, createPart.voiceConfig.pitchRatePercent)
                    entity.azureSpeechRate = Voice.getSpeedRateValue(Voice.VoiceSynthesizerType.MicroSoft.type, createPart.voiceConfig.speedRatePercent)
                    entity.azureStyle = createPart.voiceConfig.microsoftStyle
                }
            }
            return entity
        }
    }
}
