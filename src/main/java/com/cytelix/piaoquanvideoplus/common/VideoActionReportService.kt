/*
 * Sends video action reports through CommonService, retrying each failed report until
 * MAX_RETRY_COUNT is reached and then parking it in failTasks. addReportTask wraps the arguments
 * in a task stamped with System.nanoTime() and hands it to executeReportTask. Any later successful
 * report resets and resends every parked task, and all requests share one RxManager.
 */
package com.cytelix.piaoquanvideoplus.common

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.api.CommonService

object VideoActionReportService {
    /**
     * 默认重试3次
     */
    private const val MAX_RETRY_COUNT = 3
    const val REPORT_STATUS_WAIT = 0
    const val REPORT_STATUS_REQUESTING = 1
    const val REPORT_STATUS_SUCCESS = 2
    const val REPORT_STATUS_FAIL = 3

    private val actionReportRxManager = RxManager()

    /**
     * Shared across all tasks, and emptied only after some report succeeds.
     */
    private val failTasks = mutableListOf<VideoActionReportTask>()

    data class VideoActionReportParams(val videoId: Int)
    data class VideoActionReportTask(
            val pageSource: String,
            val businessType: String,
            val videoActionReportParams: VideoActionReportParams,
            var retryCount: Int = 0,
            val taskId: Long = 0
    )

    fun addReportTask(pageSource: String,businessType: String,
                      videoId: Int) {
        val videoActionReportTask = VideoActionReportTask(
                pageSource,businessType,VideoActionReportService.VideoActionReportParams(videoId),0,System.nanoTime()
        )
        executeReportTask(videoActionReportTask)
    }

    internal fun executeReportTask(task: VideoActionReportTask) {
        if (task.retryCount < MAX_RETRY_COUNT) {
            actionReportRxManager.add(
                    CommonService.getInstance().commonReport(70, 100, BusinessType(task.businessType), task.videoActionReportParams, task.pageSource)
                            .subscribe(object : BaseResponseSubscriber<String>() {
                                override fun responseOnNext(response: String) {
                                    if (failTasks.isNotEmpty()) {
                                        val iterator = failTasks.iterator()
                                        while (iterator.hasNext()) {
                                            val failTask = iterator.next()
                                            // Each parked task gets a fresh budget before it is
                                            // resent and dropped from the list, and if it fails
                                            // again it comes back here through the else branch.
                                            failTask.retryCount = 0
                                            executeReportTask(failTask)
                                            iterator.remove()
                                        }
                                    }
                                }

                                override fun responseOnError(message: String) {
                                    super.responseOnError(message)
                                    // Retries follow at once with no delay, and the counter bound
                                    // ends the chain.
                                    task.retryCount++
                                    executeReportTask(task)
                                }
                            })
            )
        } else {
            failTasks.add(task)
        }
    }

}
