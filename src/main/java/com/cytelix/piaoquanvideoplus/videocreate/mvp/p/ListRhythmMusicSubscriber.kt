/*
 * Handles a page of rhythm music for AudioMarkContentPersenter. When isHotData is set, it flags
 * every track as hot. It then passes the page to handleAdapterData, which reports whether the page
 * was empty, and advances mPageNum only when it was not.
 */
package com.cytelix.piaoquanvideoplus.videocreate.mvp.p

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.Music

internal class ListRhythmMusicSubscriber(private val persenter: AudioMarkContentPersenter, private val isHotData: Boolean, private val callback:(List<Music>?)->Unit): BaseResponseSubscriber<List<Music>>() {
    override fun responseOnNext(t: List<Music>?) {
        t?.let {
            if (isHotData) {
                for (music in it) {
                    music.isHotData = true
                }
            }
            persenter.handleAdapterData(true, it){
                if (it){//为空
                }else{
                    persenter.mPageNum++
                }
            }
        }
        // Runs even when the response is null, passing that null to the callback.
        callback.invoke(t)
    }
    override fun responseOnError(msg: String?) {
        super.responseOnError(msg)
    }

    override fun requestComplete() {
        super.requestComplete()
    }
}
