/*
 * Reports, on a background pool, the HTTP status of a video's URL and, for m3u8 playlists, the
 * size of the first .ts segment. report() queues a ReportTask. The task fetches videoPath and
 * sends a videoPathResponseCode track report. If the status is 200 and the path contains .m3u8, it
 * reads the playlist, resolves the first line ending in .ts against the playlist's directory,
 * fetches that segment and sends an m3u8FirstTsLength report.
 */
package com.cytelix.piaoquanvideoplus.common.video

import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.BusinessType
import com.cytelix.piaoquanvideoplus.common.sendVideoTrackReportRequest
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.Util

/**
 * 第一ts文件大小上报
 */
object TsLengthReport {
    private const val TAG = "TsLengthReport"
    private val okHttpClient = OkHttpClient()
    /**
     * With core size 0, one worker drains the 5000-slot queue, and extra threads start only when
     * the queue is full. Idle threads end after 60 seconds, and they are not daemon threads.
     */
    private val threadPoolExecutor = ThreadPoolExecutor(0, 5000,
        60L, TimeUnit.SECONDS,
        ArrayBlockingQueue(5000), Util.threadFactory("TsLengthReport", false))

    /**
     * Swallows any close failure, so cleanup never throws.
     */
    fun safelyCloseResponse(response: Response) {
        try {
            response.close()
        } catch (e: Exception) {
        }
    }

    fun report(videoBean: VideoBean) {
        // A null path queues nothing, and a rejected submit is only printed.
        if (videoBean.videoPath != null) {
            try {
                threadPoolExecutor.submit(
                    ReportTask(videoBean)
                )
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    data class FirstTsExtParams(
        val videoId: Int = 0,
        val videoUrl: String = "",
        val httpCode: Int = 200,
        val tsUrl: String = "",
        val tsLength: Long = 0
    )

    private class ReportTask(private val videoBean: VideoBean) : Runnable {
        override fun run() {
            val request = Request.Builder().url(videoBean.videoPath!!).build()
            val call = okHttpClient.newCall(request)
            // Blocks the pool thread. An exception here ends the task before any report is sent.
            val response = call.execute()
            sendVideoTrackReportRequest(
                videoBean.belongPageSource,
                BusinessType("videoPathResponseCode"),
                FirstTsExtParams(
                    videoId = videoBean.id,
                    videoUrl = videoBean.videoPath!!,
                    httpCode = response.code()
                )
            )
            if (response.code() == 200 && videoBean.videoPath!!.contains(".m3u8")) {
                var most = response.body()?.string()
                if (most != null) {
                    var tsUrl = ""
                    val split = most.split("\n")
                    val videoPath = videoBean.videoPath!!
                    val lastIndex = videoPath.lastIndexOf("/")
                    // Keeps everything up to the last slash, so a/b/index.m3u8 gives a/b/ and the
                    // entry seg0.ts becomes a/b/seg0.ts.
                    val prePath = videoPath.substring(0, lastIndex + 1)
                    // the first .ts entry in the playlist wins
                    split.forEach {
                        // If no line ends in .ts, tsUrl stays empty.
                        if (tsUrl.isEmpty() && it.endsWith(".ts")) {
                            tsUrl = prePath + it
                        }
                    }
                    val request = Request.Builder().url(tsUrl).build()
                    // Shadows the playlist response, so the close just below applies to the
                    // segment response.
                    val response = okHttpClient.newCall(request).execute()
                    if (response.code() == 200) {
                        val tsFile = response.body()
                        // contentLength() comes from the headers and is -1 when unknown. It is 0
                        // only when there is no body.
                        val tsLength: Long = tsFile?.contentLength() ?: 0
                        sendVideoTrackReportRequest(
                            videoBean.belongPageSource,
                            BusinessType("m3u8FirstTsLength"),
                            FirstTsExtParams(
                                videoId = videoBean.id,
                                videoUrl = videoBean.videoPath!!,
                                httpCode = response.code(),
                                tsUrl = tsUrl,
                                tsLength = tsLength
                            )
                        )
                    } else {
                        sendVideoTrackReportRequest(
                            videoBean.belongPageSource,
                            BusinessType("m3u8FirstTsLength"),
                            FirstTsExtParams(
                                videoId = videoBean.id,
                                videoUrl = videoBean.videoPath!!,
                                httpCode = response.code(),
                                tsUrl = tsUrl
                            )
                        )
                    }
                    safelyCloseResponse(response)
                }
            }
            // Closes the first response on every path that reaches here.
            safelyCloseResponse(response)
        }
    }
}
