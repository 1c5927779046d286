/*
 * Sets up shared library state at app start: it initializes the utility library, wipes the video
 * cache directory under external storage and recreates it empty, then hands that directory to
 * ACacheHelper.
 */
package com.cytelix.core

import android.app.Application
import android.os.Environment

import com.blankj.utilcode.util.Utils
import com.cytelix.core.cache.ACacheHelper

import java.io.File

object CoreLib {
    fun init(context: Application) {
        Utils.init(context)
        val sdcardPath = Environment.getExternalStorageDirectory().path
        val rootDir = "$sdcardPath/SpeedPiaoquanVideo"
        val videoDir = File(rootDir, "cache/video/")
        if (videoDir.exists()) {
            deleteFile(videoDir)
        }
        if (!videoDir.exists()) {
            videoDir.mkdirs()
        }
        ACacheHelper.init(context, videoDir, 1000, 1000)
    }
    /**
     * Deletes children first, because a directory can only be deleted once it is empty.
     */
    private fun deleteFile(file: File) {
        if (file.isDirectory) {
            file.listFiles()!!.forEach {
                deleteFile(it)
            }
            file.delete()
        } else if (file.exists()) {
            file.delete()
        }
    }
}
