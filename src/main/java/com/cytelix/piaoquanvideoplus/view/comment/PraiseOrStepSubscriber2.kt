/*
 * Subscriber for string responses with an empty success handler; errors fall to the base class.
 */
package com.cytelix.piaoquanvideoplus.view.comment

import com.cytelix.module.http.http.BaseResponseSubscriber

class PraiseOrStepSubscriber2 : BaseResponseSubscriber<String>() {
    override fun responseOnNext(t: String) {

    }
}
