/*
 * Callback contract signalling that a refresh begins, with no arguments.
 */
package com.cytelix.piaoquanvideoplus.view.swipetoload;

/*
* 刷新回调
* */
public interface SwipeRefreshTrigger {

    void onRefresh();
}
