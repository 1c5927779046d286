/*
 * Receives one music-list response for a MusicListView; errors and completion are only logged
 * after the base class handles them.
 */
package com.cytelix.piaoquanvideoplus.musicvideoplus.view

import com.cytelix.core.utils.LogUtils
import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.Music

class ListRhythmMusicSubscriber(val musicListView: MusicListView, val refresh: Boolean) :
    BaseResponseSubscriber<List<Music>>() {

    override fun responseOnNext(t: List<Music>?) {
        LogUtils.d(musicListView.TAG, "$t")
        // A null list is ignored; otherwise the list goes to handleAdapterData with !refresh as
        // its flag, and mPageNum grows by one only when the callback reports nodeMore as false.
        t?.let { musicListView.handleAdapterData(!refresh, it) { nodeMore -> if (!nodeMore) musicListView.mPageNum = musicListView.mPageNum + 1 } }
    }


    override fun responseOnError(message: String?) {
        super.responseOnError(message)
        LogUtils.d(musicListView.TAG, "responseOnError=$message")
    }

    override fun requestComplete() {
        super.requestComplete()
        LogUtils.d(musicListView.TAG, "requestComplete")
    }
}
