package com.cytelix.piaoquanvideoplus.view;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager.OnPageChangeListener with empty bodies, so callers override only what they need.
 */
public class OnPageChangeListenerAdapter implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
