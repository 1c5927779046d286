/*
 * Stand-in for the GDT (Tencent) ad SDK's AdEventListener (the ad host is not reachable here): the events of one express ad.
 */
package com.qq.e.ads.nativ.express2;

public interface AdEventListener {
    void onClick();

    void onExposed();

    void onRenderSuccess();

    void onRenderFail();

    void onAdClosed();
}
