/*
 * Wraps a MediaSearchParam with request id, token and message type; relationSessionId defaults to
 * the current epoch milliseconds as text.
 */
package com.cytelix.piaoquanvideoplus.videocreate

data class MediaSearchRequestBody(
    val requestId: Int,
    val token: String,
    val  data: MediaSearchParam,
    val msgType: String,
    var relationSessionId : String? = (System.currentTimeMillis()).toString(),
)
