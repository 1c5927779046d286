/*
 * Stand-in for the Pangle ad SDK's TTAdSdk (the ad host is not reachable here): init succeeds; the ad manager it gives loads no ad.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }

    private static final TTAdManager MANAGER = new TTAdManager();

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        // Succeeds at once; the SDK would be set up from config.
        if (callback != null) callback.success();
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
