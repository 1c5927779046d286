/*
 * Handles taps on selected media items. If the item's file is missing, the user is asked to
 * confirm deleting it. Otherwise the media editor opens with all selected items and the tapped
 * position.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.cytelix.piaoquanvideoplus.videocreate.bean.MediaItemEntity
import java.io.File
import java.util.ArrayList

internal class SelectMediaItemClickListener(val activity: VideoCreateActivity) :
    OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The item is read from the activity's adapter, not from the adapter passed in.
        val mediaItemEntity = activity.mCreateMediaSelectedAdapter.data[position]
        if (!File(mediaItemEntity.path).exists()) {
            activity?.showConfirmOrCancelDialog(
                "素材已失效",
                "失效素材不删除，视频将无法预览。\n是否确定删除失效素材？",
                SelectMediaItemDeleteAction(this, position)
            )
        } else {
            // Copies the list into a new ArrayList, so changes to the copy leave the adapter's
            // list alone; null data becomes an empty list.
            val allMaterialItems = ArrayList(activity.mCreateMediaSelectedAdapter.data?:listOf<MediaItemEntity>())
            activity?.let {
                MediaEditActivity.launchActivity(
                    it,
                    it.mCreateGlobalInfo,
                    allMaterialItems,
                    position
                )
            }
        }
    }
}
