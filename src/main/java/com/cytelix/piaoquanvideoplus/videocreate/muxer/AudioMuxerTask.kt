/*
 * A deprecated thread class that takes a MediaMuxer, parts and a latch but declares no behavior of
 * its own.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer

import android.media.MediaMuxer
import com.cytelix.piaoquanvideoplus.videocreate.CreatePart
import java.util.concurrent.CountDownLatch

@Deprecated(message = "暂时用ffmpeg代替音频合入")
class AudioMuxerTask(
    private val mMediaMuxer: MediaMuxer,
    private val mMediaParts: List<CreatePart>,
    private val mTrackAddCountDownLatch: CountDownLatch
) : Thread() {

}
