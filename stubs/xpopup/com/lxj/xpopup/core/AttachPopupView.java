// Stand-in for XPopup's AttachPopupView (com.lxj.xpopup.core): the content layout placed next to the
// Builder's atView: below it (above when there is no room below, or PopupPosition.Top), aligned with its
// left edge or centred on it (isCenterHorizontal), moved by offsetX/offsetY, kept on screen.
package com.lxj.xpopup.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupPosition;

public abstract class AttachPopupView extends BasePopupView {
    protected FrameLayout attachPopupContainer;
    private boolean placing;

    public AttachPopupView(Context context) {
        super(context);
    }

    protected Drawable getPopupBackground() {
        return null;
    }

    @Override
    protected void initPopupContent() {
        attachPopupContainer = new Container(getContext(), this);
        addView(attachPopupContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        if (getImplLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), attachPopupContainer, true);
        }
        Drawable background = getPopupBackground();
        if (background != null) {
            attachPopupContainer.setBackground(background);
        }
        contentView = attachPopupContainer;
    }

    /** Places the container at the anchor after each layout pass. */
    @Override
    protected void applySize(boolean isShowNavBar) {
        if (placing) return;
        placing = true;
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                place();
            }
        });
        attachPopupContainer.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                place();
            }
        });
    }

    private void place() {
        if (attachPopupContainer == null) return;
        int[] self = new int[2];
        getLocationOnScreen(self);
        int w = attachPopupContainer.getMeasuredWidth();
        int h = attachPopupContainer.getMeasuredHeight();
        View anchor = popupInfo.atView;
        float x;
        float y;
        // With no atView this stub centres the popup, unlike the library, which throws and asks
        // for atView or watchView before show.
        if (anchor == null) {
            x = (getWidth() - w) / 2f;
            y = (getHeight() - h) / 2f;
        } else {
            int[] loc = new int[2];
            anchor.getLocationOnScreen(loc);
            float left = loc[0] - self[0];
            float top = loc[1] - self[1];
            float[] xy = position(left, top, anchor.getWidth(), anchor.getHeight(), w, h);
            x = xy[0];
            y = xy[1];
        }
        x += popupInfo.offsetX;
        y += popupInfo.offsetY;
        x = Math.max(0, Math.min(x, getWidth() - w));
        y = Math.max(0, Math.min(y, getHeight() - h));
        attachPopupContainer.setTranslationX(x);
        attachPopupContainer.setTranslationY(y);
    }

    /** Where the popup of size w*h goes for the anchor at left/top of size aw*ah (in this view). */
    float[] position(float left, float top, int aw, int ah, int w, int h) {
        float x = popupInfo.isCenterHorizontal ? left + (aw - w) / 2f : left;
        boolean above = popupInfo.popupPosition == PopupPosition.Top
                || (popupInfo.popupPosition != PopupPosition.Bottom && top + ah + h > getHeight() && top - h >= 0);
        float y = above ? top - h : top + ah;
        return new float[]{x, y};
    }
}
