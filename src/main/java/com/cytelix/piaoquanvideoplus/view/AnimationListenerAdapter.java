package com.cytelix.piaoquanvideoplus.view;

import android.view.animation.Animation;

/**
 * Animation.AnimationListener with empty bodies, so callers override only what they need.
 */
public class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
