/*
 * Handles a search response: the spinner is hidden first. On a refresh with results, the adapter
 * is cleared and the new entities are loaded. On a refresh with nothing found, a toast is shown
 * and the list is left untouched. Other responses go straight to handleAdapterData, with mPageNum
 * advanced unless the end is reported.
 */
package com.cytelix.piaoquanvideoplus.activity

import android.view.View
import android.widget.ProgressBar
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.videocreate.VideoClipBgMusicBean

class RequestSerachDataSubscriber(
  private val activity: SerachActivity,
  private val refresh: Boolean
) : BaseResponseSubscriber<VideoClipBgMusicBean>() {
  override fun responseOnNext(t: VideoClipBgMusicBean?) {
    LogUtils.d(activity.TAG, t.toString())
    activity.findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
    // Passing null to setNewInstance empties the adapter, so refreshed results don't follow the
    // old ones.
    if (refresh && t != null && !t.entityList.isNullOrEmpty()) {
      activity.mAdapter?.setNewInstance(null)
    } else if (refresh) {
      // Returning here keeps the previous results on screen and leaves mPageNum unchanged.
      if (t == null || t.entityList.isNullOrEmpty()) {
        ToastUtil.showXMToast("没有搜索到素材")
        return
      }
    }
    t?.let {
      // A null entityList on a non-refresh load becomes an empty list, so handleAdapterData still
      // runs with no items.
      activity.handleAdapterData(!refresh, it.entityList ?: emptyList()) { isEnd ->
        if (!isEnd) {
          activity.mPageNum += 1
        }
      }
    }
  }

  override fun responseOnError(msg: String?) {
    super.responseOnError(msg)
    // A failed search hides the spinner too; the list stays as it was.
    activity.findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
  }
}
