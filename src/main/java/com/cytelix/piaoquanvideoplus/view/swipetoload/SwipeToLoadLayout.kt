package com.cytelix.piaoquanvideoplus.view.swipetoload

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The container of a page that can be refreshed: it holds the page's content, the refresh state
 * and the listener told when a refresh starts. While refresh is enabled, setRefreshing(true) starts
 * one; with refresh disabled (as the user page keeps it) it only shows the content.
 */
class SwipeToLoadLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var isRefreshEnabled = true

    private var mRefreshing = false
    private var mRefreshListener: OnRefreshListener? = null

    fun setOnRefreshListener(listener: OnRefreshListener?) {
        mRefreshListener = listener
    }

    fun setRefreshing(refreshing: Boolean) {
        val start = refreshing && !mRefreshing && isRefreshEnabled
        mRefreshing = refreshing
        if (start) {
            mRefreshListener?.onRefresh()
        }
    }
}
