package com.cytelix.piaoquanvideoplus.player.manager

import com.shuyu.gsyvideoplayer.GSYVideoBaseManager

/**
 * A media player manager per play tag (the left and right columns of the community grid), so players
 * of different tags play side by side; the app-wide GSYVideoManager stays for the other players.
 */
class CustomManager : GSYVideoBaseManager() {

    companion object {
        private val sMap = HashMap<String, CustomManager>()

        /** The managers made so far, by play tag. */
        @JvmStatic
        @Synchronized
        fun instance(): Map<String, CustomManager> = sMap

        @JvmStatic
        @Synchronized
        fun getCustomManager(key: String): CustomManager = sMap.getOrPut(key) { CustomManager() }

        /** Stops the tag's player: it completes, and the media player is released. */
        @JvmStatic
        fun releaseAllVideos(key: String) {
            val manager = synchronized(this) { sMap[key] } ?: return
            manager.listener()?.onCompletion()
            manager.releaseMediaPlayer()
        }

        @JvmStatic
        fun onPauseAll() {
            synchronized(this) { sMap.values.toList() }.forEach { it.listener()?.onVideoPause() }
        }

        @JvmStatic
        fun onResumeAll() {
            synchronized(this) { sMap.values.toList() }.forEach { it.listener()?.onVideoResume() }
        }
    }
}
