/*
 * Starts a multipart video upload once a storage token arrives. On a new thread it records the
 * object key, builds a client from the token and asks the service for a multipart upload id. It
 * stores the id, bucket, key and client on the shared upload info, then hands the info to the
 * manager to upload the parts. The auto flag is passed through unchanged.
 */
package com.cytelix.piaoquanvideoplus.common.upload

import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.OssStsToken
import kotlin.concurrent.thread

class StartUploadVideoSubscriber(
    private val videoUploadInfo: VideoUploadManager.VideoUploadInfo,
    private val auto: Boolean
) : BaseResponseSubscriber<OssStsToken>() {

    override fun responseOnNext(ossToken: OssStsToken) {
        thread {
            try {
                this.videoUploadInfo.videoUploadObjectKey = ossToken.fileName
                // 创建OSSClient实例。
                val ossClient = getStsClient(ossToken)
                // 申请上传文件获取uploadId。
                val initUpResult =
                    ossClient.initMultipartUpload(
                        InitiateMultipartUploadRequest(
                            ossToken.bucket,
                            ossToken.fileName
                        )
                    )
                val uploadId = initUpResult.uploadId
                videoUploadInfo.ossUploadId = uploadId
                videoUploadInfo.apply {
                    bucketName = ossToken.bucket
                    objectKey = ossToken.fileName
                    this.ossClient = ossClient
                }
                VideoUploadManager.doUpload(videoUploadInfo, auto)
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure from building the client, starting the multipart upload or the
                // doUpload call goes to the shared handler. The object key set first stays on the
                // info.
                VideoUploadManager.partUploadHandler.handleOssClientException(e)
            }
        }
    }

    override fun responseOnError(message: String?) {
        super.responseOnError(message)
        // Status 4 marks the upload as waiting. The network listener restarts such uploads when
        // the network state changes and a connection exists.
        videoUploadInfo.videoUploadStatus = 4
    }
}
