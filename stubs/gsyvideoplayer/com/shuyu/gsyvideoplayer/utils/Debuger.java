/* Stand-in for GSYVideoPlayer (com.shuyu:gsyVideoPlayer), not served here: written from the app's calls. */
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

/** The player's debug log; off unless enable() is called. */
public class Debuger {
    private static final String TAG = "GSYVideoPlayer";
    private static boolean DEBUG_TAG = false;

    public static void enable() {
        DEBUG_TAG = true;
    }

    public static void disable() {
        DEBUG_TAG = false;
    }

    public static boolean getDebugMode() {
        return DEBUG_TAG;
    }

    public static void printfLog(String tag, String log) {
        if (DEBUG_TAG && log != null) Log.i(tag, log);
    }

    public static void printfLog(String log) {
        printfLog(TAG, log);
    }

    public static void printfWarning(String tag, String log) {
        if (DEBUG_TAG && log != null) Log.w(tag, log);
    }

    public static void printfWarning(String log) {
        printfWarning(TAG, log);
    }

    public static void printfError(String log) {
        if (DEBUG_TAG && log != null) Log.e(TAG, log);
    }

    public static void printfError(String tag, String log) {
        if (DEBUG_TAG && log != null) Log.e(tag, log);
    }

    public static void printfError(String log, Exception e) {
        if (DEBUG_TAG) Log.e(TAG, log, e);
    }
}
