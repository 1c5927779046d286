/*
 * Pairs a mutable count with a separate read-only string field.
 */
package com.cytelix.piaoquanvideoplus.community.bean

data class CommunityUpdateInfo(var count : Int = 0, val countStr : String = "")
