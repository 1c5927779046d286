package com.cytelix.piaoquanvideoplus.common

/**
 * The ext data of the launch report (event 1122): the page the app opens on.
 */
data class ApplaunchCommonData(val pageSource: String = "")
