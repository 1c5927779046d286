/*
 * Report payload of page, error, play and user fields, each defaulting to empty or zero.
 */
package com.cytelix.piaoquanvideoplus.common

data class CommonReportExtData(
    val pageSource: String = "",
    val errorMsg: String = "",
    val playDuration: Long = 0L,
    val videoId: Int = 0,
    val playId: String = "",
    val uid: Int = 0,
    val abInfoData: String = ""
)
