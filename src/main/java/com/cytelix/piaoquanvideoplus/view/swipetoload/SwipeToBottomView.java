/*
 * Plain frame container that accepts the load-more callback but changes nothing when it arrives.
 * Its three constructors chain down to the FrameLayout one with a default style of 0.
 */
package com.cytelix.piaoquanvideoplus.view.swipetoload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeToBottomView extends FrameLayout implements SwipeLoadMoreTrigger {
    public SwipeToBottomView(Context context) {
        this(context, null);
    }

    public SwipeToBottomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onLoadMore() {

    }
}
