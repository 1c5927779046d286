/*
 * Opens the case screen for a fetched video unless the response is null or the video's status
 * rules it out; both a bad status and a request error show the same toast.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.content.Context
import android.content.Intent
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.util.ToastUtil

class VideoCreateCaseActivityLaunchSubscriber(
    private val context: Context,
) : BaseResponseSubscriber<VideoBean>() {
    override fun responseOnNext(t: VideoBean?) {
        if (t == null) {
            return
        }
        // 状态为 2、3、6 的视频不能作为同款来源
        if (t.status == 2 ||
            t.status == 3 ||
            t.status == 6
        ) {
            ToastUtil.showToast("同款来源已失效")
            return
        }

        val intent = Intent(context, VideoCreateCaseActivity::class.java)
        intent.putExtra("videoBean", t)
        intent.putExtra("pageSource", "shanyinApp-reproduceCollection_father")
        context.startActivity(intent)
    }

    /**
     * Uses the same invalid-source message as a bad status instead of the server's message.
     */
    override fun responseOnError(message: String) {
        super.responseOnError(message)
        ToastUtil.showToast("同款来源已失效")
    }
}
