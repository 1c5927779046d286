/*
 * Defines the contract for a component that buffers decoded audio and video packets and controls
 * the decoders feeding them. Implementers must provide the lifecycle, seek and cache-clearing
 * methods. Every accessor has a default of null, 0 or PLAYSTATE_PLAYING, so an implementer
 * overrides only the ones it supports.
 */
package com.cytelix.core.player.task

import android.media.AudioTrack
import com.cytelix.core.player.DecodeData
import com.cytelix.core.player.IPlayerListener
import java.util.Queue

interface IPlayerCacheComponent {

    fun parpare() {}

    fun getAPacket(): DecodeData? = null

    fun getVPacket(): DecodeData? = null

    fun getCacheSize(): FrameCache? = null

    fun getAudioInfo(): DecodeData? = null

    fun getVideoInfo(): DecodeData? = null

    fun start()

    fun stop()

    fun release()

    fun pause()

    fun resume()

    fun cancel()

    fun clearCache()

    fun seekTo(timeMs: Long)

    fun getDecodecThread(): IRunnable? = null

    fun getDecodeStatus(): Int = PLAYSTATE_PLAYING

    fun getPollAPacket(): DecodeData? = null

    fun getPollVPacket(): DecodeData? = null

    fun getPacketSize(): Int = 0

    fun getPCMPlayer(): AudioTrack? = null

    fun getCacheQueue(): Queue<DecodeData>? = null

    fun setPlayerCallback(callback: IPlayerListener?) {}
}
