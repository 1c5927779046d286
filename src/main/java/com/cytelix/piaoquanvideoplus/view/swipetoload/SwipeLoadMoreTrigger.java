/*
 * Callback contract signalling that loading of more content begins.
 */
package com.cytelix.piaoquanvideoplus.view.swipetoload;

/*
* 加载更多回调
* */
public interface SwipeLoadMoreTrigger {

    void onLoadMore();
}
