/*
 * Status codes that decode threads store in mStatus.
 */
package com.cytelix.core.player.task

const val DECODE_COMPLETED = 0
const val DECODE_RELEASE = 1
const val DECODING = 2
const val DECOD_IDLE = 3
