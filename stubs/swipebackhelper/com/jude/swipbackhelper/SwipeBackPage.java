// Stand-in for swipebackhelper's SwipeBackPage (com.jude.swipbackhelper): the settings of one page and
// the edge swipe itself. A drag that starts within swipeEdgePercent of the left edge moves the content
// right; let go past closePercent of the width, it finishes the Activity, else it slides back.
package com.jude.swipbackhelper;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackPage {
    private final Activity activity;
    private final List<SwipeListener> listeners = new ArrayList<>();
    private boolean enable = true;
    private float edgePercent = 0.1f;
    private float sensitivity = 0.5f;
    private boolean relateEnable;
    private int relateOffset;
    private float closePercent = 0.5f;
    private SwipeLayout layout;

    SwipeBackPage(Activity activity) {
        this.activity = activity;
    }

    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public SwipeBackPage setSwipeEdgePercent(float percent) {
        this.edgePercent = percent;
        return this;
    }

    public SwipeBackPage setSwipeSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
        return this;
    }

    /** Moving the previous page along is not done here; the values are kept. */
    public SwipeBackPage setSwipeRelateEnable(boolean enable) {
        this.relateEnable = enable;
        return this;
    }

    public SwipeBackPage setSwipeRelateOffset(int offset) {
        this.relateOffset = offset;
        return this;
    }

    public SwipeBackPage setClosePercent(float percent) {
        this.closePercent = percent;
        return this;
    }

    public SwipeBackPage addListener(SwipeListener listener) {
        listeners.add(listener);
        return this;
    }

    /** Moves the decor view's content into a SwipeLayout. */
    void attach() {
        if (layout != null) return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        if (decor.getChildCount() == 0) return;
        View content = decor.getChildAt(0);
        decor.removeView(content);
        layout = new SwipeLayout(activity);
        layout.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decor.addView(layout, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private class SwipeLayout extends FrameLayout {
        private final int touchSlop;
        private float downX;
        private float downY;
        private boolean edge;
        private boolean dragging;

        SwipeLayout(Context context) {
            super(context);
            touchSlop = (int) (ViewConfiguration.get(context).getScaledTouchSlop() / Math.max(0.1f, sensitivity));
        }

        private View content() {
            return getChildAt(0);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!enable) return false;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    edge = downX <= getWidth() * edgePercent;
                    dragging = false;
                    if (edge) {
                        for (SwipeListener l : listeners) l.onEdgeTouch();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - downX;
                    if (edge && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                        dragging = true;
                    }
                    break;
                default:
                    break;
            }
            return dragging;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!dragging) return edge && enable;
            View content = content();
            float dx = Math.max(0f, ev.getX() - downX);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    content.setTranslationX(dx);
                    for (SwipeListener l : listeners) l.onScroll(dx / getWidth(), (int) dx);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    // Only the drag distance decides here, unlike the library's layout, which also
                    // closes on any rightward fling and slides the page out before it finishes the
                    // Activity.
                    if (dx >= getWidth() * closePercent) {
                        content.setTranslationX(getWidth());
                        for (SwipeListener l : listeners) l.onScrollToClose();
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    } else {
                        content.animate().translationX(0f).start();
                        for (SwipeListener l : listeners) l.onScroll(0f, 0);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
