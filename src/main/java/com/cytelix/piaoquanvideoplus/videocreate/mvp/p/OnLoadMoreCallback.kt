/*
 * A shared load-more callback over a list of Music that ignores it.
 */
package com.cytelix.piaoquanvideoplus.videocreate.mvp.p

import com.cytelix.piaoquanvideoplus.bean.Music

internal object OnLoadMoreCallback:(List<Music>) -> Unit {
    override fun invoke(data: List<Music>) {
    }
}
