/*
 * Enum whose constants each carry a voice name, an icon string and a voice value.
 */
package com.cytelix.piaoquanvideoplus.videocreate

enum class VoiceSpeaker(val voiceName: String, val voiceIcon: String, val voice: String)
