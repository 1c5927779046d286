/*
 * Consumes a String response and discards its value, for requests whose reply goes unused.
 */
package com.cytelix.piaoquanvideoplus.activity.search

import com.cytelix.module.http.http.BaseResponseSubscriber

class SearchStringSubscriber : BaseResponseSubscriber<String>() {
    override fun responseOnNext(t: String) {

    }
}
