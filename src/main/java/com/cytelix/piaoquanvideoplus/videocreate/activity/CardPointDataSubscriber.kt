/*
 * Adapts a Music network response into callbacks: each successful item is wrapped in
 * RtythmMusicData and passed to cardPointData, while errors run the base handling first and then
 * reach errorListener.
 */
package com.cytelix.piaoquanvideoplus.videocreate.activity

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.Music
import com.cytelix.piaoquanvideoplus.bean.RtythmMusicData

class CardPointDataSubscriber(
    private val cardPointData: Function1<RtythmMusicData, Unit>,
    private val errorListener: Function1<String, Unit>
    ) :
    BaseResponseSubscriber<Music>() {
    override fun responseOnNext(data: Music) {
        cardPointData.invoke(RtythmMusicData(data))
    }

    override fun responseOnError(message: String) {
        super.responseOnError(message)
        errorListener.invoke(message)
    }
}
