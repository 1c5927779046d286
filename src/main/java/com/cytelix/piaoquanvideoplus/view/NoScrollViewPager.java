/*
 * ViewPager whose swipe paging stays off until setEnableScroll(true) is called. While it is off,
 * both touch handlers return false, so gestures pass through unhandled. An optional listener is
 * passed every intercepted event, whether or not scrolling is on.
 */
package com.cytelix.piaoquanvideoplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    private boolean enableScroll = false;

    private OnInterceptTouchEventListener onInterceptTouchEventListener = null;

    public interface OnInterceptTouchEventListener{
        void onEvent(MotionEvent ev);
    }

    public NoScrollViewPager(@NonNull Context context) {
        super(context);
    }
    public NoScrollViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public void setEnableScroll(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }

    public void setOnInterceptTouchEventListener(OnInterceptTouchEventListener onInterceptTouchEventListener) {
        this.onInterceptTouchEventListener = onInterceptTouchEventListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(onInterceptTouchEventListener != null){
            // The listener runs before the scroll check, so it receives events even while paging
            // is disabled.
            onInterceptTouchEventListener.onEvent(ev);
        }
        if(enableScroll) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(enableScroll) {
            return super.onTouchEvent(ev);
        }
        return false;
    }
}
