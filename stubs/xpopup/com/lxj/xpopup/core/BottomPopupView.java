// Stand-in for XPopup's BottomPopupView (com.lxj.xpopup.core): the content layout at the bottom of the
// screen, in a SmartDragLayout (bottomPopupContainer). A popup layout (getPopupLayoutId) may bring its
// own SmartDragLayout; the first one found in it becomes the container.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lxj.xpopup.util.XPopupUtils;
import com.lxj.xpopup.widget.SmartDragLayout;

public class BottomPopupView extends BasePopupView {
    protected SmartDragLayout bottomPopupContainer;

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        if (getPopupLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getPopupLayoutId(), this, true);
            bottomPopupContainer = XPopupUtils.findFirst(this, SmartDragLayout.class);
        }
        if (bottomPopupContainer == null) {
            bottomPopupContainer = new SmartDragLayout(getContext());
            addView(bottomPopupContainer);
        }
        if (bottomPopupContainer.getParent() == this) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            ViewGroup.LayoutParams old = bottomPopupContainer.getLayoutParams();
            if (old != null && old.height > 0) lp.height = old.height;
            bottomPopupContainer.setLayoutParams(lp);
        }
        bottomPopupContainer.setMaxHeight(getMaxHeight());
        if (getImplLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), bottomPopupContainer, true);
        }
        bottomPopupContainer.enableDrag(popupInfo.enableDrag);
        bottomPopupContainer.setOnCloseListener(new SmartDragLayout.OnCloseListener() {
            @Override
            public void onClose() {
                dismiss();
            }
        });
        contentView = bottomPopupContainer;
    }
}
