/* Stand-in for GSYVideoPlayer (com.shuyu:gsyVideoPlayer), not served here: written from the app's calls. */
package com.shuyu.gsyvideoplayer.utils;

import android.view.View;

/** Sizes the render view for the video's size and the GSYVideoType show type. */
public class MeasureHelper {

    /**
     * This stub's listener gives only the video's width and height, so sizing never corrects
     * non-square pixels; the library's listener also reports the sample aspect ratio, which its
     * measuring applies.
     */
    public interface MeasureFormVideoParamsListener {
        int getCurrentVideoWidth();

        int getCurrentVideoHeight();
    }

    private final MeasureFormVideoParamsListener mParamsListener;
    private int mMeasuredWidth;
    private int mMeasuredHeight;
    private int mVideoRotationDegree;

    public MeasureHelper(MeasureFormVideoParamsListener listener) {
        mParamsListener = listener;
    }

    public void setVideoRotation(int videoRotationDegree) {
        mVideoRotationDegree = videoRotationDegree;
    }

    public int getMeasuredWidth() {
        return mMeasuredWidth;
    }

    public int getMeasuredHeight() {
        return mMeasuredHeight;
    }

    public void doMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int videoWidth = mParamsListener != null ? mParamsListener.getCurrentVideoWidth() : 0;
        int videoHeight = mParamsListener != null ? mParamsListener.getCurrentVideoHeight() : 0;
        if (mVideoRotationDegree == 90 || mVideoRotationDegree == 270) {
            int t = videoWidth;
            videoWidth = videoHeight;
            videoHeight = t;
        }
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        int type = GSYVideoType.getShowType();
        if (type == GSYVideoType.SCREEN_TYPE_16_9) {
            videoWidth = 16;
            videoHeight = 9;
        } else if (type == GSYVideoType.SCREEN_TYPE_4_3) {
            videoWidth = 4;
            videoHeight = 3;
        }
        if (type != GSYVideoType.SCREEN_MATCH_FULL && videoWidth > 0 && videoHeight > 0) {
            int specW = View.MeasureSpec.getSize(widthMeasureSpec);
            int specH = View.MeasureSpec.getSize(heightMeasureSpec);
            if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED) specW = videoWidth;
            if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) specH = videoHeight;
            width = specW;
            height = specH;
            boolean wider = (long) videoWidth * specH > (long) specW * videoHeight;
            // fit inside: the wider video takes the full width; full: it takes the full height
            if (wider == (type != GSYVideoType.SCREEN_TYPE_FULL)) {
                height = (int) ((long) specW * videoHeight / videoWidth);
            } else {
                width = (int) ((long) specH * videoWidth / videoHeight);
            }
        }
        mMeasuredWidth = width;
        mMeasuredHeight = height;
    }
}
