/*
 * Stage callbacks a swipe view receives: prepare, move with a distance and flags, release,
 * complete and reset.
 */
package com.cytelix.piaoquanvideoplus.view.swipetoload;

public interface SwipeTrigger {

    void onPrepare();

    void onMove(int distance, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();
}
