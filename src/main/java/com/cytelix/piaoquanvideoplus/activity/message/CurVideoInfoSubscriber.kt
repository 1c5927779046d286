/*
 * Handles the response that loads one video for the share-news detail screen and fills that
 * screen's views from it. On success it either shows the failure image on the thumbnail, or sets
 * the title text, the header click and the cover image. On error it runs the base handling first
 * and then shows the same failure image.
 */
package com.cytelix.piaoquanvideoplus.activity.message

import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.imageloader.ImageLoader

class CurVideoInfoSubscriber(val activity: ShardNewsDetailsActivity, showMessage: Boolean) : BaseResponseSubscriber<VideoBean>(showMessage) {

    override fun responseOnNext(t: VideoBean) {
        when (t.status) {
            // Statuses 2, 3 and 6 change only the thumbnail, so the title and the header click
            // stay unset.
            2, 3, 6 -> activity.findViewById<ImageView>(R.id.video_thumbnail).setImageResource(R.mipmap.video_loader_fail)
            else -> {
                val shareNewsDes = activity.findViewById<TextView>(R.id.shard_news_des)
                shareNewsDes.text = t.title
                val headerLayout = activity.findViewById<ConstraintLayout>(R.id.header)
                headerLayout.setOnClickListener(CurVideoClickListener(this, t))

                ImageLoader.getInstance().displayImage(t.coverImg?.coverImgPath, R.color.c333333, R.mipmap.video_loader_fail, activity.findViewById(R.id.video_thumbnail))
            }
        }
    }

    override fun responseOnError(message: String) {
        super.responseOnError(message)
        activity.findViewById<ImageView>(R.id.video_thumbnail).setImageResource(R.mipmap.video_loader_fail)
    }
}
