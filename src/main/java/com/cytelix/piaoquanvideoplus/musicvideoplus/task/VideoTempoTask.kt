/*
 * Builds a unique "tempo_….mp4" path in the tempo output directory, logs it, and releases one
 * count of the latch shared with HandleVideoTempoManageTask.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.task

import com.blankj.utilcode.util.LogUtils
import com.cytelix.piaoquanvideoplus.util.FileUtils
import com.cytelix.piaoquanvideoplus.videocreate.bean.AlbumMediaItem
import java.util.concurrent.CountDownLatch

class VideoTempoTask(
        val material: AlbumMediaItem,
        val tempoJson: String,
        private var countDownLatch: CountDownLatch,
) : Runnable {
    private var TAG = this.javaClass.simpleName
    override fun run() {

        material.path
        val outputPath: String = FileUtils.getCreateTempoVideoOutputDir() + "/" + "tempo_" + FileUtils.generateUniqueFileName() + ".mp4"
        LogUtils.d(TAG,"---in="+outputPath)
        // Each task must reach this once, because the coordinator's await only returns after every
        // task has counted down.
        countDownLatch.countDown()
    }
}
