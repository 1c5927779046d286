/*
 * Contract for paged list screens: load more, refresh, and handle a request result, with loadMore
 * defaulting to false.
 */
package com.cytelix.piaoquanvideoplus.activity.fragment.main

interface BaseAction {
    fun onLoadmore()
    fun onRefresh()
    fun onRequestResult(loadMore: Boolean = false)
}
