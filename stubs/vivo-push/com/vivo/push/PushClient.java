/*
 * Stand-in for the vivo push SDK's PushClient (the push host is not reachable here): turning push on
 * succeeds and gives a registration id string made for this process.
 */
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushClient {

    private static final PushClient INSTANCE = new PushClient();

    private volatile String regId;

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public void initialize() {
    }

    /** state 0: push is on */
    public void turnOnPush(IPushActionListener listener) {
        if (regId == null) regId = "vivo-" + UUID.randomUUID();
        new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(0));
    }

    /** null until push was turned on */
    public String getRegId() {
        return regId;
    }
}
