/*
 * Downloads the selected music into the OSS download directory through the activity's draft
 * downloader and posts the local path to startInit via mHandler.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.util.Log
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.util.ToastUtil

internal class StartDownloadMusicRunnable(private val activity: CardPointActivity) : Runnable {
    override fun run() {
        try {
            // The download id is the hash of the music path; in Kotlin a null path hashes to 0.
            val musicPath: String = activity.mDefaultDraftDownloader.commonDownload(
                activity.rtythmMusicData?.rhythmMusicData?.musicPath.hashCode().toLong(),
                "voice",
                activity.rtythmMusicData?.rhythmMusicData?.musicPath, FileUtils.getOssDownloadDir()
            )
            Log.e(activity.TAG, "musicPath = $musicPath")
            activity.mHandler.post { activity.startInit(musicPath ?: "") }
        } catch (e: Exception) {
            // On any failure, shows the exception message in a toast and closes the activity,
            // unless it is already finishing.
            if (!activity.isFinishing) {
                ToastUtil.showToast("音乐加载失败:" + e.message)
                activity.finish()
            }
        }
    }
}
