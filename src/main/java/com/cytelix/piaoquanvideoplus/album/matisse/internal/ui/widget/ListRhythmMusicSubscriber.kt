/*
 * Handles a paged music-list response for the search window: the list is logged and handed to the
 * window's handleAdapterData, and the window's page counter goes up by one when that call's
 * callback reports false. The loading spinner is hidden in requestComplete.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget

import android.view.View
import android.widget.ProgressBar
import com.bytesflow.musicvideoplus.duoshan.R
import com.cytelix.core.utils.LogUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.Music

internal class ListRhythmMusicSubscriber (private val searchWindow: SerachMusicWindow,
                                         private val refresh: Boolean) : BaseResponseSubscriber<List<Music>>() {
    override fun responseOnNext(t: List<Music>?) {
        LogUtils.d(searchWindow.TAG, t.toString())
        // A null list is only logged, so the adapter and the page count stay unchanged.
        t ?: return
        searchWindow.handleAdapterData(!refresh, t) {
            if (!it) {
                searchWindow.mPageNum = searchWindow.mPageNum + 1
            }
        }
    }

    override fun responseOnError(message: String) {
        super.responseOnError(message)
        LogUtils.d(searchWindow.TAG, "responseOnError=$message")
    }

    override fun requestComplete() {
        super.requestComplete()
        // The spinner is looked up through the static window reference, not through searchWindow,
        // so nothing is hidden while that reference is null.
        SerachMusicWindow.sWindow?.findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
        LogUtils.d(searchWindow.TAG, "requestComplete")
    }
}
