/*
 * Holds the parsed new-format clipboard payload and its report data.
 */
package com.cytelix.piaoquanvideoplus.common

data class ClipBoardData(val type:Int = 0 , val data: ClipDataContent = ClipDataContent(),val reportData: ClipDataContent = ClipDataContent())
