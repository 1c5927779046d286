/*
 * Wraps each Music response in RtythmMusicData and passes it to cardPointData. Error messages go
 * to errorListener after the base handling.
 */
package com.cytelix.piaoquanvideoplus.activity

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.Music
import com.cytelix.piaoquanvideoplus.bean.RtythmMusicData

/**
 *  搜索每个卡点音乐的请求
 */

class SerachCardPointDataSubscriber(
        private val cardPointData: (RtythmMusicData) -> Unit,
        private val errorListener: (String?) -> Unit
) : BaseResponseSubscriber<Music>() {

    override fun responseOnNext(t: Music?) {
        // A null Music is still wrapped and delivered; nothing checks it here.
        cardPointData.invoke(RtythmMusicData(t))
    }

    override fun responseOnError(errorMsg: String?) {
        super.responseOnError(errorMsg)
        errorListener.invoke(errorMsg)
    }
}
