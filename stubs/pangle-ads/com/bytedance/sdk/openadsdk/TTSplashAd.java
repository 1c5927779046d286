/*
 * Stand-in for the Pangle ad SDK's TTSplashAd (the ad host is not reachable here): a loaded splash ad (the stand-in never loads one).
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);
}
