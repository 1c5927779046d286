/*
 * Static helpers that show, hide and query the soft keyboard through InputMethodManager, each
 * obtained from the Context or Activity passed in. Hiding needs a window token, so the hide
 * methods read it from a view or the focused view and skip or catch cases where none exists. The
 * isShowKeyboard pair infers whether the keyboard is showing by asking to hide it, then reshowing
 * it if the hide took effect. hideKeyboardIfNecessary hides the keyboard when a touch lands
 * outside a given EditText's bounds.
 */
package com.cytelix.piaoquanvideoplus.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {

    /**
     * 打开软键盘
     *
     * @param mEditText 输入框
     * @param mContext  上下文
     */
    public static void openKeybord(EditText mEditText, Context mContext) {
        // Requests the keyboard twice, once for the field with SHOW_FORCED and once through
        // toggleSoftInput.
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }


    /**
     * 关闭软键盘
     *
     * @param mEditText 输入框
     * @param mContext  上下文
     */
    public static void closeKeybord(EditText mEditText, Context mContext) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Passing 0 as flags hides the keyboard without any hide-only-if-implicit condition.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(),
                0);
    }

    /**
     * 隐藏软键盘
     */
    public static void hideIme(Activity activity) {
        if (activity != null) {
            // peekDecorView returns null instead of creating the decor if the window has none yet.
            View view = activity.getWindow().peekDecorView();
            if(view!=null){
                // The token is null while the view is detached, and hiding requires it.
                if (view != null && view.getWindowToken() != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * 判断软键盘是否弹出
     */
    public static boolean isSysKeyboardVisible(Activity activity) {
        // Reads the IME state from the root window insets of the attached decor view. Before API 23
        // the insets are not available and false is returned.
        View view = activity.getWindow().peekDecorView();
        if (view != null && view.getWindowToken() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                WindowInsets insets = view.getRootWindowInsets();
                if (insets == null) {
                    return false;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    return insets.isVisible(WindowInsets.Type.ime());
                }
                // Fallback before API 30: an IME raises the system-window bottom inset above the
                // stable one. For example, 900 against a 126 navigation bar gives true.
                return insets.getSystemWindowInsetBottom() > insets.getStableInsetBottom();
            }
        }
        return false;
    }


    // 打开软键盘
    public static void showKeyboard(Context context) {

        // The context must be an Activity, or the cast throws.
        Activity activity = (Activity) context;
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            //得到InputMethodManager的实例
            imm.showSoftInputFromInputMethod(activity.getCurrentFocus().getWindowToken(), 0);
            imm.toggleSoftInput(0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(Context context) {
        // Catches any failure, including a ClassCastException from a non-Activity context, and
        // prints it instead of throwing.
        try {
            Activity activity = (Activity) context;
            if (activity != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    // Without a focused view there is no window token to hide against, so nothing
                    // happens.
                    if (activity.getCurrentFocus() != null) {
                        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 判断输入法的状态
     */
    public static boolean isShowKeyboard(final Context context,View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow returns true only if it actually hid the keyboard. That means it
        // was showing, so it is shown again and true is returned; the keyboard may briefly close.
        if (imm.hideSoftInputFromWindow(view.getWindowToken(), 0)) {
            imm.showSoftInput(view, 0);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断输入法的状态
     */
    public static boolean isShowKeyboard(final Context context,View view, Boolean isShow) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.hideSoftInputFromWindow(view.getWindowToken(), 0)) {
            // With isShow false, the keyboard stays hidden after the check, so this overload can
            // both detect and close it.
            if (isShow) {
                imm.showSoftInput(view, 0);
            }
            return true;
        } else {
            return false;
        }
    }


    /**
     * 打开软键盘，并让输入框获取焦点
     */
    public static void openKeybordAndInputStatus(final EditText mEditText, final Context mContext) {
        // The keyboard is requested before the field is made focusable and given focus.
        openKeybord(mEditText,mContext);
        //使EditText触摸获取焦点
        mEditText.setFocusableInTouchMode(true);
        //使EditText能够获取焦点
        mEditText.setFocusable(true);
        //默认获取焦点
        mEditText.requestFocus();
    }

    /**
     * 触摸非EditText区域，隐藏键盘
     */
    public static void hideKeyboardIfNecessary(MotionEvent ev, View v, Activity mActivity) {
        try {
            if (v != null && v instanceof EditText) {
                // Builds the EditText's bounding box from its window position and size; a touch
                // outside any edge hides the keyboard.
                int[] l = {0, 0};
                v.getLocationInWindow(l);
                // For example, left 40 and width 200 give right 240, so a touch at x 300 counts as
                // outside.
                int left = l[0],
                        top = l[1],
                        bottom = top + v.getHeight(),
                        right = left + v.getWidth();
                if (ev.getRawX() < left || ev.getRawX() > right || ev.getY() < top || ev.getRawY() > bottom) {
                    // 点击的不是输入框区域，隐藏键盘
                    IBinder token = v.getWindowToken();
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // HIDE_NOT_ALWAYS lets the system keep a keyboard that was shown explicitly.
                    imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }catch (Exception e){
            // Any exception is printed and swallowed, so a failed check never interrupts touch
            // handling.
            e.printStackTrace();
        }
    }
}
