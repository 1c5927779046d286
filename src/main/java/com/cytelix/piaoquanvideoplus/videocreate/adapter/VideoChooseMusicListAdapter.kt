package com.cytelix.piaoquanvideoplus.videocreate.adapter

const val EDITOR_BG_MUSIC = "EDITOR_BG_MUSIC"
/**
 * Payload markers that tell playing-state updates apart from favorite-state updates.
 */
const val PAYLOAD_MUSIC_PLAYING = "PAYLOAD_MUSIC_PLAYING"
const val PAYLOAD_MUSIC_FAVORITE = "PAYLOAD_MUSIC_FAVORITE"
