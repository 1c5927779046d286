/*
 * Callback contract with one no-argument method for a refresh request.
 */
package com.cytelix.piaoquanvideoplus.view.swipetoload;

public interface OnRefreshListener {
    void onRefresh();
}
