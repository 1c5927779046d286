/*
 * Holds a URL together with a duration that defaults to 0 and a message that defaults to empty.
 */
package com.cytelix.piaoquanvideoplus.common

data class HttpFetchParams(val url: String, val duration: Long = 0, val msg: String = "")
