package com.cytelix.piaoquanvideoplus.adapter

/**
 * An immutable value that pairs an autoType number with a triggerType string, both with defaults.
 */
data class PlayPayload(val autoType: Long = 0, val triggerType: String = "")
