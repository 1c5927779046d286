/*
 * Starts an asynchronous OSS upload of the local cover file to the bucket and object key named in
 * the STS token. The activity keeps a reference to the running task.
 */
package com.cytelix.piaoquanvideoplus.activity.upload

import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.cytelix.piaoquanvideoplus.bean.OssStsToken
import com.cytelix.piaoquanvideoplus.common.upload.getStsClient

class UploadEditCoverAction(val subscriber: UploadEditCoverSubscriber, val ossToken: OssStsToken) : () -> Unit {

    override fun invoke() {
        val putObjectRequest = PutObjectRequest(ossToken.bucket, ossToken.fileName, subscriber.coverPath)
        // UploadEditCoverCallback handles completion and reads both this action's subscriber and
        // its token.
        subscriber.activity.mCoverUploadOSSAsyncTask = getStsClient(ossToken).asyncPutObject(putObjectRequest, UploadEditCoverCallback(this))
    }
}
