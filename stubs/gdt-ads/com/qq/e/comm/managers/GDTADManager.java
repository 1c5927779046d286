/*
 * Stand-in for the GDT (Tencent) ad SDK's GDTADManager (the ad host is not reachable here): init succeeds.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTADManager {

    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() {
        return INSTANCE;
    }

    public boolean initWith(Context context, String appId) {
        // This always returns true, whereas the SDK initialises itself with appId.
        return true;
    }
}
