/*
 * Static helpers store and read typed values (boolean, String, int, long) in one private
 * SharedPreferences file, and the String constants above serve as their keys. Every call looks the
 * file up by name, so no state is kept in this class. Writes go through apply(), which updates the
 * in-memory copy at once and saves to disk in the background, without reporting failure.
 * clearAllData empties the whole file, including every key listed here.
 */
package com.cytelix.module.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
    public static final String KEY_UNI_DEVICE_DI = "KEY_UNI_DEVICE_DI";
    /**
     * The stored name is the string value, not the constant's name, so changing a value such as
     * this suffixed one leaves data saved under the old string unreadable through the new key.
     */
    public final static String KEY_SELECTED_CATEGORY = "KEY_SELECTED_CATEGORY_V_1_2_0";
    public final static String KEY_CATEGORIES = "KEY_CATEGORIES_V_1_2_2";
    public static final String SPLASH_PERMISSION_ALERT = "SPLASH_PERMISSION_ALERT";
    public static final String TAB_SELECTED = "TAB_SELECTED_NEW";
    public static final String ADD_MUSIC_PROJECT_IDS = "ADD_MUSIC_PROJECT_IDS";
    public static final String ADD_MUSIC_TIPS_CLICKED = "ADD_MUSIC_TIPS_CLICKED";
    public static final String AGREE_USER_PROTOCOL = "APP_AGREE_USER_PROTOCOL";
    public static final String IS_FAKE_ACCOUNT = "IS_FAKE_ACCOUNT";
    public static final String FAKE_ACCOUNT_MID = "FAKE_ACCOUNT_MID";

    public static final String RED_SETTING_ICON = "RED_SETTING_ICON";

    public static final String ALBUM_CROP_GUIDE = "ALBUM_CROP_GUIDE_HAND";

    //控制视频列表滑动引导动画显示
    public static final String GUIDE_SINGLE_TAP = "GUIDE_SINGLE_TAP";
    public static final String GUIDE_DOUBLE_TAP = "GUIDE_DOUBLE_TAP";
    public static final String GUIDE_ROTATE_SCREEN = "GUIDE_ROTATE_SCREEN";
    public static final String GUIDE_SCROLL_VERTICAL = "GUIDE_SCROLL_VERTICAL";
    public static final String GUIDE_SCROLL_HORIZON_GUIDE = "GUIDE_SCROLL_HORIZON_GUIDE";

    //红包视频弹窗引导次数
    public static final String RED_PACKET_GUIDE_REPLAY_COUNT = "RED_PACKET_GUIDE_COUNT";
    //启动 App 时对未授权的权限进行盘点，显示请求权限的操作确认弹窗
    public static final String ALERT_OPEN_NOTICE = "ALERT_OPEN_NOTICE_HINT";

    public static final String CANVAS_TYPE_TIP = "canvas_type_tip";
    public static final String WECHAT_SHARE_DEV_MODE = "wechatShareDevMode";

    public static final String LOGIN_AGREEMENT = "LOGIN_AGREEMENT";

    //快速滑动引导
    public static final String SWIPE_DRAG_TIP = "swipe_drag_tip";

    public static final String LOCATION_PERMISSION_EXPLAIN = "LOCATION_PERMISSION_EXPLAIN";

    //首个素材预览引导
    public static final String PREVIEW_ALL_TIPS = "PREVIEW_ALL_TIPS";


    //个人主页封面自动滚动功能的设置引导
    public static final String CHANGE_COVER_TIPS = "CHANGE_COVER_TIPS";

    public static final String NEED_SYNC_LOGIN_INFO = "NEED_SYNC_LOGIN_INFO";

    public static final String RECOMMEND_PAGER_INDEX = "RECOMMEND_PAGER_INDEX";

    public static final String RECOMMEND_DEBUG_MODE = "RECOMMEND_DEBUG_MODE";

    public static final String WECHAT_SHARE_TRIAL_VERSION = "WECHAT_SHARE_TRIAL_VERSION";

    /**
     * Every method reads and writes this one file; renaming it points them all at a different,
     * empty file.
     */
    private static final String SHARE_PREFS_NAME = "PiaoquanVideoPlus";

    /**
     * A read made right after this call sees the new value, because apply() updates memory before
     * the disk write finishes.
     */
    public static void putBoolean(Context context, String key, boolean newVal) {
        context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, newVal).apply();
    }

    /**
     * defVal is returned only when the key is absent. A key saved with another type, such as by
     * putInt, makes this read throw ClassCastException.
     */
    public static boolean getBoolean(Context context, String key, boolean defVal) {
        return context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defVal);
    }

    public static void putString(Context context, String key, String newVal) {
        context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, newVal).apply();
    }

    /**
     * defVal may be null, and then a missing key yields null.
     */
    public static String getString(Context context, String key, String defVal) {
        return context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE).getString(key, defVal);
    }

    public static void putInt(Context context, String key, int newVal) {
        context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(key, newVal).apply();
    }

    /**
     * Int and long values are kept as separate types, so a value saved with putLong cannot be read
     * back here; the read throws ClassCastException.
     */
    public static int getInt(Context context, String key, int defVal) {
        return context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE).getInt(key, defVal);
    }

    public static void putLong(Context context, String key, long newVal) {
        context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(key, newVal).apply();
    }

    public static long getLong(Context context, String key, long defVal) {
        return context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE).getLong(key, defVal);
    }

    /**
     * Editor.clear() takes effect before any puts in the same edit, so an empty file is committed
     * here.
     */
    public static void clearAllData(Context context) {
        SharedPreferences.Editor sharedPreferences = context.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE).edit();
        sharedPreferences.clear();
        sharedPreferences.apply();
    }
}
