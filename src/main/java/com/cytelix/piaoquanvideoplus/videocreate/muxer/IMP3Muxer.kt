/*
 * Contract for mixing recorded part voices asynchronously; mergeType defaults to
 * FFMPEG_CODE_MERGE, and the callback receives a Boolean and a String.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer

import com.cytelix.piaoquanvideoplus.videocreate.RecordPartVoice
import java.util.concurrent.CopyOnWriteArrayList

interface IMP3Muxer {

    /**
     * 异步混音
     */
    fun asyncMergeAudio(
        mergeType: Int? = FFMPEG_CODE_MERGE,
        mp3Lists: CopyOnWriteArrayList<RecordPartVoice>,
        callback: (Boolean, String) -> Unit
    )
}
