// Stand-in for XPopup's PartShadowPopupView (com.lxj.xpopup.impl): the content layout across the full
// width, just below the anchor view (or above it for PopupPosition.Top).
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.ViewGroup;

import com.lxj.xpopup.core.AttachPopupView;

public abstract class PartShadowPopupView extends AttachPopupView {

    public PartShadowPopupView(Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        attachPopupContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
