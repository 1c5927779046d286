/*
 * Fetches the pushed video by targetId. When the response arrives, it starts MainActivity in a new
 * task with the video in the "insertVideo" extra and finishes the landing activity. The request is
 * registered with a freshly created RxManager. On error, the base handler runs first and then
 * PushManager.onRouterFail takes over the landing activity.
 */
package com.cytelix.piaoquanvideoplus.push.impl

import android.app.Activity
import android.content.Intent

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.MainActivity
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.push.IPushRouter
import com.cytelix.piaoquanvideoplus.push.PushManager

class RecommendVideoRouter : IPushRouter {
    override fun doJumpAction(pushBean: PushManager.PushBean, landActivity: Activity) {
        RxManager().add(RequestService.getInstance().getVideoDetail(pushBean.targetId)
                .subscribe(object : BaseResponseSubscriber<VideoBean>() {
                    // This runs asynchronously, so the landing activity stays open until the video
                    // detail comes back or the request fails.
                    override fun responseOnNext(t: VideoBean) {
                        val videoEntry = Intent(landActivity, MainActivity::class.java)
                        videoEntry.putExtra("fromRouter", true)
                        videoEntry.putExtra("insertVideo", t)
                        videoEntry.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        landActivity.startActivity(videoEntry)
                        landActivity.finish()
                    }

                    override fun responseOnError(message: String) {
                        super.responseOnError(message)
                        PushManager.onRouterFail(landActivity)
                    }

                }))
    }
}
