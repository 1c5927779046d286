/*
 * Subscribes to a comment delete request and ignores the returned string.
 */
package com.cytelix.piaoquanvideoplus.view.comment

import com.cytelix.module.http.http.BaseResponseSubscriber

class CommentDeleteSubscriber : BaseResponseSubscriber<String>() {
    override fun responseOnNext(t: String) {

    }
}
