/*
 * Callback contract with one no-argument method for a load-more request.
 */
package com.cytelix.piaoquanvideoplus.view.swipetoload;

public interface OnLoadMoreListener {
    void onLoadMore();
}
