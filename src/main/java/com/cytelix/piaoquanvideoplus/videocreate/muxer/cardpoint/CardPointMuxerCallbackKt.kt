/*
 * Shared log tag for CardPointMuxer's latch-wait steps.
 */
@file:JvmName("CardPointMuxerCallbackKt")

package com.cytelix.piaoquanvideoplus.videocreate.muxer.cardpoint

const val LockTag = "LockTag"
