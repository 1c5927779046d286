/*
 * Handler message codes, the release delay, and the divider bar marker.
 */
@file:JvmName("CardPointAudioLineViewKt")

package com.cytelix.piaoquanvideoplus.view.wave

const val ACTION_DOWN = 0x222
const val ACTION_UP = 0x223
const val ACTION_UP_DELAY = 1000L

//卡点（推荐开始位置）
const val TJ_START_POINT = 0x111
