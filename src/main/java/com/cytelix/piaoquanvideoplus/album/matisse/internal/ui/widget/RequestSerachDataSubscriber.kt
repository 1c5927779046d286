/*
 * Handles a search response for the music window, hiding the spinner as soon as a response or an
 * error arrives. On a refresh with results, the adapter is cleared before the new entities go
 * through handleAdapterData. A callback of false from handleAdapterData advances the page counter.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget

import android.view.View
import android.widget.ProgressBar
import com.bytesflow.musicvideoplus.duoshan.R
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.util.ToastUtil
import com.cytelix.piaoquanvideoplus.videocreate.VideoClipBgMusicBean

class RequestSerachDataSubscriber (private val searchWindow: SerachMusicWindow,
                                   private val refresh: Boolean) : BaseResponseSubscriber<VideoClipBgMusicBean>() {
    override fun responseOnNext(t: VideoClipBgMusicBean?) {
        LogUtils.d(searchWindow.TAG, t.toString())
        SerachMusicWindow.sWindow?.findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
        // A refresh with results replaces the current list
        if (refresh && t != null && !t.entityList.isNullOrEmpty()) {
            searchWindow.mAdapter?.setNewInstance(null)
        } else if (refresh && (t == null || t.entityList.isNullOrEmpty())) {
            ToastUtil.showXMToast("没有搜索到素材")
            return
        }
        // Only a null non-refresh response stops here; a non-refresh page with a null or empty
        // list still goes through handleAdapterData with an empty list.
        t ?: return
        searchWindow.handleAdapterData(!refresh, t.entityList ?: emptyList()) {
            if (!it) {
                searchWindow.mPageNum = searchWindow.mPageNum + 1
            }
        }
    }

    override fun responseOnError(msg: String?) {
        super.responseOnError(msg)
        // A failed search hides the spinner too; the list stays as it was.
        SerachMusicWindow.sWindow?.findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
    }
}
