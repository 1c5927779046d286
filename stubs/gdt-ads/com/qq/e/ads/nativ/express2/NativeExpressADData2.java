/*
 * Stand-in for the GDT (Tencent) ad SDK's NativeExpressADData2 (the ad host is not reachable here): one loaded express ad (the stand-in never loads one).
 */
package com.qq.e.ads.nativ.express2;

import android.view.View;

public interface NativeExpressADData2 {
    View getAdView();

    boolean isVideoAd();

    void setAdEventListener(AdEventListener listener);

    void render();

    void destroy();
}
