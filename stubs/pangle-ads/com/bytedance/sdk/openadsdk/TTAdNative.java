/*
 * Stand-in for the Pangle ad SDK's TTAdNative (the ad host is not reachable here): every load calls the listener's onError, no ad comes back.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class TTAdNative {

    /** the code the stand-in reports: no ad could be had */
    public static final int NO_AD = -1;
    private static final String NO_AD_MESSAGE = "no ad: the ad host is not available";

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    TTAdNative() {
    }

    /**
     * Ignores the timeout, so onTimeout never fires; onError arrives on the main thread after the
     * call returns.
     */
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_AD, NO_AD_MESSAGE));
    }

    public void loadExpressDrawFeedAd(AdSlot adSlot, NativeExpressAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_AD, NO_AD_MESSAGE));
    }
}
