/*
 * Uploads one part of a video file as a step of an OSS multipart upload, and runs as a Runnable.
 * It reads the part's bytes from the file at an offset worked out from the part number. It then
 * sends them with the upload's bucket, object key and OSS upload id. The asynchronous OSS callback
 * reports success, with the part's eTag, or failure to PartUploadHandler, keyed by uploadId and
 * partNumber. A failure while reading or building the request is reported to the handler too, and
 * also sent as a PartUploadFail event.
 */
package com.cytelix.piaoquanvideoplus.common.upload

import android.util.Log
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil
import com.alibaba.sdk.android.oss.model.UploadPartRequest
import com.alibaba.sdk.android.oss.model.UploadPartResult
import com.cytelix.core.utils.VideoUitls
import com.cytelix.piaoquanvideoplus.common.BusinessType
import com.cytelix.piaoquanvideoplus.common.sendSimpleEventReportRequest
import com.cytelix.piaoquanvideoplus.common.upload.PartUploadHandler.PartUploadResult
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager.UploadPart
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager.VideoUploadInfo
import java.io.RandomAccessFile

class PartUploadTask(
    private val videoUploadInfo: VideoUploadInfo,
    private val uploadPart: UploadPart,
    private var partUploadHandler: PartUploadHandler
) : Runnable {
    override fun run() {
        Log.e(
            "PartUploadTask",
            "start upload partNumber = ${uploadPart}"
        )
        try {
            val videoPath = videoUploadInfo.videoPath
            // Sized for this part, not the shared part size, so a shorter final part reads only
            // the bytes that remain.
            val byteArray = ByteArray(uploadPart.partSize)
            // use closes the file once the bytes are in memory, before the network upload starts.
            RandomAccessFile(videoPath, "r").use { randomAccessFile ->
                randomAccessFile.seek((uploadPart.partNumber - 1).toLong() * videoUploadInfo.partSize)
                // Throws EOFException if the file is shorter than expected; the catch below
                // reports that as a part failure.
                randomAccessFile.readFully(byteArray, 0, uploadPart.partSize)
            }
            BinaryUtil.calculateBase64Md5(byteArray)
            //创建UploadPartRequest, 上传part
            val uploadPartRequest = UploadPartRequest().apply {
                bucketName = videoUploadInfo.bucketName
                objectKey = videoUploadInfo.objectKey
                uploadId = videoUploadInfo.ossUploadId
                partNumber = uploadPart.partNumber
                partContent = byteArray
            }

            videoUploadInfo.ossClient?.asyncUploadPart(
                uploadPartRequest,
                object :
                    OSSCompletedCallback<UploadPartRequest, UploadPartResult> {
                    override fun onSuccess(
                        request: UploadPartRequest,
                        result: UploadPartResult
                    ) {
                        // The success result carries the eTag returned by OSS for this part; the
                        // failure result below has none.
                        partUploadHandler.sendPartUploadSuccessMsg(
                            PartUploadResult(
                                videoUploadInfo.uploadId,
                                uploadPart.partNumber,
                                result.eTag
                            )
                        )
                    }

                    override fun onFailure(
                        request: UploadPartRequest,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        // Neither exception is inspected; client and service failures are reported
                        // the same way.
                        partUploadHandler.sendPartUploadFailMsg(
                            PartUploadResult(videoUploadInfo.uploadId, uploadPart.partNumber)
                        )
                    }

                })
        } catch (e: Exception) {
            Log.e(
                "PartUploadTask",
                "exception = ${e.message}"
            )
            // The handler is told of the failure first, then the diagnostic event is sent.
            partUploadHandler.sendPartUploadFailMsg(
                PartUploadResult(
                    videoUploadInfo.uploadId,
                    uploadPart.partNumber
                )
            )
            sendSimpleEventReportRequest(
                "",
                BusinessType("PartUploadFail"),
                PartUploadFailExtParams(
                    exception = e::class.java.simpleName,
                    errorMsg = e.message,
                    partCount = videoUploadInfo.partCount,
                    partNumber = uploadPart.partNumber,
                    uploadId = videoUploadInfo.uploadId,
                    partSize = uploadPart.partSize,
                    fileLength = videoUploadInfo.videoFileLength,
                    fileSize = VideoUitls.getSize(videoUploadInfo.videoFileLength)
                )
            )
        }
    }

    /**
     * Payload of the PartUploadFail event: exception is the thrown class's simple name, and
     * errorMsg may be null.
     */
    data class PartUploadFailExtParams(
        val exception: String,
        val errorMsg: String?,
        val partCount: Int,
        val partNumber: Int,
        val uploadId: String,
        val partSize: Int,
        val fileLength: Long,
        val fileSize: String
    )
}
