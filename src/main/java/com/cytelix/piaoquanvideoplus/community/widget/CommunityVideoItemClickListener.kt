/*
 * Handles taps on community list items by opening the tapped VideoBean's detail screen and then
 * reporting a videoClick action with click area "video".
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.cytelix.piaoquanvideoplus.bean.VideoBean
import com.cytelix.piaoquanvideoplus.common.videoActionReport
import com.cytelix.piaoquanvideoplus.community.activity.CommunityVideoDetailActivity

internal class CommunityVideoItemClickListener(private val listView:CommunityVideoListView) : OnItemClickListener {

    override fun onItemClick(adapter:BaseQuickAdapter<*, *>, view:View, i:Int) {
        // The item is read from listView.mAdapter rather than the adapter argument, and the cast
        // requires position i to hold a VideoBean.
        val item = listView.mAdapter.getItem(i) as VideoBean
        CommunityVideoDetailActivity.launchActivity(listView.context, item)
        videoActionReport(item, "videoClick", params = mapOf("clickArea" to "video"))
    }
}
