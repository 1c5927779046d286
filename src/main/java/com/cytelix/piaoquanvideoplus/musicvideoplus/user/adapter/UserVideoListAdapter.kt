/*
 * Binds grid cells for a user's videos. Each cover is sized from the video's aspect ratio to fit a
 * half-screen column, and the cover image is then loaded at that size. LoadMoreModule adds paging
 * to the list.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.user.adapter

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.shuyu.gsyvideoplayer.utils.CommonUtil

class UserVideoListAdapter(layoutResId: Int, data: MutableList<VideoBean>?) :
    BaseQuickAdapter<VideoBean, BaseViewHolder>(layoutResId, data),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: VideoBean) {
        holder.setText(R.id.user_video_title_text, item.title)
        // Two columns: screen width minus 27 dp, halved. Example: a 1080 px screen at density 3
        // loses 81 px, giving (1080 - 81) / 2 = 499.
        val coverWidth:Int = (App.get().getScreenWidth() - CommonUtil.dip2px(context, 27f)) / 2
        // Without both real dimensions, sizing and cover loading are skipped.
        if(item.realHeight > 0 && item.realWidth > 0){
            // Integer math keeps the aspect ratio: 1920 high by 1080 wide at width 499 gives 887,
            // which the cap below cuts to 663.
            var coverheight= (item.realHeight * coverWidth) / item.realWidth
            if(coverheight > coverWidth * 1.33f){
                coverheight = (coverWidth * 1.33f).toInt()
            }else if(coverheight < coverWidth * 0.56f){
                coverheight = (coverWidth * 0.56f).toInt()
            }
            val relativeLayout:RelativeLayout = holder.getView<RelativeLayout>(R.id.user_video_container)
            val layoutParams: ViewGroup.LayoutParams = relativeLayout.layoutParams
            layoutParams.height = coverheight
            layoutParams.width = coverWidth
            relativeLayout.layoutParams = layoutParams
            // override makes Glide decode at the clamped cell size.
            Glide.with(context).load(item.coverImg?.coverImgPath).dontAnimate().override(coverWidth, coverheight).into(holder.getView<ImageView>(R.id.user_video_cover_image))
        }

        //如果正在审批中添加背景
        holder.setGone(R.id.item_video_grid_reason_container,!item.isProcessingStatus)
    }
}
