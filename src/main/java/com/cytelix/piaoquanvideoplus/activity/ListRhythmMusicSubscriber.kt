/*
 * Handles a paged Music list response for SerachActivity by passing the list to handleAdapterData
 * with !refresh as its first argument. It advances mPageNum only when the callback reports the
 * list has not ended. Completion hides the loading spinner.
 */
package com.cytelix.piaoquanvideoplus.activity

import android.view.View
import android.widget.ProgressBar
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.R
import com.cytelix.piaoquanvideoplus.bean.Music

/**
 * 列表刷新，加载更多
 */
class ListRhythmMusicSubscriber(
  private val activity: SerachActivity,
  private val refresh: Boolean
) : BaseResponseSubscriber<List<Music>>() {
  override fun responseOnNext(t: List<Music>?) {
    LogUtils.d(activity.TAG, t.toString())
    // A null list is ignored, so mPageNum stays where it was.
    t?.let {
      activity.handleAdapterData(!refresh, it) { isEnd ->
        if (!isEnd) {
          // Only a page that isn't the last advances mPageNum, so the next request asks for the
          // following page.
          activity.mPageNum += 1
        }
      }
    }
  }

  override fun responseOnError(message: String?) {
    super.responseOnError(message)
    LogUtils.d(activity.TAG, "responseOnError=$message")
  }

  override fun requestComplete() {
    super.requestComplete()
    activity.findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
    LogUtils.d(activity.TAG, "requestComplete")
  }
}
