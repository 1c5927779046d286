/*
 * When invoked with no arguments, fetches remote background-music info for one BgMusicBean and
 * passes the bean and the unpacked response to func.
 */
package com.cytelix.piaoquanvideoplus.videocreate.fragment

import com.cytelix.piaoquanvideoplus.bean.VideoChooseMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.bean.BgMusicBean
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.checkResponseAvailable
import com.cytelix.piaoquanvideoplus.videocreate.draft.core.imp.DraftRemoteCacheImp

class BestBgmInfoCallback(private val bgmItem: BgMusicBean,private val func:(BgMusicBean,VideoChooseMusicBean?)->Unit): () -> Unit {

    override fun invoke() {
        // A null mediaId is sent as an empty string. If getBgmInfo returns null, func is never
        // called, so the caller gets no signal.
        val callBack = DraftRemoteCacheImp().getBgmInfo(bgmItem.mediaId ?: "", bgmItem.originType)
        callBack?.let {
            // result may be null, and func still receives it alongside the original bean.
            val result  =  checkResponseAvailable(it) as VideoChooseMusicBean?
            func.invoke(bgmItem,result)
        }
    }
}
