package com.cytelix.piaoquanvideoplus.videocreate.activity

/**
 * Code marking that card point muxing has completed.
 */
const val CARD_POINT_MUXER_COMPLETE = 0x111
