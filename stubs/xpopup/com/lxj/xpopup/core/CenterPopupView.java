// Stand-in for XPopup's CenterPopupView (com.lxj.xpopup.core): the content layout centred on the screen.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class CenterPopupView extends BasePopupView {
    protected FrameLayout centerPopupContainer;

    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        // The width is unlimited here because getMaxWidth gives 0. The library's centre popups
        // default to a fraction of the screen width.
        centerPopupContainer = new Container(getContext(), this);
        addView(centerPopupContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (getImplLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), centerPopupContainer, true);
        }
        contentView = centerPopupContainer;
    }
}
