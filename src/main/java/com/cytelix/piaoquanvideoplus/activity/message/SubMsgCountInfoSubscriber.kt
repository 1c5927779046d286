/*
 * Passes the play, share, enjoin and comment total counts of a ShareSpaceSubMsgCountInfo response
 * to the callback's praise, share, enjoy and review parameters, in that order.
 */
package com.cytelix.piaoquanvideoplus.activity.message

import com.cytelix.module.http.http.BaseResponseSubscriber
import com.cytelix.piaoquanvideoplus.bean.message.ShareSpaceSubMsgCountInfo

class SubMsgCountInfoSubscriber(private val success: (praise: Int, share: Int, enjoy: Int, review: Int) -> Unit)
    : BaseResponseSubscriber<ShareSpaceSubMsgCountInfo>() {
    override fun responseOnNext(t: ShareSpaceSubMsgCountInfo) {
        success(t.playTotalCount, t.shareTotalCount, t.enjoinTotalCount, t.commentTotalCount)
    }
}
