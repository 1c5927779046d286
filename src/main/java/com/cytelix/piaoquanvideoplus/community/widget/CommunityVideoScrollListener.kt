/*
 * Drives community list auto-play from scroll events, and does nothing unless mAutoPlay is set.
 * When scrolling settles and the list listener reports shown, it asks the list view to find a
 * video to auto-play. While scrolling, it refreshes the visible range and releases every player
 * once the playing position falls outside it.
 */
package com.cytelix.piaoquanvideoplus.community.widget

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.shuyu.gsyvideoplayer.GSYVideoManager

class CommunityVideoScrollListener(private val listView:CommunityVideoListView) : RecyclerView.OnScrollListener() {
    var firstVisibleItem:Int = 0
    var lastVisibleItem:Int = 0

    override fun onScrollStateChanged(recyclerView:RecyclerView, newState:Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // 当前为停止滑动
        if (newState == RecyclerView.SCROLL_STATE_IDLE && listView.mAutoPlay) {
            val isShow = listView.mCommunityVideoListListener?.isShow()
            // A null listener or a null result counts as not shown, so nothing is started.
            if (isShow != null && isShow) {
                listView.findVideoAutoPlay()
            }
        }

    }

    override fun onScrolled(recyclerView:RecyclerView, dx:Int, dy:Int) {
        super.onScrolled(recyclerView, dx, dy)

        if (listView.mAutoPlay) {
            firstVisibleItem = listView.mLinearLayoutManager.findFirstVisibleItemPosition()
            lastVisibleItem = listView.mLinearLayoutManager.findLastVisibleItemPosition()
            val currentPlayingPosition = listView.getCurrentPlayingPosition()
            // -1 means nothing is playing. For example, if position 3 is playing and positions
            // 5..9 are visible, 3 < 5, so all videos are released.
            if (currentPlayingPosition != -1 && (currentPlayingPosition < firstVisibleItem || currentPlayingPosition > lastVisibleItem)) {
                Log.e("startPlay", "currentPlayingPosition = $currentPlayingPosition , firstVisibleItem = $firstVisibleItem , lastVisibleItem = $lastVisibleItem , releaseAllVideos~~")
                GSYVideoManager.releaseAllVideos()
            }
        }

    }
}
