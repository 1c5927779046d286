/*
 * Holds one feed page's state: its top video, its video list, its source and page kind, and flags
 * for the scroll guide and recycling.
 */
package com.cytelix.piaoquanvideoplus.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cytelix.piaoquanvideoplus.bean.VideoBean

data class VideoPageEntity(
    var topVideoBean: VideoBean,
    var currentPosition: Int = 0,
    /**
     * 标注是否已经被回收
     */
    var pageRecycled: Boolean = false,
    /**
     * 在mainList中的位置
     */
    var mainListPosition: Int = 0,
    /**
     * 播放源
     */
    var pageSource: String = "shanyinApp-category",
    /**
     * PageEntity类型
     * PAGE_TYPE_MAIN = 1000
     * PAGE_TYPE_DETAIL = 1001
     * PAGE_TYPE_FOLLOW = 1002
     */
    var pageType: Int = PAGE_TYPE_MAIN,
    /**
     *  当前page页的视频列表
     */
    var listVideos: MutableList<VideoBean> = ArrayList(),
    /**
     * 是否显示滑动到更多的视频一个引导的提示
     */
    var showLeftScrollGuide: Boolean = true,
    /**
     * 左滑是否状态的回滚动画结束
     */
    var leftScrollToFinish: Boolean = false
) : MultiItemEntity {
    /**
     * The value is fixed, so VideoPageAdapter always inflates layout_video_page_item for it and
     * casts it back to this class.
     */
    override val itemType: Int get() {
        return ITEM_TYPE_VIDEO_PAGE
    }
}
