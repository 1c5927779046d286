/*
 * Callback that takes a download URL and, after 500 ms, posts a MaterialDownloadRunnable for the
 * clicked item on the view.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import kotlin.jvm.internal.Ref

/**
 * Description: item点击下载回调
 */
internal class ItemClickDownloadAction(val view: BaseVideoCreateView, val clickItem: Ref.ObjectRef<*>): (String) -> Unit {
    override fun invoke(downloadUrl: String) {
        // The cast throws if the referenced element is not a MediaItemEntity.
        view.postDelayed(MaterialDownloadRunnable(clickItem.element as MediaItemEntity, downloadUrl), 500)
    }
}
