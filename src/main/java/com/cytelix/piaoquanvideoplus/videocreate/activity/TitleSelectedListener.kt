/*
 * A listener for the title edit window sends a newly chosen title to the server. On selection, a
 * background thread checks that the item is a TitleEntity whose title differs from the current
 * upload bean's title and is not blank. It then writes the new title into the bean at once and
 * calls VideoUploadManager.doUpdateVideo with the bean's current fields. Both callbacks post to
 * the UI thread, where they refresh tv_title from the bean and dismiss the window. Any other
 * selection only dismisses the window, and closing the window resumes the player.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.widget.TextView
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.adapter.TitleEntity
import com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget.EditVideoTitleWindow
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager
import com.cytelix.piaoquanvideoplus.player.UploadOptionsVideoPlayer
import com.cytelix.piaoquanvideoplus.videocreate.mvp.base.IBaseModelEntity

class TitleSelectedListener(private val activity: CardPointMuxerActivity) :EditVideoTitleWindow.OnTitleSelectedListener{

    override fun onItemSelected(item: IBaseModelEntity) {
        // The type check, the comparison and the update request all run on a new thread, not on
        // the caller's.
        Thread{
            // A title equal to the bean's current one gets no request and only dismisses the
            // window.
            if (item is TitleEntity && item.title != activity.mUploadVideoBean?.title) {
                // A whitespace-only title such as "   " is treated as empty and falls through to a
                // plain dismiss.
                if (item.title.trim().isNotEmpty()) {
                    // The old title is saved so the failure callback can put it back.
                    val previousTitle = activity.mUploadVideoBean?.title
                    // The bean is changed before the request, so bean.title below already holds
                    // the new value.
                    activity.mUploadVideoBean?.title = item.title
                    activity.mUploadVideoBean?.let { bean ->
                        VideoUploadManager.doUpdateVideo(
                            bean.id,
                            bean.realWidth,
                            bean.realHeight,
                            bean.title.toString(),
                            activity.mUploadVideoBean?.coverImg?.coverImgPath,
                            "",
                            bean.viewStatus,
                            bean.topicInfo?.id,
                            bean,
                            {
                                // The success path shows the bean's title, which is now the chosen
                                // one.
                                activity.runOnUiThread {
                                    LogUtils.d(
                                        activity.TAG,
                                        "updateTitle=" + item + " " + item.title
                                    )
                                    val titleView = activity.findViewById<TextView>(R.id.tv_title)
                                    titleView.text = bean.title.toString()
                                    EditVideoTitleWindow.dis()
                                }
                            },
                            {
                                // On failure the previous title is restored, and the title view then
                                // shows that title.
                                bean.title = previousTitle ?: ""
                                activity.runOnUiThread {
                                    LogUtils.d(
                                        activity.TAG,
                                        "updateTitle=" + item + " " + item.title
                                    )
                                    val titleView = activity.findViewById<TextView>(R.id.tv_title)
                                    titleView.text = bean.title.toString()
                                    EditVideoTitleWindow.dis()
                                }
                            })
                    }
                    // This return skips the plain dismiss below, because the callbacks dismiss the
                    // window themselves; if mUploadVideoBean is null, nothing is sent and the
                    // window stays open.
                    return@Thread
                }
            }
            // This is reached by any item that is not a TitleEntity, an unchanged title or a blank
            // one.
            activity.runOnUiThread {
                EditVideoTitleWindow.dis()
            }
        }.start()
    }

    override fun onDismiss() {
        super.onDismiss()
        val player = activity.findViewById<UploadOptionsVideoPlayer>(R.id.muxer_player)
        // When the title window is dismissed, the muxer player goes back to playing.
        player.onVideoResume()
    }
}
