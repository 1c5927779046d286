/*
 * Pairs a media path with a seek value, plus an optional index and duration that default to zero.
 */
package com.cytelix.piaoquanvideoplus.view

 data class SeekValue (
    var path: String, var seekValue: Long, var index: Int? = 0 ,var curDuration: Long? = 0L)
