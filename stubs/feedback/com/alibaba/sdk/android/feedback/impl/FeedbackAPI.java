/*
 * Stand-in for the Alibaba feedback SDK's FeedbackAPI (the feedback service is not reachable here): the
 * extra info is taken, and opening the feedback page only logs that feedback is not available.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.util.Log;

import org.json.JSONObject;

public class FeedbackAPI {

    private static JSONObject appExtInfo;

    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    public static void openFeedbackActivity() {
        Log.w("FeedbackAPI", "feedback is not available (ext info " + appExtInfo + ")");
    }
}
