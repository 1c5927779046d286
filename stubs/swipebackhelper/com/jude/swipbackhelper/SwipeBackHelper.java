// Stand-in for swipebackhelper's SwipeBackHelper (com.jude.swipbackhelper): keeps one SwipeBackPage per
// Activity between onCreate and onDestroy; onPostCreate puts the page's swipe layout around the content.
package com.jude.swipbackhelper;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class SwipeBackHelper {
    private static final Map<Activity, SwipeBackPage> PAGES = new HashMap<>();

    private SwipeBackHelper() {
    }

    public static void onCreate(Activity activity) {
        if (!PAGES.containsKey(activity)) {
            PAGES.put(activity, new SwipeBackPage(activity));
        }
    }

    public static void onPostCreate(Activity activity) {
        SwipeBackPage page = PAGES.get(activity);
        if (page != null) page.attach();
    }

    public static void onDestroy(Activity activity) {
        PAGES.remove(activity);
    }

    public static SwipeBackPage getCurrentPage(Activity activity) {
        SwipeBackPage page = PAGES.get(activity);
        if (page == null) {
            throw new IllegalStateException("SwipeBackHelper.onCreate was not called for " + activity);
        }
        return page;
    }
}
