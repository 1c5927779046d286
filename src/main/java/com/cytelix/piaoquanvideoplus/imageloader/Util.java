/*
 * Two static helpers: allowLoad decides from the context's activity whether an image load should
 * start, and changeColor turns a colour resource into hex text.
 */
package com.cytelix.piaoquanvideoplus.imageloader;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.core.content.ContextCompat;

/**
 * Helpers shared by the image loading strategies.
 */
public class Util {

    /**
     * Glide refuses loads for a destroyed Activity, so a load is allowed only for a context that
     * exists and, when it belongs to an Activity, for one that is neither finishing nor destroyed.
     */
    public static boolean allowLoad(Context context) {
        Context c = context;
        // Unwraps ContextWrapper layers until an Activity appears; stopping on a null or
        // self-referencing base prevents an endless loop.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base == null || base == c) {
                break;
            }
            c = base;
        }
        if (c instanceof Activity) {
            Activity activity = (Activity) c;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // A context with no Activity behind it, such as the application, is allowed whenever it is
        // not null.
        return context != null;
    }

    /**
     * Colour of a colour resource as "#RRGGBB" text, for font tags.
     */
    public static String changeColor(int colorRes, Context context) {
        // The mask drops the alpha byte, so 0xFF3366CC becomes "#3366CC".
        return String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(context, colorRes));
    }
}
