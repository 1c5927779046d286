/*
 * Immutable event pairing an activity id with an integer enable value.
 */
package com.cytelix.piaoquanvideoplus.common

data class RedPacketAvailableEvent(val activityId: Int, val enable: Int)
