/*
 * Fixed target-track indices used by the muxer target: audio is 0 and video is 1.
 */
package com.cytelix.core.muxer

const val AUDIO_TRACK = 0
const val VIDEO_TRACK = 1
