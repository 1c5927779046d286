/*
 * Handles playback messages for one clip on a given looper, acting on the audio player and sources
 * held by the surface view. DRAW_MUSIC moves audio to the clip start; DRAW_IMAGES treats arg1 as
 * the playback position and rewinds audio once it reaches the global audio's duration.
 */
package com.cytelix.core.player

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.cytelix.core.player.task.MediaClipItem
import com.cytelix.core.utils.LogUtils

class PlayerGlobalHandler(
    private val clipItem: MediaClipItem,
    looper: Looper, private val surfaceView: PQEditPlayerSurfaceView
) :
    Handler(looper) {


    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        when (msg?.what) {
            DRAW_MUSIC -> {
                // Only a positive start time triggers a seek, and only while audio is playing.
                if (clipItem.startTime > 0) {
                    if (surfaceView.mAudioPlayer?.isPlaying() == true) {
                        surfaceView.mAudioPlayer?.seekTo(clipItem.startTime.toInt())
                    }
                }

            }
            DRAW_IMAGES -> {
                try {
                    // With no sources, or no global audio list, there is nothing to compare
                    // against.
                    if (surfaceView.mSource.isNullOrEmpty()) {
                        return
                    }
                    if ((surfaceView.mSource!![SourceType.GLOBAL_AUDIO] as ArrayList<*>?).isNullOrEmpty()) {
                        return
                    }

                    // once playback passes the global audio's duration, rewind it to the clip start
                    if (msg!!.arg1.toLong() >= (surfaceView.mSource!![SourceType.GLOBAL_AUDIO] as ArrayList<*>?)
                            ?.get(0)?.let {
                                (it as MediaClipItem).duration
                            } ?: Long.MAX_VALUE
                    ) {
                        LogUtils.e(surfaceView.TAG, "audioPlayer progress=seek")
                        // With a duration of 30000 and arg1 of 30000, playback pauses and returns
                        // to the clip start; with no first element the limit is Long.MAX_VALUE, so
                        // this branch is never taken.
                        surfaceView.mAudioPlayer?.pause()
                        surfaceView.mAudioPlayer?.seekTo(clipItem.startTime.toInt())
                        return
                    }
                    LogUtils.e(
                        surfaceView.TAG,
                        "audioPlayer progress=${msg?.arg1 ?: 0} endTime=${clipItem.endTime}" + " duration=${(surfaceView.mSource!![SourceType.GLOBAL_AUDIO] as ArrayList<*>?)?.get(0)?.let {
                            (it as MediaClipItem).duration
                        }}"
                    )


                } catch (e: Throwable) {
                    // Casting errors from the source map also land here and are only printed.
                    e.printStackTrace()
                }
            }
        }
    }

}
