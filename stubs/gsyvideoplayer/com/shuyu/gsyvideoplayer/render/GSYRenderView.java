/* Stand-in for GSYVideoPlayer (com.shuyu:gsyVideoPlayer), not served here: written from the app's calls. */
package com.shuyu.gsyvideoplayer.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.shuyu.gsyvideoplayer.listener.GSYVideoShotListener;
import com.shuyu.gsyvideoplayer.render.glrender.GSYVideoGLViewBaseRender;
import com.shuyu.gsyvideoplayer.render.view.GSYTextureView;
import com.shuyu.gsyvideoplayer.render.view.GSYVideoGLView;
import com.shuyu.gsyvideoplayer.render.view.listener.IGSYSurfaceListener;
import com.shuyu.gsyvideoplayer.utils.MeasureHelper;

/** Holds the view the player renders into (a GSYTextureView) and puts it in the player's container. */
public class GSYRenderView {

    protected View mShowView;

    /** Creates the render view and adds it centred to the container, below the container's other views. */
    public void addView(Context context, ViewGroup textureViewContainer, int rotate,
                        IGSYSurfaceListener gsySurfaceListener,
                        MeasureHelper.MeasureFormVideoParamsListener videoParamsListener,
                        GSYVideoGLView.ShaderInterface effect, float[] transform,
                        GSYVideoGLViewBaseRender customRender, int mode) {
        // This stub always builds a GSYTextureView, whatever GSYVideoType.getRenderType() holds,
        // and ignores effect, transform, customRender and mode; the library picks a SurfaceView, a
        // GL view or a TextureView by the render type and passes the effect and matrix to the GL
        // view.
        GSYTextureView textureView = new GSYTextureView(context, videoParamsListener);
        textureView.setIGSYSurfaceListener(gsySurfaceListener);
        textureView.setRotation(rotate);
        mShowView = textureView;
        addToParent(textureViewContainer, textureView);
    }

    public static void addToParent(ViewGroup container, View view) {
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        if (container instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(match, match);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(view, 0, lp);
        } else if (container instanceof FrameLayout) {
            container.addView(view, 0, new FrameLayout.LayoutParams(match, match, Gravity.CENTER));
        } else {
            container.addView(view, 0, new ViewGroup.LayoutParams(match, match));
        }
    }

    public View getShowView() {
        return mShowView;
    }

    public void requestLayout() {
        if (mShowView != null) mShowView.requestLayout();
    }

    public void setRotation(float rotation) {
        if (mShowView != null) mShowView.setRotation(rotation);
    }

    public float getRotation() {
        return mShowView != null ? mShowView.getRotation() : 0;
    }

    public int getWidth() {
        return mShowView != null ? mShowView.getWidth() : 0;
    }

    public int getHeight() {
        return mShowView != null ? mShowView.getHeight() : 0;
    }

    /** The frame on screen, or null before the first frame. */
    public Bitmap initCover() {
        if (mShowView instanceof GSYTextureView && ((GSYTextureView) mShowView).isAvailable()) {
            return ((GSYTextureView) mShowView).getBitmap();
        }
        return null;
    }

    public void taskShotPic(GSYVideoShotListener listener) {
        if (listener != null) listener.getBitmap(initCover());
    }
}
