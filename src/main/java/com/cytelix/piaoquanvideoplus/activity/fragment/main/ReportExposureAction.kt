/*
 * Reports exposure of share-space messages. For each message in the batch it sends one
 * reportStation request with action "view" and a JSON extParams holding the video id and share id,
 * and the response is ignored.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

import android.util.Log

import com.google.gson.Gson
import com.cytelix.module.http.http.EmptyResponseSubscriber
import com.cytelix.piaoquanvideoplus.api.MessageService
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceMessage
import com.cytelix.piaoquanvideoplus.common.rxManager

internal object ReportExposureAction : (List<ShareSpaceMessage>) -> Unit {
    override fun invoke(results: List<ShareSpaceMessage>) {
        Log.e("addExposureListener", "results ${results.size}")
        results.forEach { shareSpaceMsg ->
            val extParams = mapOf("videoId" to shareSpaceMsg.relVideoData.id, "shareId" to shareSpaceMsg.shareId)
            // The third argument is 2 when readStatus is 1 and 1 otherwise, and an empty batch
            // sends nothing.
            rxManager.add(MessageService.getInstance().reportStation(
                    6, shareSpaceMsg.shareId, if (shareSpaceMsg.readStatus == 1) 2 else 1,
                    605, "view", extParams = Gson().toJson(extParams)
            ).subscribe(EmptyResponseSubscriber()))
        }
    }
}
