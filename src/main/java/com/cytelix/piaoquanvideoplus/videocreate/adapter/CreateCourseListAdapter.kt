/*
 * Binds each VideoBean in a course list to a row by loading its cover image from its path and
 * showing its title and formatted play count.
 */
package com.cytelix.piaoquanvideoplus.videocreate.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader
import com.cytelix.piaoquanvideoplus.util.Utils

class CreateCourseListAdapter(layoutResId: Int, data: MutableList<VideoBean>?) :
    BaseQuickAdapter<VideoBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: VideoBean) {

        ImageLoader.getInstance().displayImage(item.coverImg?.coverImgPath, helper.getView<ImageView>(R.id.course_video_cover_image))

        helper.setText(R.id.course_video_title_text, item.title)

        // The play count goes through Utils.formatCount, and a fixed text suffix is appended
        // before display.
        helper.setText(R.id.course_video_count_text, Utils.formatCount(item.playCount) + "人观看")

    }
}
