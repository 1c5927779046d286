/*
 * Subscriber for a String response whose successful result is ignored.
 */
package com.cytelix.piaoquanvideoplus.videocreate.view

import com.cytelix.module.http.http.BaseResponseSubscriber

internal class UnFavoriteVoiceSubscriber : BaseResponseSubscriber<String>() {
    override fun responseOnNext(t: String?) {
    }
}
