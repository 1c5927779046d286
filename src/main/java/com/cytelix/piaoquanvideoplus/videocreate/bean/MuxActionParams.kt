/*
 * Holds a single error message string.
 */
package com.cytelix.piaoquanvideoplus.videocreate.bean

data class MuxActionParams(val errorMsg: String)
