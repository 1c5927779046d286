/*
 * Opens the video detail screen for the held video when the view is tapped, using the subscriber's
 * activity as the launching context.
 */
package com.cytelix.piaoquanvideoplus.activity.message

import android.view.View

import com.cytelix.piaoquanvideoplus.activity.VideoDetailActivity
import com.cytelix.piaoquanvideoplus.bean.VideoBean

class CurVideoClickListener(private val owner: CurVideoInfoSubscriber, private val video: VideoBean) : View.OnClickListener {
    override fun onClick(v: View?) {
        VideoDetailActivity.launchVideoDetailFromMessageByVideoId(owner.activity, videoBean = video)
    }

}
