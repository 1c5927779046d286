package com.cytelix.piaoquanvideoplus.musicvideoplus.view

/**
 * Message.what codes for MusicHandleViewHandler. Senders may use the raw numbers, so keep the
 * values stable.
 */
const val UPDATE_WAVE_LINE = 0
const val UPDATE_SELECT_MUSIC = 1
const val COMPLETE = 2
