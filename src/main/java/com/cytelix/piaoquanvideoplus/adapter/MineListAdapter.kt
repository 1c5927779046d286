/*
 * Each row is bound according to its view type. The sort row reads a SortItem. An upload row looks
 * up its current state in VideoUploadManager by uploadId instead of storing it in the item. A
 * video row reads a VideoBean. convert casts the item to the class that matches its view type, so
 * an item whose type and class disagree throws ClassCastException.
 */
package com.cytelix.piaoquanvideoplus.adapter

import android.view.View
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.VideoProcessActionEvent
import com.cytelix.piaoquanvideoplus.common.upload.VideoUploadManager
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.adapter.BaseMultiItemExpandAdapter

const val ITEM_TYPE_MINE_SORT = 1001
const val ITEM_TYPE_MINE_UPLOAD = 1101
const val ITEM_TYPE_MINE_SHARE_VIDEO = 1102

/**
 * The Mine tab's list (MineVideoListFragment): the sort row with the creation count, uploads in
 * progress and videos, in a two-column grid. On the works page (pageType 1) a video that is still
 * being made or was refused shows why, with refresh / modify / delete actions that post
 * VideoProcessActionEvent to the fragment.
 */
class MineListAdapter(data: MutableList<MultiItemEntity>, private val pageType: Int) :
    BaseMultiItemExpandAdapter<MultiItemEntity, BaseViewHolder>(data), LoadMoreModule {

    init {
        addItemType(ITEM_TYPE_MINE_SORT, R.layout.layout_item_mine_sort)
        addItemType(ITEM_TYPE_MINE_UPLOAD, R.layout.layout_item_mine_upload)
        // Video rows use the literal type 2018, which is the third branch in convert, so VideoBean
        // items must report that type.
        addItemType(2018, R.layout.layout_item_mine_video)
    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        when (holder.itemViewType) {
            ITEM_TYPE_MINE_SORT -> {
                // The sort row spans both grid columns.
                setFullSpan(holder)
                val sortItem = item as SortItem
                // 1：最热 2：最新
                holder.setText(R.id.sort_text, if (sortItem.sortType == 1) "最热" else "最新")
                // A null count shows as 0, giving "我的创作 (0)".
                holder.setText(R.id.my_create_count_text, "我的创作 (${sortItem.myCreateCount ?: 0})")
            }
            ITEM_TYPE_MINE_UPLOAD -> {
                // If info is null, the title is empty, the cover URL is null, and the status falls
                // to the uploading text, because only sendStatus 3 selects the publishing text.
                val info = VideoUploadManager.getVideoUploadInfo((item as UploadItem).uploadId)
                holder.setText(R.id.video_upload_title, info?.videoTitle ?: "")
                holder.setText(R.id.video_upload_status, if (info?.sendStatus == 3) "视频正在发布中" else "视频正在上传")
                ImageLoader.with(context).url(info?.videoCoverPath).into(holder.getView(R.id.video_upload_cover))
            }
            2018 -> {
                val videoBean = item as VideoBean
                ImageLoader.with(context).url(videoBean.coverImg?.coverImgPath).into(holder.getView(R.id.video_mine_cover))
                holder.setText(R.id.video_mine_title, videoBean.title ?: "")
                holder.setText(R.id.video_mine_play_count, Utils.formatCount(videoBean.playCount))
                // The process layout appears only on pageType 1 for a video that is not yet
                // available, and stays hidden on every other page.
                val unavailable = pageType == 1 && !videoBean.isAuditAndTranscodeAvailable
                holder.setGone(R.id.video_mine_process_layout, !unavailable)
                if (unavailable) {
                    // The checks run in order, so a video that is both processing and failed shows
                    // the processing text. Any other unavailable video is labelled as not passing
                    // audit.
                    holder.setText(
                        R.id.video_mine_process_text, when {
                            videoBean.isProcessingStatus -> "加紧制作中"
                            videoBean.isTranscodeFail -> "视频处理失败"
                            else -> "审核未通过"
                        }
                    )
                    // Listeners are set again on each bind and replace those left on a recycled
                    // view. The event code is 3 for refresh, 1 for modify and 2 for delete.
                    holder.getView<View>(R.id.video_mine_refresh)
                        .setOnClickListener(VideoRefreshClickListener(VideoProcessActionEvent(videoBean, 3)))
                    holder.getView<View>(R.id.video_mine_modify)
                        .setOnClickListener(VideoModifyClickListener(VideoProcessActionEvent(videoBean, 1)))
                    holder.getView<View>(R.id.video_mine_delete)
                        .setOnClickListener(VideoDeleteClickListener(VideoProcessActionEvent(videoBean, 2)))
                }
            }
        }
    }
}
