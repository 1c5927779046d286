/*
 * Footer view that updates a prompt from the reported distance and runs the image's frame
 * animation while loading. Its text and image are looked up in onFinishInflate, so every callback
 * needs inflation to have finished; earlier calls would dereference null fields. onPrepare,
 * onRelease and onComplete change nothing.
 */
package com.cytelix.piaoquanvideoplus.view.swipetoload;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytelix.piaoquanvideoplus.R;
import com.cytelix.piaoquanvideoplus.util.PUtil;

/**
 * 加载更多的自定义View（尾部）
 * onMove 根据已滑动的距离 distance 切换提示文字
 * onLoadMore 开始加载时播放加载动画
 * onReset 恢复初始提示文字并停止动画
 */
public class SwipeLoadMoreFooterLayout extends FrameLayout implements SwipeLoadMoreTrigger, SwipeTrigger {

    private TextView tvRefresh;
    private ImageView ivRefresh;
    private AnimationDrawable refreshAnimation;
    /**
     * Pixel threshold for onMove, computed once in the constructor from 80 by PUtil.dip2px.
     */
    private int mHeaderHeight;

    public SwipeLoadMoreFooterLayout(Context context) {
        this(context, null);
    }

    public SwipeLoadMoreFooterLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLoadMoreFooterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHeaderHeight = PUtil.dip2px(context, 80f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tvRefresh = (TextView) findViewById(R.id.tvRefresh);
        ivRefresh = (ImageView) findViewById(R.id.ivRefresh);
        // Throws ClassCastException unless the image background is an AnimationDrawable; this one
        // instance is started and stopped later.
        refreshAnimation = (AnimationDrawable) ivRefresh.getBackground();
    }

    @Override
    public void onLoadMore() {
        tvRefresh.setText("正在加载");
        refreshAnimation.start();
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onMove(int distance, boolean isComplete, boolean automatic) {
        // Once isComplete is true, the prompt is left as it is.
        if (!isComplete) {
            // If the threshold were 160, a distance of 160 shows the release prompt and 159 shows
            // the pull prompt.
            if (distance >= mHeaderHeight) {
                tvRefresh.setText("松手加载更多");
            } else if (distance < mHeaderHeight) {
                tvRefresh.setText("上拉加载更多");
            }
        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onReset() {
        tvRefresh.setText("上拉加载更多");
        refreshAnimation.stop();
        ivRefresh.setVisibility(VISIBLE);
    }
}
