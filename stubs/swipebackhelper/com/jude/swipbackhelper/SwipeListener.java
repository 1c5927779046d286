// Stand-in for swipebackhelper's SwipeListener (com.jude.swipbackhelper): told of an edge swipe's progress.
package com.jude.swipbackhelper;

public interface SwipeListener {
    void onScroll(float percent, int px);

    void onEdgeTouch();

    void onScrollToClose();
}
