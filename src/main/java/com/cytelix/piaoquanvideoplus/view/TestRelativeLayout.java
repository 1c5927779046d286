/*
 * RelativeLayout whose constructors and setVisibility override only pass through to the
 * superclass, so it behaves like a plain RelativeLayout. It is package-private, so only code in
 * this package can reference it.
 */
package com.cytelix.piaoquanvideoplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

class TestRelativeLayout extends RelativeLayout {
    public TestRelativeLayout(Context context) {
        super(context);
    }

    public TestRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestRelativeLayout(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
