/*
 * A LinkMovementMethod for comment TextViews that lets link spans handle their own taps but passes
 * plain taps and long presses on to the TextView's parent ViewGroup. On ACTION_DOWN it records the
 * time and posts a runnable that calls the parent's performLongClick after LONG_PRESS_TIME;
 * ACTION_UP or ACTION_CANCEL removes that runnable. An ACTION_UP that the superclass did not
 * consume and that arrives within the threshold calls the parent's performClick.
 */
package com.cytelix.piaoquanvideoplus.view.comment;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

public class ClickLinkedMovementMethod extends LinkMovementMethod {
    /**
     * One shared instance serves every TextView that uses it, so lastClickTime and runnable only
     * ever hold the latest gesture's state.
     */
    private static ClickLinkedMovementMethod sInstance;
    private Long lastClickTime = 0L;
    private Runnable runnable = null;
    /**
     * Milliseconds, used both as the long-press delay and as the longest press that still counts
     * as a tap.
     */
    private Long LONG_PRESS_TIME = 600L;

    public static ClickLinkedMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new ClickLinkedMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        //消费掉超链接点击事件
        boolean isConsume = super.onTouchEvent(widget, buffer, event);
        Log.e("pressTime", "isConsume = " + isConsume + " action = " + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastClickTime = System.currentTimeMillis();

            //MotionEvent.ACTION_DOWN，添加检测长按按钮事件
            runnable = new Runnable() {
                @Override
                public void run() {
                    ViewParent parent = widget.getParent();
                    if (parent instanceof ViewGroup) {
                        Log.e("pressTime", "parent performLongClick");

                        ((ViewGroup) parent).performLongClick();
                    }
                }
            };
            Log.e("pressTime", "detect long press");

            // Posted whether or not a link consumed the down event, so holding on a link also
            // long-clicks the parent.
            widget.postDelayed(runnable, LONG_PRESS_TIME);
        }

        //MotionEvent.ACTION_UP或者ACTION_CANCEL事件，移除长按检测
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Removing it before the delay ends cancels the long press; after the delay it has
            // already run.
            widget.removeCallbacks(runnable);
        }

        //没消费点击事件，那么执行onlick事件
        if (!isConsume && event.getAction() == MotionEvent.ACTION_UP) {
            ViewParent parent = widget.getParent();
            if (parent instanceof ViewGroup) {

                //MotionEvent.ACTION_UP，执行item的点击事件
                Log.e("pressTime", "" + (System.currentTimeMillis() - lastClickTime));
                // Example: down at 1000 and up at 1500 gives 500 ≤ 600, so the parent is clicked;
                // up at 1700 gives 700, so only the long click, already fired at 1600, happens.
                if (System.currentTimeMillis() - lastClickTime <= LONG_PRESS_TIME) {
                    Log.e("pressTime", "parent performClick");

                    ((ViewGroup) parent).performClick();
                }
            }
        }

        return isConsume;

    }
}
