/*
 * Two callbacks, one for a left side and one for a right side.
 */
package com.cytelix.piaoquanvideoplus.view;

public interface OnSideListener {
    void onLeftSide();
    void onRightSide();
}
