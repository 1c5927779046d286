/*
 * Drives the outer feed list, where each row is either a VideoListPager page built from a
 * VideoPageEntity or an ad row. A full bind hands the page its data, its adapter position and the
 * shared horizontal-selection listener. A payload bind forwards follow refresh, guide hiding, play
 * or resume commands to the pager, and recycling cancels the pager.
 */
package com.cytelix.piaoquanvideoplus.adapter

import android.util.Log

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.adapter.BaseMultiItemExpandAdapter
import com.cytelix.piaoquanvideoplus.view.HorizonSelectedListener
import com.cytelix.piaoquanvideoplus.view.VideoListPager

/**
 * Item types are registered in init against their layouts; a VideoPageEntity always reports
 * ITEM_TYPE_VIDEO_PAGE.
 */
const val ITEM_TYPE_VIDEO_PAGE: Int = 1

const val ITEM_TYPE_AD: Int = 2


/**
 * Page kinds stored in VideoPageEntity.pageType.
 */
const val PAGE_TYPE_MAIN = 1000

const val PAGE_TYPE_DETAIL = 1001

const val PAGE_TYPE_FOLLOW = 1002

/**
 * [payload 讯息]
 */
const val VIDEO_PAGER_PAYLOAD_FOLLOW = "VIDEO_PAGER_PAYLOAD_FOLLOW"

const val VIDEO_PAGER_PAYLOAD_START_PLAY = "video_pager_payload_start_play"

const val VIDEO_PAGER_PLAYLOAD_RESUME_PLAY = "video_pager_playload_resume_play"

class VideoPageAdapter(data: MutableList<MultiItemEntity>?) : BaseMultiItemExpandAdapter<MultiItemEntity, BaseViewHolder>(data){
    init {
        addItemType(ITEM_TYPE_VIDEO_PAGE, R.layout.layout_video_page_item)
        addItemType(ITEM_TYPE_AD, R.layout.layout_item_feed_ad)
    }

    /**
     * Read at full-bind time, so it must be set before pages are bound; pages bound earlier keep
     * whatever value was set then.
     */
    private var mHorizonSelectedListener: HorizonSelectedListener? = null

    fun setHorizonSelectedListener(horizonSelectedListener: HorizonSelectedListener) {
        mHorizonSelectedListener = horizonSelectedListener
    }

    override fun convert(
        helper: BaseViewHolder,
        item: MultiItemEntity,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The base class handles every payload bind first, and the video-page handling below runs
        // after it.
        super.convert(helper, item, position, payloads)
        if (helper.itemViewType == ITEM_TYPE_VIDEO_PAGE) {
            val videoCellView =
                helper.getView<VideoListPager>(R.id.video_list_pager_view)
            Log.e("dev_tag", "videoPageAdapter [payload] position = $position payloads = $payloads")
            if (!payloads.isEmpty()) {
                // Only the first payload is acted on. Strings, PlayPayload and ResumePayload each
                // reach a different pager method, and anything else is ignored.
                val payLoad = payloads[0]
                if (payLoad is String) {
                    val tempPayLoad = payLoad
                    when (tempPayLoad) {
                        VIDEO_PAGER_PAYLOAD_FOLLOW -> {
                            videoCellView.refreshFollowStatus()
                        }
                        PAYLOAD_HIDE_SCROLL_VERTICAL_GUIDE -> {
                            videoCellView.hideVerticalScrollGuide()
                        }
                    }
                } else if (payLoad is PlayPayload) {
                    videoCellView.playCurrentFromPayload(payLoad)
                } else if (payLoad is ResumePayload) {
                    videoCellView.resumeCurrentFromPayload()
                }
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        when (holder.itemViewType) {
            ITEM_TYPE_VIDEO_PAGE -> {
                // Every item of ITEM_TYPE_VIDEO_PAGE must be a VideoPageEntity, or this cast
                // throws; ad rows get no binding here.
                val pageEntity = item as VideoPageEntity
                val videoCellView =
                    holder.getView<VideoListPager>(R.id.video_list_pager_view)
                videoCellView.setHorizonSelectedListener(mHorizonSelectedListener)
                videoCellView.setPageData(pageEntity, holder.adapterPosition)
            }
        }
    }

    override fun onViewRecycled(helper: BaseViewHolder) {
        super.onViewRecycled(helper)
        if (helper.itemViewType == ITEM_TYPE_VIDEO_PAGE) {
            // getViewOrNull skips the cancel if the pager view is absent, instead of throwing.
            helper.getViewOrNull<VideoListPager>(R.id.video_list_pager_view)?.cancel()
        }
    }


}
