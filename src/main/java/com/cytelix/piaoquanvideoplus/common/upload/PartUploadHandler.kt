/*
 * Drives the part-by-part phase of an OSS multipart video upload on one Looper. Upload tasks post
 * start, success and failure messages, and handleMessage turns them into status changes on the
 * shared VideoUploadInfo and its UploadPart list. A part's uploadStatus is 0 (not submitted), 1
 * (submitted to the upload's executor), 2 (uploaded, eTag stored) or 3 (failed). After each result
 * the handler submits another part, or, once every part is 2, completes the multipart upload on a
 * separate thread. Whole-upload outcomes go into videoUploadStatus (3 done, 4 failed) and are
 * posted as VideoUploadEvent over EventBus, together with progress, speed and time remaining.
 */
package com.cytelix.piaoquanvideoplus.common.upload

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest
import com.alibaba.sdk.android.oss.model.PartETag
import com.cytelix.core.utils.LogUtils
import com.cytelix.core.utils.Print
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.common.BizTypeAndObjectType
import com.cytelix.piaoquanvideoplus.common.bizTypeAndObjectTypeReport
import com.cytelix.piaoquanvideoplus.util.ThreadUtils
import com.shuyu.gsyvideoplayer.utils.CommonUtil
import com.shuyu.gsyvideoplayer.utils.NetworkUtils
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus

/**
 * 分片上传处理器
 */
class PartUploadHandler(looper: Looper)  : Handler(looper) {

    /**
     *  分片上传成功的消息
     */
    private val MSG_PART_UPLOAD_SUCCESS = 1
    /**
     * Message codes for the other three message types; each send method below pairs one code with
     * one payload type that handleMessage casts back.
     */
    private val MSG_PART_UPLOAD_FAIL = 2
    private val MSG_PART_UPLOAD_START = 3
    private val MSG_TASK_UPLOAD_FAIL = 4

    /**
     * Runs on the looper thread, so status changes made from messages happen one message at a
     * time. Any exception, including a failed cast of msg.obj, is caught and logged here so it
     * never leaves the looper.
     */
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        try {
            if (msg.what == MSG_PART_UPLOAD_SUCCESS) {
                LogUtils.d("测试卡点做同款:", "MSG_PART_UPLOAD_SUCCESS ")
                handlePartUploadSuccess(msg.obj as PartUploadResult)
            } else if (msg.what == MSG_PART_UPLOAD_FAIL) {
                LogUtils.d("测试卡点做同款:", "MSG_TASK_UPLOAD_FAIL handlePartUploadFail")
                handlePartUploadFail(msg.obj as PartUploadResult)
            } else if (msg.what == MSG_TASK_UPLOAD_FAIL) {
                LogUtils.d("测试卡点做同款:", "MSG_TASK_UPLOAD_FAIL")
                val taskUploadFail = msg.obj as TaskUploadFail
                VideoUploadManager.getVideoUploadInfo(taskUploadFail.uploadId)?.let {
                    notifyUploadFail(it)
                }
            } else if (msg.what == MSG_PART_UPLOAD_START) {
                LogUtils.d("测试卡点做同款:", "MSG_PART_UPLOAD_START")
                val partUploadStart = msg.obj as PartUploadStart
                VideoUploadManager.getVideoUploadInfo(partUploadStart.uploadId)?.let { uploadInfo ->
                    uploadInfo.uploadParts.find { it.partNumber  == partUploadStart.uploadPartNumber }?.let {
                        syncSubmitPartUploadTask(uploadInfo, it)
                    }
                }
            }
        } catch (throwable: java.lang.Exception) {
            throwable.printStackTrace()
            LogUtils.d("测试卡点做同款:", "MSG_TASK_UPLOAD_FAIL Exception ${throwable.message}")
        }
    }

    /**
     * 处理分片上传失败的情况
     */
    private fun handlePartUploadFail(partUploadResult: PartUploadResult) {
        // A part failure stores status 3 and then picks one of three outcomes: fail the whole
        // upload, keep going with the other parts while online, or fail at once when offline.
        Log.e("VideoUploadManager", "handlePartUploadFail = upload fail partNumber = "
                + partUploadResult.uploadPartNumber)
        VideoUploadManager.getVideoUploadInfo(partUploadResult.uploadId)?.let { videoUploadInfo
            ->
            videoUploadInfo.uploadParts.find {
                it.partNumber == partUploadResult.uploadPartNumber
            }?.let { uploadPart ->
                uploadPart.uploadStatus = 3
                // True once no part is still 0 or 1, so nothing is left to run; e.g. parts at 2,
                // 2, 3 fail the upload here.
                if (isUploadFail(videoUploadInfo)) {
                    notifyUploadFail(videoUploadInfo)
                } else if (NetworkUtils.isConnected(App.get())) { // 网络重试
                    // fromFail=true submits only parts still at 0, so the part that just failed is
                    // not resubmitted from this path; it waits for a later success, whose scan
                    // also picks up status 3.
                    syncSubmitNextPart(videoUploadInfo, true)
                } else {
                    notifyUploadFail(videoUploadInfo)
                }
            }
        }
    }

    /**
     * 处理分片上传成功的情况
     */
    private fun handlePartUploadSuccess(partUploadResult: PartUploadResult) {
        // Stores the eTag that completeMultipartUpload will need for this part, then reports
        // progress and moves on to the next part unless the upload has already been marked failed
        // (status 4).
        VideoUploadManager.getVideoUploadInfo(partUploadResult.uploadId)?.let { videoUploadInfo ->
            val foundPart = videoUploadInfo.uploadParts.find { 
                it.partNumber == partUploadResult.uploadPartNumber  
            }
            Log.e("VideoUploadManager", "videoUploadEvent = upload success part = "
                    + foundPart + " ， totalCount = " + videoUploadInfo.partCount)
            foundPart?.let { uploadPart -> 
                uploadPart.eTag = partUploadResult.eTag
                uploadPart.uploadStatus = 2
                if (videoUploadInfo.videoUploadStatus != 4) {
                    notifyProgressChange(videoUploadInfo)
                    syncSubmitNextPart(videoUploadInfo)
                }
            }
        }
    }

    /**
     * The status-4 check makes this run once per upload: repeated failures from several parts post
     * only one event, one notification and one report.
     */
    private fun notifyUploadFail(videoUploadInfo: VideoUploadManager.VideoUploadInfo) {
        if (videoUploadInfo.videoUploadStatus != 4) {
            videoUploadInfo.videoUploadStatus = 4
            EventBus.getDefault()
                .post(
                    VideoUploadManager.VideoUploadEvent(
                        videoUploadInfo.uploadId,
                        4))
            // The system notification is shown only while the app is in the background; in the
            // foreground the EventBus event alone reports the failure.
            if (App.get().isBackground) {
                VideoUploadManager.showUploadSuccessNotification("上传失败了！", "快来看看怎么了？")
            }
            bizTypeAndObjectTypeReport(
                BizTypeAndObjectType("shanyinApp-uploadFail", "videoUploadProcess")
            )
        }
    }

    /**
     * 同步提交分片上传任务
     */
    private fun syncSubmitPartUploadTask(videoUploadInfo: VideoUploadManager.VideoUploadInfo,
                                         uploadPart: VideoUploadManager.UploadPart) {
        // Marking the part 1 before submitting keeps the next syncSubmitNextPart scan from picking
        // it again. If the executor rejects the task, the part goes back to 0 so a later scan can
        // submit it.
        try {
            uploadPart.uploadStatus = 1
            videoUploadInfo.uploadExecutorService().submit(PartUploadTask(videoUploadInfo, uploadPart, this))
        } catch (e: Exception) {
            Log.e("VideoUploadManager", "rejectedExecution , partNumber = "
                    + uploadPart.partNumber)
            uploadPart.uploadStatus = 0
            e.printStackTrace()
        }
    }

    /**
     * 检查是否还有分片没有上传，提交下一个上传任务
     */
    private fun syncSubmitNextPart(videoUploadInfo: VideoUploadManager.VideoUploadInfo,
                                   fromFail: Boolean = false) {
        // 从待上传和失败的列表中获取下一个需要上传的分片
        val nextPartToUpload = videoUploadInfo.uploadParts.find { part ->
            if (fromFail) part.uploadStatus == 0
            else part.uploadStatus == 0 || part.uploadStatus == 3
        }

        // With no part left to submit, the upload is completed only when all parts are 2; if some
        // are still 1, their own results will come back through this path later.
        if (nextPartToUpload == null) {
            if (checkAllPartsUploadSuccess(videoUploadInfo)) {
                completeMultipartUpload(videoUploadInfo)
            }
        } else {
            syncSubmitPartUploadTask(videoUploadInfo, nextPartToUpload)
        }
    }

    /**
     * 完成分片上传
     * 调用 OSS 的 completeMultipartUpload() 方法，完成整个上传流程。
     */
    fun completeMultipartUpload(videoUploadInfo: VideoUploadManager.VideoUploadInfo) {
        // Runs on a new thread, not the handler's looper. PartETags follow the order of
        // uploadParts, and each needs the eTag stored by handlePartUploadSuccess.
        thread {
            val partETags: MutableList<PartETag> = ArrayList()
            // Sum of part sizes, used only in the log line below for comparing with
            // videoFileLength.
            var totalUploadLength = 0L
            for (uploadPart in videoUploadInfo.uploadParts) {
                val partETag = PartETag(uploadPart.partNumber, uploadPart.eTag)
                partETag.partSize = uploadPart.partSize.toLong()
                totalUploadLength += uploadPart.partSize
                partETags.add(partETag)
                Log.e("completeMultipartUpload",
                        "partETag = " + partETag.partNumber + " , size = "
                                + partETag.partSize + " , etag = " + partETag.eTag)
            }
            val completeMultipartUploadRequest = CompleteMultipartUploadRequest(
                videoUploadInfo.bucketName, videoUploadInfo.objectKey,
                videoUploadInfo.ossUploadId,  partETags)
            Log.e("completeMultipartUpload",  "videoFileLength = "
                    + videoUploadInfo.videoFileLength
                    + " , totalUploadLength = " + totalUploadLength + " , objectKey = "
                    + videoUploadInfo.objectKey)
            try {
                videoUploadInfo.ossClient?.completeMultipartUpload(completeMultipartUploadRequest)
                // Status 3 and the event are set after the completeMultipartUpload call returns;
                // an exception from it falls through to notifyUploadFail instead.
                videoUploadInfo.videoUploadStatus = 3
                EventBus.getDefault()
                    .post(
                        VideoUploadManager.VideoUploadEvent(
                            videoUploadInfo.uploadId,
                            3))
                if (App.get().isBackground) {
                    // The reminder to publish is shown only when the app is in the background and
                    // the video has not been submitted yet.
                    if (!videoUploadInfo.videoHasSubmit) {
                        VideoUploadManager.showUploadSuccessNotification(
                                "上传完成了！",
                                "请点击发布，完成上传。否则，您的视频可能丢失"
                        )
                    }
                }
                // When sendStatus is at least 1, the cover image upload starts right after the
                // video is complete.
                if (videoUploadInfo.sendStatus >= 1) {
                    VideoUploadManager.startUploadCoverImage(videoUploadInfo)
                }

                //<editor-fold desc="上传耗时">
                videoUploadInfo.videoPublishParams?.let {
                    // Cost time is now minus uploadStartTime, with 0 used when the start time is
                    // missing.
                    it.uploadCostTime = System.currentTimeMillis() - (videoUploadInfo.videoPublishParams?.uploadStartTime?:0L)
                }
                Print.updateMethod(">>>上传耗时采集<<<", "上传耗时")
                Print.end(">>>上传耗时采集<<<")
                //</editor-fold>

                bizTypeAndObjectTypeReport(
                    BizTypeAndObjectType("shanyinApp-uploadSuccess", "videoUploadProcess"))
            } catch (e: Exception) {
                e.printStackTrace()
                notifyUploadFail(videoUploadInfo)
            }
        }
    }

    /**
     * Completion needs every part at status 2; a single part at 0, 1 or 3 keeps this false.
     */
    private fun checkAllPartsUploadSuccess(videoUploadInfo: VideoUploadManager.VideoUploadInfo) =
        getCompletedPartCount(videoUploadInfo.uploadParts) == videoUploadInfo.uploadParts.size

    /**
     * Despite the counter's name, failCount counts parts still pending (0) or in flight (1); the
     * upload counts as failed only when that count is zero.
     */
    private fun isUploadFail(videoUploadInfo: VideoUploadManager.VideoUploadInfo): Boolean {
        var failCount = 0
        videoUploadInfo.uploadParts.forEach { uploadPart ->
            if (uploadPart.uploadStatus == 0 || uploadPart.uploadStatus == 1) {
                failCount++
            }
        }
        Log.e("VideoUploadManager" , "isUploadFail = " + (failCount == 0))
        return failCount == 0
    }

    /**
     * Counts parts at status 2; used for completion checks and the progress percent.
     */
    fun getCompletedPartCount(uploadParts: List<VideoUploadManager.UploadPart>): Int {
        var count = 0
        uploadParts.forEach { part ->
            if (part.uploadStatus == 2) count++
        }
        return count
    }

    /**
     * Percent uses integer division: 3 of 8 parts gives 300 / 8 = 37. The event is posted on every
     * call, while speed and time remaining are recomputed at most once per second, and
     * uploadDotUpdate tells subscribers which case happened.
     */
    private fun notifyProgressChange(videoUploadInfo: VideoUploadManager.VideoUploadInfo) {
        // 上传完成进度
        val event = VideoUploadManager.VideoUploadEvent(videoUploadInfo.uploadId,
            2, false, getCompletedPartCount(
                videoUploadInfo.uploadParts) * 100 / videoUploadInfo.partCount)
        val now = System.currentTimeMillis()
        if (now - videoUploadInfo.lastUploadTimeMills > 1000) {
            val completeCount = getCompletedPartCount(videoUploadInfo.uploadParts)
            if (completeCount > 0) {
                // Bytes done are estimated as completed parts times partSize. Example: 4 parts of
                // 1,000,000 with lastUploadSize 2,000,000 and 2000 ms elapsed gives speed
                // 2,000,000 / 2.0 = 1,000,000 per second.
                val totalSpeedSize = completeCount * videoUploadInfo.partSize
                val speed = ((totalSpeedSize - videoUploadInfo.lastUploadSize)
                        / ((now - videoUploadInfo.lastUploadTimeMills) / 1000.0f)).toLong()
                // With 10 parts, 6,000,000 bytes remain, 6,000,000 / 1,000,000 = 6 seconds; the
                // floor of 1 keeps the estimate from reaching zero, and it is passed on as 6000
                // ms.
                val timeRemain = Math.max((videoUploadInfo.partSize * videoUploadInfo.partCount - totalSpeedSize)
                                / speed, 1)

                // These become the baseline for the next sample, so speed reflects only the bytes
                // finished since then.
                videoUploadInfo.lastUploadSize = totalSpeedSize.toLong()
                videoUploadInfo.lastUploadTimeMills = now
                videoUploadInfo.speedDesc = CommonUtil.getTextSpeed(speed)
                videoUploadInfo.timeRemain = CommonUtil.stringForTime(
                    (timeRemain * 1000).toInt()
                )
                event.uploadDotUpdate = true
            }
        }
        EventBus.getDefault().post(event)
    }

    /**
     * Payload for both success and failure messages; uploadId and uploadPartNumber select the
     * VideoUploadInfo and the UploadPart.
     */
    data class PartUploadResult(
        val uploadId: String,
        val uploadPartNumber: Int,
        val eTag: String = "",
    )

    /**
     * 将分片上传成功的消息发送给 Handler
     */
    fun sendPartUploadSuccessMsg(partUploadResult: PartUploadResult) {
        /**
         * Posting through the queue moves the result from the upload task's thread onto this
         * handler's looper, where statuses are changed.
         */
        val msg = obtainMessage(MSG_PART_UPLOAD_SUCCESS)
        msg.what = MSG_PART_UPLOAD_SUCCESS
        msg.obj = partUploadResult
        sendMessage(msg)
    }

    /**
     * Same path as the success message, handled by handlePartUploadFail.
     */
    fun sendPartUploadFailMsg(partUploadResult: PartUploadResult) {
        val msg = obtainMessage(MSG_PART_UPLOAD_FAIL)
        msg.what = MSG_PART_UPLOAD_FAIL
        msg.obj = partUploadResult
        sendMessage(msg)
    }

    // 开始上传某个分片的任务
    data class PartUploadStart(
        val uploadId: String,
        val uploadPartNumber: Int,
    )
    /**
     * Leads to syncSubmitPartUploadTask for the matching part; nothing happens if the upload or
     * the part number is not found.
     */
    fun sendPartUploadMsg(partUploadStart: PartUploadStart) {
        val msg = obtainMessage(MSG_PART_UPLOAD_START)
        msg.what = MSG_PART_UPLOAD_START
        msg.obj = partUploadStart
        sendMessage(msg)
    }

    // 上传任务失败
    data class TaskUploadFail(
        val uploadId: String,
    )

    /**
     * Fails a whole upload through notifyUploadFail when handled, whatever the state of its parts.
     */
    fun sendTaskUploadFailMsg(uploadId: String) {
        val msg = obtainMessage(MSG_TASK_UPLOAD_FAIL)
        msg.what = MSG_TASK_UPLOAD_FAIL
        msg.obj = TaskUploadFail(uploadId)
        sendMessage(msg)
    }

    /**
     * Only a ClientException whose message contains the certificate-path error leads to action;
     * other errors and empty messages are ignored.
     */
    fun handleOssClientException(e: Throwable) {
        if (e is ClientException) {
            val msg = e.message
            if (TextUtils.isEmpty(msg)) {
                return
            }

            // OSS 上传证书错误。错误信息：
            // java.security.cert.CertPathValidatorException: Trust anchor for certification path not found.
            if (msg?.contains("java.security.cert.CertPathValidatorException: " +
                            "Trust anchor for certification path not found.") == true) {
                // 将所有上传任务标记为失败
                val listAllMulti = VideoUploadManager.getAllUploads()
                // Each upload is failed by a queued message, so the status changes still happen on
                // the looper and not on the calling thread.
                for (uploadInfo in listAllMulti) {
                    sendTaskUploadFailMsg(uploadInfo.uploadId)
                }
                // The toast is posted to the main thread, so this method can be called from any
                // thread.
                ThreadUtils.runMainThread(HandleOssClientExceptionToast)
            }
        }
    }
}
