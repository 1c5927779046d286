/*
 * Called by the video decoder for each decoded frame with its pts. It draws and encodes output
 * frames of ptsDelta until the muxer's mPts reaches the entity's endTimestamp, then returns true.
 * When frame adjusting is on, a FrameHandleStrategy decides how many output frames each decoded
 * frame gives, measured against draw_frame_count. That count is reset from the decoded position on
 * the first frame and after each backward pts jump. The Ref fields carry state from one call to
 * the next.
 */
package com.cytelix.piaoquanvideoplus.videocreate.muxer

import android.util.Log

import com.cytelix.core.gles.drawer.VideoDrawer
import com.cytelix.core.gles.egl.EGLSurfaceHolder
import com.cytelix.core.utils.FrameHandleStrategy
import com.cytelix.core.utils.LogUtils

import kotlin.jvm.internal.Ref

/**
 * Frame callback passed as doDraw. It returns true once the muxer timeline reaches endTimestamp,
 * which stops decoding.
 */
internal class VideoFrameDrawCallback(
    private val curVideoFps: Ref.ObjectRef<Int?>,
    private val frameDrawEntity: VideoMuxer.FrameDrawEntity,
    private val ptsDelta: Long,
    private val videoDrawer: VideoDrawer,
    private val oldVideoDecodePts: Ref.LongRef,
    private val count: Ref.IntRef,
    private val frameHandleStrategy: Ref.ObjectRef<FrameHandleStrategy?>,
    private val videoMuxer: VideoMuxer,
    private val currentFrameDrawer: VideoMuxer.FrameDrawEntity,
    private val eGLSurfaceHolder: EGLSurfaceHolder
) : Function1<Long, Boolean> {

    /**
     * videoPts is in microseconds and is divided by 1000 for milliseconds below. A null
     * curVideoFps falls back to videoMuxer.FPS.
     */
    override fun invoke(videoPts: Long): Boolean {
        // Decoded pts converted to a frame index. With 2,000,000 µs at 30 fps: 2000 / 33.3 = 60.
        val decodeFrameCount =
            Math.rint((videoPts / 1000.0) / (1000.0 / (curVideoFps.element ?: videoMuxer.FPS)))

        // Logged at error level for every decoded frame.
        Log.e(
            videoMuxer.TAG,
            "mPts = ${videoMuxer.mPts} " +
                    "videoPts = ${videoMuxer.mTotalPts + videoPts / 1000}," +
                    "videoPts->:${videoPts / 1000}" +
                    " curVideoFps=${curVideoFps.element}" +
                    ", endTimestamp = ${frameDrawEntity.endTimestamp} , ptsDelta = $ptsDelta " +
                    " ,thread =${Thread.currentThread().id} decodeFrameCount=${decodeFrameCount}"
        )


        // A cancelled muxer draws nothing and returns false, so this path does not end decoding.
        if (videoMuxer.canceled)
            return false

        // Pts 0 after the timeline has moved past one frame means the decoder looped. That frame
        // is skipped.
        if (videoMuxer.mPts > ptsDelta && videoPts == 0L)
            return false

        // When less than one ptsDelta remains, a shortened last frame is drawn. endTimestamp 1000,
        // mPts 980, ptsDelta 33 draws 20.
        if (frameDrawEntity.endTimestamp - videoMuxer.mPts < ptsDelta && frameDrawEntity.endTimestamp - videoMuxer.mPts > 0)
            videoMuxer.drawAndEncode(
                frameDrawEntity.endTimestamp - videoMuxer.mPts,
                videoDrawer,
                eGLSurfaceHolder
            )

        // Once mPts has reached endTimestamp nothing is drawn and true ends decoding; every other
        // path returns false.
        if (videoMuxer.mPts < frameDrawEntity.endTimestamp) {
            // With frame adjusting off, each decoded frame gives exactly one output frame of
            // ptsDelta.
            if(videoMuxer.isDropFrameOrAddFrameOpen) {
                // The frame count is recomputed on the first frame and whenever pts goes
                // backwards, as on replay.
                if (videoMuxer.draw_frame_count == 0L || oldVideoDecodePts.element > videoPts) {
                    if (decodeFrameCount > 0) {
                        // The count restarts at the decoded frame index, 60 at 2 s and 30 fps, so
                        // output time lines up with source time.
                        videoMuxer.draw_frame_count = Math.floor(decodeFrameCount).toLong()
                    } else {
                        // Only a jump back to exactly 0 is counted as a loop.
                        if (oldVideoDecodePts.element > videoPts && videoPts == 0L) {
                            // Adds the previous pass's last pts in ms, so total video time keeps
                            // increasing across loops.
                            videoMuxer.mTotalPts += oldVideoDecodePts.element / 1000
                            count.element++
                            LogUtils.d(
                                videoMuxer.TAG,
                                "oldVideoDecodePts > videoPts count= ${count.element}"
                            )
                        }
                        // A decoded index of 0 restarts the count at 0.
                        videoMuxer.draw_frame_count = 0L

                    }
                }

                // The strategy gets the decoded time in ms and the output time so far,
                // draw_frame_count times ptsDelta. For 60 frames of 33 that is 1980.
                try {
                    // Number of output frames for this decoded frame: 0 drops it, more than 1
                    // repeats it. No strategy gives 0.
                    val handleCount = frameHandleStrategy.element?.isDropFrameV2(
                        videoPts / 1000,
                        videoMuxer.draw_frame_count * ptsDelta
                    ) ?: 0
                    for (i in 0 until handleCount) {
                        videoMuxer.drawAndEncode(ptsDelta, videoDrawer, eGLSurfaceHolder)
                        // Each drawn frame raises the count, so the next call compares against the
                        // longer output.
                        videoMuxer.draw_frame_count++
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // On failure exactly one frame is emitted.
                    videoMuxer.drawAndEncode(ptsDelta, videoDrawer, eGLSurfaceHolder)
                }

                // Remembered for the next call's jump-back check, and only when frame adjusting is
                // on.
                oldVideoDecodePts.element = videoPts
            }else{
                videoMuxer.drawAndEncode(ptsDelta, videoDrawer, eGLSurfaceHolder)
            }
        } else {
            return true
        }
        return false
    }
}
