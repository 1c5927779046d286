/*
 * Runs one VideoTempoTask per video material on ThreadUtils and pairs each item with the JSON
 * string at the same index. The calling thread blocks on a shared latch until every task counts
 * down. It returns false for null or empty jsons or on any thrown error, and true once all tasks
 * finish.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.task

import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.cytelix.piaoquanvideoplus.videocreate.activity.ChooseMaterialModel
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

/**
 * 处理原始视频的变速处理
 * @property material ChooseMaterialModel
 * @property jsons ArrayList<String>?
 */
class HandleVideoTempoManageTask(
        val material: ChooseMaterialModel,
        var jsons: ArrayList<String>?
        ) : Callable<Boolean> {
    private var TAG = this.javaClass.simpleName
    override fun call(): Boolean {
        try {
            var startTime=System.currentTimeMillis()
            LogUtils.d(TAG, "------------------>start")
            if (jsons.isNullOrEmpty()) {
                return false
            }
            val count = jsons?.size ?:0
            // The latch holds jsons.size counts, so videoMaterial must have exactly that many
            // items: 3 jsons with 2 items leaves await waiting for a third countDown.
            val latch = CountDownLatch(count)
            material.videoMaterial?.forEachIndexed { index, item ->
                LogUtils.d(TAG, "------------------>${item.path} index=$index")
                ThreadUtils.addTask(item.path, VideoTempoTask(item, jsons!![index], latch))
            }
            // Blocks the caller until each VideoTempoTask has called countDown.
            latch.await()
            LogUtils.d(TAG, "------------------>end cost time=${System.currentTimeMillis()-startTime}")
            return true;
        } catch (e: Throwable) {
            LogUtils.d(TAG, "onFailure=" + e.message)
            return false;

        }
    }
}
