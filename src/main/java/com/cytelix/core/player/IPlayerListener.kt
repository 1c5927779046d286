/*
 * Player event callbacks, all with empty default bodies, so a listener overrides only the events
 * it handles.
 */
package com.cytelix.core.player

interface IPlayerListener {
    fun onPlayerStart(decodeData: DecodeData?) {

    }

    fun onPlayerStatus(status: Int) {
    }

    fun onPlayerRestart()
    {

    }

    /**
     * When totalPro is omitted, it defaults to 0.
     */
    fun onPlayerProgress(
        pro: Long,
        totalPro: Long? = 0
    ) {

    }

    fun onPlayerRelease() {
    }

    fun onPlayerCompleted() {

    }

    fun onPlayerError(throwable: Throwable) {

    }

    fun onSurfaceCreate() {
    }
}
