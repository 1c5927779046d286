/*
 * Uploads a chosen cover image off the main thread and stores the returned URL and the image's
 * pixel size on the activity's video bean. It then sends the change to the server and refreshes
 * the cover thumbnail on the UI thread. Because it is a () -> Unit, saveConver hands it straight
 * to thread(block = ...).
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget.ConverListWindow
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager
import java.io.File

internal class SaveConverTask
    (private val activity: CardPointMuxerActivity, private val item: String) : () -> Unit {
    override fun invoke() {
        /**
         * 保存作品封面，封面路径变化时同步更新作品信息
         */
        val s: String = activity.imageToNetPath(File(item))
        // An empty URL means the upload failed, and nothing changes.
        if (s.length > 0) {
            // Decoded only to read the image's width and height.
            val b = BitmapFactory.decodeFile(item)
            activity.mUploadVideoBean?.coverImg?.coverImgPath = s
            activity.mUploadVideoBean?.coverImg?.width = b.width
            activity.mUploadVideoBean?.coverImg?.height = b.height
            activity.mUploadVideoBean?.let {
                // coverImgPath now holds the URL, so the update is sent unless the local path
                // equals it.
                if (item != it.coverImg?.coverImgPath) {
                    VideoUploadManager.doUpdateVideo(
                        it.id, it.realWidth, it.realHeight, java.lang.String.valueOf(
                            it.title
                        ),
                        s,
                        "",
                        it.viewStatus, it.topicInfo?.id, it
                    )
                }
                // View changes go to the UI thread, and the bitmap is recycled once its size has
                // been used.
                activity.runOnUiThread(Runnable {
                    activity.configConverLayout(
                        activity.mUploadVideoBean?.coverImg?.width ?: 0,
                        activity.mUploadVideoBean?.coverImg?.height ?: -1
                    ) //显示封面
                    LogUtils.d(
                        activity.TAG,
                        "saveConver=" + item + " " + activity.mUploadVideoBean?.coverImg?.width + ":" + activity.mUploadVideoBean?.coverImg?.height
                    )
                    b?.recycle()
                    ConverListWindow.dis()
                })
            }
        }
    }
}
