/*
 * Stand-in for the GDT (Tencent) ad SDK's SplashAD (the ad host is not reachable here): fetching calls the listener's onNoAD, nothing is shown.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    private final SplashADListener listener;

    /**
     * The fetchDelay value is ignored here, while the SDK uses it as the time limit for the fetch.
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        AdError.postNoAd(listener::onNoAD);
    }
}
