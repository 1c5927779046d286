/*
 * Stand-in for the GDT (Tencent) ad SDK's NativeExpressAD2 (the ad host is not reachable here): loading calls the listener's onNoAD, no ad comes back.
 */
package com.qq.e.ads.nativ.express2;

import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeExpressAD2 {

    public interface AdLoadListener {
        void onLoadSuccess(List<NativeExpressADData2> ads);

        void onNoAD(AdError error);
    }

    private final AdLoadListener listener;

    public NativeExpressAD2(Context context, String posId, AdLoadListener listener) {
        this.listener = listener;
    }

    /**
     * The size is ignored here, whereas the SDK uses it to size the express ads it loads.
     */
    public void setAdSize(int widthDip, int heightDip) {
    }

    public void setVideoOption2(VideoOption2 option) {
    }

    public void loadAd(int count) {
        AdError.postNoAd(listener::onNoAD);
    }
}
