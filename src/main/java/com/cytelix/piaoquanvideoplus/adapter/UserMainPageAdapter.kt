/*
 * Binds the user home page list, which holds two item types: video grid cells (type 2018) and a
 * full-span empty cell. For each video cell it sets the top margin and decides whether the
 * re-create badge shows. It then loads the cover, play count, duration and title, and sizes the
 * cover container from the video's real aspect ratio. The init block registers both layouts, so
 * convert only receives those two view types. It also copies showCreateFlag into
 * mShowReCreateFlag, which gates the badge on every video cell.
 */
package com.cytelix.piaoquanvideoplus.adapter

import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.adapter.BaseMultiItemExpandAdapter
import com.shuyu.gsyvideoplayer.utils.CommonUtil

const val ITEM_TYPE_SORT = 1
const val ITEM_TYPE_EMPTY = 3
/**
 * Bounds on cover height as a fraction of the column width, applied in convert: no shorter than
 * 0.56 and no taller than 1.33 times the width.
 */
const val minHeightRatio = .56f
const val maxHeightRatio = 1.33f

/**
 * 个人主页视频列表adapter
 */
class UserMainPageAdapter(data: MutableList<MultiItemEntity>, showCreateFlag:Boolean = true) : BaseMultiItemExpandAdapter<MultiItemEntity, BaseViewHolder>(data), LoadMoreModule {
    private var mScreenWidth = 0
    private var mShowReCreateFlag = true
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (helper.itemViewType) {
            // Items bound under this type must be VideoBean, since the cast below throws
            // ClassCastException for any other entity.
            2018 -> {

                helper.itemView.apply {
                    val layoutParam = layoutParams as ViewGroup.MarginLayoutParams
                    layoutParam.topMargin = CommonUtil.dip2px(this@UserMainPageAdapter.context, 11f)
                    layoutParams = layoutParam
                }
                val image = helper.getView<ImageView>(R.id.item_video_grid_cover_image)
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                val videoBean = item as VideoBean
                val produceProjectData = videoBean.produceProjectDataV2
                // The badge shows when either reProduceVideoFlag or canReproduce equals 1 and
                // mShowReCreateFlag is true; every other case hides it, and both outcomes are set
                // because holders are recycled.
                if (produceProjectData != null && produceProjectData.reProduceVideoFlag==1) {
                    if (mShowReCreateFlag){
                        helper.setGone(R.id.item_video_grid_create_flag, false)
                    }else{
                        helper.setGone(R.id.item_video_grid_create_flag, true)
                    }
                }else if (videoBean.produceProjectDataV2?.canReproduce == 1){
                    if (mShowReCreateFlag){
                        helper.setGone(R.id.item_video_grid_create_flag, false)
                    }else{
                        helper.setGone(R.id.item_video_grid_create_flag, true)
                    }
                } else {
                    helper.setGone(R.id.item_video_grid_create_flag, true)
                }

                ImageLoader.with(context)
                        .url(videoBean.coverImg?.coverImgPath)
                        .into(helper.getView(R.id.item_video_grid_cover_image))
                helper.setText(R.id.item_video_grid_play_num_text, Utils.formatCount(videoBean.playCount))
                // totalTime is multiplied by 1000 to give the milliseconds that stringForTime
                // takes.
                helper.setText(R.id.item_video_grid_time_text, CommonUtil.stringForTime(videoBean.totalTime * 1000))
                // Both branches set visibility, so a recycled holder never keeps a previous item's
                // title state.
                if (TextUtils.isEmpty(videoBean.title)) {
                    helper.setGone(R.id.item_video_grid_video_title, true)
                } else {
                    helper.setVisible(R.id.item_video_grid_video_title, true)
                    helper.setText(R.id.item_video_grid_video_title, videoBean.title)
                }
                // 根据视频实际宽高改变显示比例
                // 最大宽度
                val maxWidth = (App.get().screenWidth - CommonUtil.dip2px(context, 27f)) / 2
                // When either dimension is unknown or zero, the container keeps its current layout
                // params and no division by zero occurs.
                if (videoBean.realHeight>0&&videoBean.realWidth>0){
                    // Integer math, traced with maxWidth 499: a 1080x1920 portrait video gives
                    // 887, which exceeds 663.67 and is clamped to 663. A 1920x1080 landscape video
                    // gives 280, which is not below 279.44 and stays 280.
                    var realHeight = maxWidth * videoBean.realHeight / videoBean.realWidth
                    when {
                        realHeight > maxWidth * maxHeightRatio -> realHeight = (maxWidth * maxHeightRatio).toInt()
                        realHeight < maxWidth * minHeightRatio -> realHeight = (maxWidth * minHeightRatio).toInt()
                    }
                    val cover = helper.getView<RelativeLayout>(R.id.item_video_grid_container)
                    val cover_layoutParam = cover.layoutParams
                    cover_layoutParam.height = realHeight
                    cover_layoutParam.width = maxWidth
                    cover.layoutParams = cover_layoutParam
                }

            }
            // The empty placeholder spans the whole row instead of one grid column.
            ITEM_TYPE_EMPTY -> setFullSpan(helper)
        }
    }




    /**
     * The init block runs after the property initialisers, so the constructor's showCreateFlag
     * replaces the default true.
     */
    init {
        addItemType(2018, R.layout.layout_item_user_video_grid)
        addItemType(ITEM_TYPE_EMPTY, R.layout.layout_list_empty_user_main)
        mScreenWidth = App.get().screenWidth
        mShowReCreateFlag = showCreateFlag
    }

}
