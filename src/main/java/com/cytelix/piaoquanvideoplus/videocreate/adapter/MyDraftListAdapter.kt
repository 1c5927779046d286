/*
 * Binds draft-box items with cover, title, update time and duration, with load-more paging. A
 * private flag switches between normal mode, which shows each row's more button, and selection
 * mode, which shows the selection area. setStatusVisible toggles the mode and setSelectedStatus
 * sets every item's isSelected, each followed by a full rebind.
 */
package com.cytelix.piaoquanvideoplus.videocreate.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.core.utils.LogUtils
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.videocreate.draft.ListUserDraftBoxItem
import com.cytelix.piaoquanvideoplus.videocreate.draft.ReportDraftExtParams
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.PushItem
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.pushDraftLog

class MyDraftListAdapter(data: MutableList<ListUserDraftBoxItem>?) :
    BaseQuickAdapter<ListUserDraftBoxItem, BaseViewHolder>(R.layout.layout_draft_list_item, data),
    LoadMoreModule {
    /**
     * True in selection mode; convert reads it to choose between the more button and the selection
     * area.
     */
    private var isSelectedVisible: Boolean = false
    private val TAG = MyDraftListAdapter::class.java.simpleName
    override fun convert(holder: BaseViewHolder, item: ListUserDraftBoxItem) {
        // Divides the duration by 1,000,000 and rounds to the nearest whole number with ties to
        // even, counting a null duration as 0: 3,600,000 gives 4, and 2,500,000 gives 2.
        val itemDuration = Math.rint((item.duration ?: 0L).toDouble() / 1000000).toLong()
        holder.setImageResource(
            R.id.create_project_status,
            if (item.isSelected) R.mipmap.my_create_project_selected else R.mipmap.my_create_project_normal
        )
            .setText(R.id.tv_draft_title, item.title)
            .setText(
                R.id.draft_create_time,
                Utils.getDateByTimestamp("MM月dd日 HH:mm", item.updateTimestamp)
            )
            .setText(R.id.draft_duration, "时长 ${Utils.formatSeconds(itemDuration)}")
            .setVisible(R.id.iv_more_handle, !isSelectedVisible)
            .setVisible(R.id.cloud_download_icon, item.isDownload)
            .also {
                loadImage(item.coverUrl, it.getView(R.id.draft_first_video_thumbnail))
            }

        holder.getView<LinearLayout>(R.id.ll_selected_view)
            .setVisibility(if (isSelectedVisible) View.VISIBLE else View.GONE)
        // Runs on every bind, so a row rebound by scrolling or by notifyDataSetChanged logs again.
        pushDraftLog(
            PushItem.SEE_DRAFT_ITEM, ReportDraftExtParams(
                item.draftboxId
            )
        )
    }

    /**
     * 加载图片
     */
    fun loadImage(url: String?, imageView: ImageView) {
        url?.let {
            LogUtils.d(TAG, url)
        }
        // A null URL is still passed to the loader; only the log is skipped.
        ImageLoader.getInstance().displayImage(url, imageView)
    }

    /**
     * 设置状态
     */
    fun setStatusVisible() {
        // Entering selection mode clears every item's selection, while leaving it keeps the flags
        // as they are.
        isSelectedVisible = !isSelectedVisible
        if (isSelectedVisible) {
            setStatus(false)
        }
        notifyDataSetChanged()
    }

    private fun setStatus(b: Boolean) {
        for (data in data) {
            data.isSelected = b
        }
    }

    fun setSelectedStatus(selected: Boolean) {
        setStatus(selected)
        notifyDataSetChanged()
    }
}
