// Stand-in for XPopup's HorizontalAttachPopupView (com.lxj.xpopup.core): an AttachPopupView put beside
// the anchor, on its right (on its left for PopupPosition.Left or when there is no room on the right),
// vertically centred on it.
package com.lxj.xpopup.core;

import android.content.Context;

import com.lxj.xpopup.enums.PopupPosition;

public class HorizontalAttachPopupView extends AttachPopupView {

    public HorizontalAttachPopupView(Context context) {
        super(context);
    }

    @Override
    float[] position(float left, float top, int aw, int ah, int w, int h) {
        boolean onLeft = popupInfo.popupPosition == PopupPosition.Left
                || (popupInfo.popupPosition != PopupPosition.Right && left + aw + w > getWidth() && left - w >= 0);
        float x = onLeft ? left - w : left + aw;
        float y = top + (ah - h) / 2f;
        return new float[]{x, y};
    }
}
