/*
 * Carries whether the player is full screen, true by default.
 */
package com.cytelix.piaoquanvideoplus.common

data class FullScreenEvent(var isFull: Boolean = true)
