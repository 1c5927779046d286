/*
 * Asks the user to confirm deleting a video. On confirm, it posts a VideoDeletedEvent and a
 * success toast before the delete request is sent, then keeps the request's subscription in a
 * shared RxManager. The reply body is ignored.
 */
package com.cytelix.piaoquanvideoplus.common.video

import android.content.Context
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.module.http.http.RxManager
import com.cytelix.piaoquanvideoplus.api.RequestService
import com.cytelix.piaoquanvideoplus.common.VideoDeletedEvent
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.view.CommonTipsDialog
import org.greenrobot.eventbus.EventBus

/**
 * Created once, on first use, and shared by every delete request.
 */
val deleteRxManager: RxManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
    RxManager()
}

fun deleteVideo(context: Context, videoId: Int) {
    val dialog = CommonTipsDialog(context)
    dialog.setTitle("确认删除视频？")
    dialog.setContent("删除后将无法恢复")
    dialog.setConfirm("删除") {
        // The event and the toast come first, so listeners update even if the request later fails.
        EventBus.getDefault().post(VideoDeletedEvent(videoId))
        ToastUtil.showToast("视频删除成功")
        deleteRxManager.add(
            RequestService.getInstance()
                .deleteVideo(videoId).subscribe(object : BaseResponseSubscriber<String>() {
                    override fun responseOnNext(t: String?) {

                    }

                })
        )
    }
    dialog.show()
    dialog.setCancelTextColor("#999999")
    dialog.setConfirmTextColor("#333333")
}
