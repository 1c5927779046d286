/*
 * Passes the play, share, favorite and comment counts of a ShareSpaceCountInfo response to the
 * success callback, in that order. Errors get only the base handling.
 */
package com.cytelix.piaoquanvideoplus.activity.message

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceCountInfo

class ShareCountInfoSubscriber(private val success: (praise: Int, share: Int, enjoy: Int, review: Int) -> Unit) :
    BaseResponseSubscriber<ShareSpaceCountInfo>() {
    override fun responseOnNext(t: ShareSpaceCountInfo) {
        success(t.playCount, t.shareCount, t.favoriteCount, t.commentCount)
    }
}
