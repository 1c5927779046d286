/*
 * Declares a deprecated Thread subclass that holds a MediaMuxer, the part list and a
 * CountDownLatch, with an empty class body.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer

import android.media.MediaMuxer

import com.cytelix.piaoquanvideoplus.videocreate.CreatePart

import java.util.concurrent.CountDownLatch

@Deprecated("暂时用ffmpeg代替音频合入")
class VideoMuxerTask(
    private val mMediaMuxer: MediaMuxer,
    private val mCreateParts: List<CreatePart>,
    private val mTrackAddCountDownLatch: CountDownLatch
) : Thread() {
}
