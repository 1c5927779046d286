// Stand-in for XPopup's SmartDragLayout (com.lxj.xpopup.widget): the container of a bottom popup; when
// dragging is enabled, pulling it down by a third of its height closes the popup.
package com.lxj.xpopup.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SmartDragLayout extends FrameLayout {

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Dragging defaults to off in this stub, unlike XPopup's SmartDragLayout, which starts with
     * dragging enabled.
     */
    private boolean enableDrag;
    private OnCloseListener onCloseListener;
    private float downY;
    private int maxHeight;

    public SmartDragLayout(Context context) {
        super(context);
    }

    public SmartDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartDragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void enableDrag(boolean enableDrag) {
        this.enableDrag = enableDrag;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.onCloseListener = listener;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int size = mode == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, mode == MeasureSpec.EXACTLY ? mode : MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableDrag) {
            super.onTouchEvent(event);
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                setTranslationY(Math.max(0f, event.getRawY() - downY));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getTranslationY() > getHeight() / 3f && onCloseListener != null) {
                    onCloseListener.onClose();
                } else {
                    // The layout snaps straight back here with no animation, whereas XPopup's
                    // SmartDragLayout scrolls back smoothly with an OverScroller.
                    setTranslationY(0f);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
