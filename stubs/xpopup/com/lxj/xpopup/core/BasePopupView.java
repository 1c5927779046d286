// Stand-in for XPopup's BasePopupView (com.lxj.xpopup.core). A popup is a full-screen FrameLayout added
// over the Activity's window decor view (popupInfo.decorView): show() attaches it and runs
// onCreate (once) / onShow, dismiss() then (posted) removes it and runs doAfterDismiss / onDismiss, with the
// Builder's XPopupCallback told at each step. Touches outside the content and the back key dismiss
// it when the Builder allows. Subclasses place their content: CenterPopupView, BottomPopupView,
// AttachPopupView.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.animator.PopupAnimator;
import com.lxj.xpopup.enums.PopupStatus;
import com.lxj.xpopup.util.KeyboardUtils;
import com.lxj.xpopup.util.XPopupUtils;

public abstract class BasePopupView extends FrameLayout {
    /** Log tag of the popup: its class name. */
    public final String TAG = getClass().getSimpleName();
    public PopupInfo popupInfo;
    public PopupStatus popupStatus = PopupStatus.Dismiss;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /** The view that holds the popup's content; touches outside it count as outside the popup. */
    protected View contentView;
    private boolean created;
    private PopupAnimator popupAnimator;

    public BasePopupView(Context context) {
        super(context);
    }

    /** The whole layout of a plain BasePopupView; containers of the subclasses read it too. */
    protected int getPopupLayoutId() {
        return 0;
    }

    /** The content layout, put into the subclass's container. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** 0: no limit. */
    protected int getMaxWidth() {
        return 0;
    }

    /** 0: no limit. */
    protected int getMaxHeight() {
        return 0;
    }

    protected int getAnimationDuration() {
        return XPopup.getAnimationDuration();
    }

    /**
     * This stub returns null, so a popup here shows and dismisses without animation unless a
     * subclass overrides it. The library picks an animator from popupAnimation or from the popup
     * type.
     */
    protected PopupAnimator getPopupAnimator() {
        return null;
    }

    public View getPopupContentView() {
        return contentView != null ? contentView : getChildAt(0);
    }

    public boolean isShow() {
        return popupStatus == PopupStatus.Show || popupStatus == PopupStatus.Showing;
    }

    public boolean isDismiss() {
        return popupStatus == PopupStatus.Dismiss;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    protected void onTouchOutside() {
    }

    public BasePopupView show() {
        if (getParent() != null) {
            return this;
        }
        if (popupInfo == null) {
            popupInfo = new PopupInfo();
        }
        if (popupInfo.decorView == null) {
            Activity activity = findActivity(getContext());
            if (activity == null) {
                return this;
            }
            popupInfo.decorView = (ViewGroup) activity.getWindow().getDecorView();
        }
        doAttach();
        init();
        return this;
    }

    protected void doAttach() {
        popupInfo.decorView.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Builds the content the first time, then shows it: onCreate, beforeShow, size, focus, animation, onShow. */
    protected void init() {
        if (popupInfo == null) {
            popupInfo = new PopupInfo();
        }
        popupStatus = PopupStatus.Showing;
        if (!created) {
            created = true;
            initPopupContent();
            onCreate();
            if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onCreated();
        }
        if (popupStatus != PopupStatus.Showing) {
            return; // dismissed from onCreate
        }
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.beforeShow();
        setBackgroundColor(popupInfo.hasShadowBg ? XPopup.getShadowBgColor() : 0);
        applySize(false);
        focusAndProcessBackPress();
        popupAnimator = getPopupAnimator();
        if (popupAnimator != null) {
            popupAnimator.initAnimator();
            popupAnimator.animateShow();
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (popupStatus == PopupStatus.Showing) doAfterShow();
            }
        });
    }

    /** Runs once the popup is laid out: it is shown from here on. */
    protected void doAfterShow() {
        popupStatus = PopupStatus.Show;
        onShow();
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onShow();
        if (popupInfo.autoOpenSoftInput) {
            KeyboardUtils.showSoftInput(XPopupUtils.findFirst(this, EditText.class));
        }
    }

    /** Inflates the content; the subclasses put it into their container. */
    protected void initPopupContent() {
        if (getPopupLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getPopupLayoutId(), this, true);
        } else if (getImplLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
        }
        contentView = getChildAt(0);
    }

    protected void applySize(boolean isShowNavBar) {
    }

    protected void focusAndProcessBackPress() {
        setFocusableInTouchMode(true);
        requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && isShow()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                boolean handled = popupInfo.xPopupCallback != null && popupInfo.xPopupCallback.onBackPressed();
                if (!handled && popupInfo.isDismissOnBackPressed) {
                    dismiss();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Rect rect = new Rect();
            View content = getPopupContentView();
            if (content == null || !content.getGlobalVisibleRect(rect)
                    || !XPopupUtils.isInRect(event.getRawX(), event.getRawY(), rect)) {
                onTouchOutside();
                if (popupInfo != null && popupInfo.isDismissOnTouchOutside) {
                    dismiss();
                }
            }
        }
        return true;
    }

    public void dismiss() {
        if (popupStatus == PopupStatus.Dismissing || popupStatus == PopupStatus.Dismiss) {
            return;
        }
        popupStatus = PopupStatus.Dismissing;
        KeyboardUtils.hideSoftInput(this);
        clearFocus();
        if (popupAnimator != null) {
            popupAnimator.animateDismiss();
        }
        // after the animation, or with none after the caller's own code (a click handler that dismisses, then calls back)
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doAfterDismiss();
            }
        }, popupAnimator != null ? getAnimationDuration() : 0);
    }

    /** Removes the popup from its parent and reports the dismissal. */
    protected void doAfterDismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        popupStatus = PopupStatus.Dismiss;
        onDismiss();
        if (popupInfo != null && popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onDismiss();
    }

    /** Measure spec limited to max pixels (0: unlimited). */
    static int limit(int measureSpec, int max) {
        if (max <= 0) return measureSpec;
        int size = MeasureSpec.getSize(measureSpec);
        int mode = MeasureSpec.getMode(measureSpec);
        if (mode == MeasureSpec.UNSPECIFIED) return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        return MeasureSpec.makeMeasureSpec(Math.min(size, max), mode);
    }

    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** A FrameLayout that holds a popup's content within the popup's max width and height. */
    static class Container extends FrameLayout {
        private final BasePopupView owner;

        Container(Context context, BasePopupView owner) {
            super(context);
            this.owner = owner;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(limit(widthMeasureSpec, owner.getMaxWidth()), limit(heightMeasureSpec, owner.getMaxHeight()));
        }
    }
}
