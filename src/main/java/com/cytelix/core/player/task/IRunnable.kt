/*
 * Declares integer playback state codes 1 through 7, and a Runnable that adds playback-control
 * methods such as pause, resume and seek.
 */
package com.cytelix.core.player.task

const val PLAYSTATE_STOPPED = 1
const val PLAYSTATE_PAUSED = 2
const val PLAYSTATE_PLAYING = 3
const val PLAYSTATE_RELEASE = 4
const val PLAYSTATE_RESUME = 5
const val PLAYSTATE_IDLE = 6
const val PLAYSTATE_CANCEL = 7

interface IRunnable : Runnable {

    fun start()

    fun stop()

    fun release()

    fun pause()

    fun resume()

    fun seekTo(timeMs: Long)

}
