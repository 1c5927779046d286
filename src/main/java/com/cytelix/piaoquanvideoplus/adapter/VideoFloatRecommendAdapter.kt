/*
 * Binds recommended-video cells for the video detail page. Each cell's container is a fixed box
 * chosen by orientation. Inside it the cover image keeps the video's aspect ratio, capped at the
 * box height, over a blurred copy of the same cover. The box sizes are computed once in init from
 * the screen width. Partial binds with an Int payload start or cancel the cell's progress
 * animation without rebinding the content.
 */
package com.cytelix.piaoquanvideoplus.adapter

import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.App
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.Utils
import com.cytelix.piaoquanvideoplus.util.adapter.BaseQuickExpandAdapter
import com.cytelix.piaoquanvideoplus.view.widget.ProgressAnimationView
import com.shuyu.gsyvideoplayer.utils.CommonUtil

/**
 * Payload codes read in onBindViewHolder; pass one through notifyItemChanged(position, payload).
 */
const val PAY_LOAD_START_PROGRESS = 1
const val PAY_LOAD_CANCEL_PROGRESS = 2

/**
 * 视频详情页添加数据
 */
class VideoFloatRecommendAdapter(layoutResId: Int, data: MutableList<VideoBean>) : BaseQuickExpandAdapter<VideoBean, BaseViewHolder>(layoutResId, data) {
    private var horizontalImageMaxWidth = 0
    private var horizontalImageMaxHeight = 0
    private var verticalImageMaxHeight = 0
    private var verticalImageMaxWidth = 0
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        // Only the first payload is read, and it must be an Int or the cast throws.
        if (Utils.listNotEmpty(payloads)) {
            val obj = payloads[0]
            when (obj as Int) {
                PAY_LOAD_START_PROGRESS -> holder.getView<ProgressAnimationView>(R.id.progress_animation_view).startProgressAnimation()
                PAY_LOAD_CANCEL_PROGRESS -> holder.getView<ProgressAnimationView>(R.id.progress_animation_view).cancelProgressAnimation()
            }
        }
    }

    override fun convert(helper: BaseViewHolder, videoBean: VideoBean) {
        val imageWidth: Int
        val imageHeight: Int
        // Square videos take the landscape branch. With a 266x148 landscape box, a 1920x1080 video
        // computes 149, which is capped to 148. With a 203x354 portrait box, a 1080x1920 video
        // computes 360, which is capped to 354. When both dimensions are 0, 0/0 gives NaN, which
        // toInt makes 0.
        if (videoBean.realWidth >= videoBean.realHeight) {
            imageWidth = horizontalImageMaxWidth
            imageHeight = horizontalImageMaxHeight.coerceAtMost((horizontalImageMaxWidth / videoBean.realWidth.toFloat() * videoBean.realHeight).toInt())
        } else {
            imageWidth = verticalImageMaxWidth
            imageHeight = verticalImageMaxHeight.coerceAtMost((verticalImageMaxWidth / videoBean.realWidth.toFloat() * videoBean.realHeight).toInt())
        }
        val cover_video = helper.getView<RelativeLayout>(R.id.video_recommend_layout)
        val cover_layoutParam = cover_video.layoutParams
        // The container always takes the full box for the orientation, while the image inside may
        // be shorter.
        cover_layoutParam.width = if (videoBean.realWidth >= videoBean.realHeight) horizontalImageMaxWidth else verticalImageMaxWidth
        cover_layoutParam.height = if (videoBean.realWidth >= videoBean.realHeight) horizontalImageMaxHeight else verticalImageMaxHeight
        cover_video.layoutParams = cover_layoutParam
        val cover_image = helper.getView<ImageView>(R.id.video_recommend_image)
        val imageParam = cover_image.layoutParams
        imageParam.width = imageWidth
        imageParam.height = imageHeight
        cover_image.layoutParams = imageParam
        // In the portrait branch the image height always exceeds its width, so the title only
        // appears for landscape or square videos that have a title.
        if (imageWidth < imageHeight || TextUtils.isEmpty(videoBean.title)) {
            helper.setGone(R.id.video_reommend_title, true)
        } else {
            helper.setGone(R.id.video_reommend_title, false)
            helper.setText(R.id.video_reommend_title, videoBean.title)
        }
        // coverImg must be non-null; the !! throws otherwise.
        ImageLoader.getInstance().displayImageBlur(videoBean.coverImg!!.coverImgPath, helper.getView<ImageView>(R.id.video_recommend_blu_image), 14, 3)
        com.cytelix.piaoquanvideoplus.imageloader.ImageLoader.with(context)
                .url(videoBean.coverImg!!.coverImgPath)
                .into(helper.getView(R.id.video_recommend_image))
    }

    /**
     * Example at 1080px width and density 3: landscape width (1080 - 282) / 3 = 266, height 148.
     * Portrait height 354, width 203.
     */
    init {
        val mScreenWidth = App.get().screenWidth
        horizontalImageMaxWidth = (mScreenWidth - CommonUtil.dip2px(App.get(), 94f)) / 3
        horizontalImageMaxHeight = (horizontalImageMaxWidth * 0.56).toInt()
        verticalImageMaxHeight = CommonUtil.dip2px(App.get(), 118f)
        verticalImageMaxWidth = (verticalImageMaxHeight * 0.575).toInt()
    }
}
