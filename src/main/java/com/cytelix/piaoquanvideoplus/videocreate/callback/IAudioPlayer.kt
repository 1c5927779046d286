/*
 * Declares the volume, stop, seek and loop-by-path controls an audio player must provide.
 */
package com.cytelix.piaoquanvideoplus.videocreate.callback

interface IAudioPlayer {
    fun changeVolume(volume: Float)
    fun stopPlayer()
    fun seekTo(time: Int)
    fun loopPlay(oldAudioPath: String)
}
