/*
 * Receives AudioTask's encoding progress, as a percentage, and error messages.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer.cardpoint

interface AudioTaskListener {
    fun onAudioProgress(progress: Int)
    fun onAudioError(error: String?)
}
