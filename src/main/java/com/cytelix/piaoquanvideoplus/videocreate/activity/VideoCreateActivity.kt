package com.cytelix.piaoquanvideoplus.videocreate.activity

const val STATE_EXPANDED = 0
const val STATE_COLLAPSED = 1
/**
 * -1 stays apart from the 0..2 collapse reasons below.
 */
const val COLLAPSED_BY_NONE = -1
const val COLLAPSED_BY_INPUT = 0
const val COLLAPSED_BY_VOICE = 1
const val COLLAPSED_BY_MEDIA = 2
