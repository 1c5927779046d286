/*
 * Turns a single-music response into callbacks: a success is wrapped in RtythmMusicData and handed
 * to cardPointData, and an error message goes to errorListener after the base class has handled
 * it.
 */
package com.cytelix.piaoquanvideoplus.album.matisse.internal.ui.widget

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.Music
import com.cytelix.piaoquanvideoplus.bean.RtythmMusicData

internal class SerachData2CardPointDataSubscriber (private val cardPointData: (RtythmMusicData) -> Unit,
                                                private val errorListener: (String) -> Unit) : BaseResponseSubscriber<Music>() {
    override fun responseOnNext(t: Music?) {
        // A null response is still wrapped and delivered, since nothing here checks for null.
        cardPointData.invoke(RtythmMusicData(t))
    }

    override fun responseOnError(message: String) {
        super.responseOnError(message)
        errorListener.invoke(message)
    }
}
