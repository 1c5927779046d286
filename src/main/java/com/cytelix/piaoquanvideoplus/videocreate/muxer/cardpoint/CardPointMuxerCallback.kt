/*
 * Receives start, progress, finished-path and error events from the card-point muxers.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.cardpoint

interface CardPointMuxerCallback {

    fun onStartMuxer()

    fun onProgress(progress: Int)

    fun onComplete(outputPath: String)

    fun onError(error: String?)

}
