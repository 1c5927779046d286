package com.cytelix.piaoquanvideoplus.videocreate.muxer

/**
 * Output frames are square, 1280 by 1280.
 */
const val VIDEO_OUTPUT_HEIGHT = 1280
const val VIDEO_OUTPUT_WIDTH = 1280
