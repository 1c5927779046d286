/*
 * Stand-in for the Pangle ad SDK's TTAdManager (the ad host is not reachable here): hands out the loader.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
