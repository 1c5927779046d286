/*
 * Turns one VideoBean's playback progress into two one-time reports, a semi-real play at 10 s and
 * a real play. The flags that stop repeats live on the bean itself.
 */
package com.cytelix.piaoquanvideoplus.player

import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.videoActionReport
import com.cytelix.piaoquanvideoplus.common.videoReplayPlayReport
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener

/**
 * video progress listener, reports video real play and semi real play from the playback progress
 */
internal class VideoProgressListener(private val videoBean: VideoBean) : GSYVideoProgressListener {
    /**
     * Integer division floors the position, so 10999 ms is second 10. With a duration of 0 and a
     * positive position, the float ratio is infinite and passes the 0.3 test.
     */
    override fun onProgress(progress: Int, secProgress: Int, currentPosition: Int, duration: Int) {
        val currentSecond = currentPosition / 1000
        if (currentSecond >= 10 && !videoBean.hasReportSemiRealPlay) {
            videoBean.hasReportSemiRealPlay = true
            videoActionReport(videoBean, "videoSemiRealPlay")
        }

        if ((currentSecond > 20 || currentPosition > 0 && currentPosition.toFloat() / duration > 0.3)
            && !videoBean.hasReportRealPlay) {
            videoBean.hasReportRealPlay = true
            videoReplayPlayReport(videoBean)
        }
    }
}
