/*
 * Handles a draft-box response by opening the editor for the returned draft, with reproduction
 * params built from the source video and a publish entrance of Reproduction; errors show the
 * message in a toast.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.content.Context
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.videocreate.bean.buildReProduceParamsFromVideo
import com.cytelix.piaoquanvideoplus.videocreate.bean.VideoPublishParams
import com.cytelix.piaoquanvideoplus.videocreate.draft.ListUserDraftBoxItem

class VideoCreateCaseActivityGoCreateSubscriber(
    private val rxManager: RxManager,
    private val context: Context,
    private val videoBean: VideoBean,
) : BaseResponseSubscriber<ListUserDraftBoxItem>() {
    override fun responseOnNext(t: ListUserDraftBoxItem?) {
        // A null response opens nothing; a missing draft id or title is passed as an empty string,
        // and auto push is off.
        if (t == null) {
            return
        }
        VideoCreateActivity.launchActivity(
            context,
            t.draftboxId ?: "",
            t.dataVersionCode,
            false,
            t.title ?: "",
            buildReProduceParamsFromVideo(videoBean),
            VideoPublishParams(VideoPublishParams.Entrance.Reproduction),
        )
    }

    override fun responseOnError(message: String) {
        super.responseOnError(message)
        ToastUtil.showToast(message)
    }
}
