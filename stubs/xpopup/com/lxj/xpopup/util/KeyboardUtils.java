// Stand-in for XPopup's KeyboardUtils (com.lxj.xpopup.util): show/hide the soft input and watch its height.
package com.lxj.xpopup.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;
import java.util.Map;

public final class KeyboardUtils {

    public interface OnSoftInputChangedListener {
        void onSoftInputChanged(int height);
    }

    /** Listeners registered under a key view (which may be null), so that they can be removed again. */
    private static final Map<View, ViewTreeObserver.OnGlobalLayoutListener> LISTENERS = new HashMap<>();

    private KeyboardUtils() {
    }

    public static void showSoftInput(View view) {
        if (view == null) return;
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    public static void hideSoftInput(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** Reports the soft input's height (0 when hidden) each time it changes, read from the decor view's visible frame. */
    public static void registerSoftInputChangedListener(Activity activity, View key, final OnSoftInputChangedListener listener) {
        final View decor = activity.getWindow().getDecorView();
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private int last = 0;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                decor.getWindowVisibleDisplayFrame(frame);
                int height = Math.max(0, decor.getRootView().getHeight() - frame.bottom);
                if (height != last) {
                    last = height;
                    listener.onSoftInputChanged(height);
                }
            }
        };
        decor.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        LISTENERS.put(key, layoutListener);
    }

    public static void removeLayoutChangeListener(View decorView, View key) {
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = LISTENERS.remove(key);
        if (layoutListener != null && decorView != null) {
            View root = decorView instanceof ViewGroup ? decorView.getRootView() : decorView;
            root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }
}
