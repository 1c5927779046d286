/* Stand-in for GSYVideoPlayer (com.shuyu:gsyVideoPlayer), not served here: written from the app's calls. */
package com.shuyu.gsyvideoplayer.render.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.shuyu.gsyvideoplayer.render.view.listener.IGSYSurfaceListener;
import com.shuyu.gsyvideoplayer.utils.MeasureHelper;

/** TextureView the video is drawn on; it keeps the video's aspect ratio and reports its surface. */
public class GSYTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private final MeasureHelper mMeasureHelper;
    private IGSYSurfaceListener mSurfaceListener;
    private Surface mSurface;

    public GSYTextureView(Context context, MeasureHelper.MeasureFormVideoParamsListener paramsListener) {
        super(context);
        mMeasureHelper = new MeasureHelper(paramsListener);
        setSurfaceTextureListener(this);
    }

    public void setIGSYSurfaceListener(IGSYSurfaceListener listener) {
        mSurfaceListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMeasureHelper.setVideoRotation((int) getRotation());
        mMeasureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mMeasureHelper.getMeasuredWidth(), mMeasureHelper.getMeasuredHeight());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mSurfaceListener != null) mSurfaceListener.onSurfaceAvailable(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (mSurfaceListener != null) mSurfaceListener.onSurfaceSizeChanged(mSurface, width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mSurfaceListener != null) mSurfaceListener.onSurfaceDestroyed(mSurface);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        if (mSurfaceListener != null) mSurfaceListener.onSurfaceUpdated(mSurface);
    }
}
