/*
 * Keeps one AudioPlayer for each path in a concurrent map, reached through a single instance that
 * is created when first needed. setDataSource always puts a new player for a path. addPath puts
 * one only when the path is already present. clear and clearAll remove entries and stop their
 * players.
 */
package com.cytelix.piaoquanvideoplus.videocreate.voice

import android.content.Context
import android.os.Handler
import com.cytelix.core.player.AudioPlayer
import java.util.concurrent.ConcurrentHashMap

class AudioPlayerManager private constructor(context: Context) {
    private var mMediaPlayers = ConcurrentHashMap<String, AudioPlayer>()

    private var mContext: Context = context
    
    fun clear(path: String) {
        // An unknown path returns null from remove, so nothing is stopped.
        mMediaPlayers.remove(path)?.stop()
    }

    fun clearAll() {
        // The map's iterator tolerates removal while it loops, so this does not throw.
        mMediaPlayers.entries.forEach {
            clear(it.key)
        }
    }

    fun getAudioPlayer(path: String): AudioPlayer? {
        return mMediaPlayers[path]
    }

    fun setDataSource(path: String, handler: Handler) {
        mMediaPlayers[path] = AudioPlayer(mContext, handler)
    }

    fun addPath(path: String, handler: Handler) {
        // Unknown paths are ignored here, and the old player is overwritten, not stopped.
        if (mMediaPlayers.containsKey(path)) {
            mMediaPlayers[path] = AudioPlayer(mContext, handler)
        }
    }

    companion object {
        private var sAudioPlayerManager : AudioPlayerManager? = null
        /**
         * The context is used only on the first call; later calls return the same instance.
         */
        fun getInstance(context: Context): AudioPlayerManager? {
            if (sAudioPlayerManager == null) {
                sAudioPlayerManager =
                    AudioPlayerManager(
                        context
                    )
            }

            return sAudioPlayerManager
        }
    }
}
