/*
 * Header view that keeps one of two images visible and switches between them on refresh callbacks.
 * Both images are looked up in onFinishInflate, so every callback needs inflation to have finished
 * first. onPrepare, onMove and onComplete leave both views as they are.
 */
package com.cytelix.piaoquanvideoplus.view.swipetoload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cytelix.piaoquanvideoplus.R;

/**
 * 刷新的自定义View（头部）
 * onRefresh 开始刷新时显示动图
 * onRelease 和 onReset 恢复显示静态图
 */
public class SwipeRefreshHeaderLayout extends FrameLayout implements SwipeRefreshTrigger, SwipeTrigger {


    private ImageView loadingImage;
    /**
     * Visible only between onRefresh and the next onRelease or onReset.
     */
    private ImageView loadingGif;

    public SwipeRefreshHeaderLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingImage = (ImageView) findViewById(R.id.refresh_loading_image);
        loadingGif = (ImageView) findViewById(R.id.refresh_loading_gif_image);
    }

    @Override
    public void onRefresh() {
        // The static image is hidden as the animated one is shown, so only one image is visible
        // afterwards.
        loadingImage.setVisibility(GONE);
        loadingGif.setVisibility(VISIBLE);
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onMove(int distance, boolean isComplete, boolean automatic) {

    }

    @Override
    public void onRelease() {
        // Uses the same visibility pair as onReset, so a release and a reset leave identical
        // state.
        loadingImage.setVisibility(VISIBLE);
        loadingGif.setVisibility(GONE);
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onReset() {

        loadingImage.setVisibility(VISIBLE);
        loadingGif.setVisibility(GONE);
    }
}
