/*
 * Holds the state every drawer shares: world and view sizes, the texture to sample, rotation,
 * scale type and a ready listener, all read by subclasses inside draw. Callers set the world size
 * and texture id before drawing; until then the -1 defaults make BitmapDrawer skip. The lifecycle
 * hooks and getSurfaceTexture do nothing here, so subclasses override only what they need.
 */
package com.cytelix.core.gles.drawer;

import android.graphics.SurfaceTexture;

import com.cytelix.core.gles.OpenGLUtils;
import com.cytelix.core.utils.Rotation;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 绘制器基类：在 world（画布/输出）尺寸内，把 view（素材）尺寸的内容按缩放方式和旋转画到当前 GL 上下文。
 * 所有 GL 调用都要在 GL 线程上。
 */
public abstract class IDrawer {
    /**
     * Uses the runtime subclass's simple name, so log lines name the concrete drawer.
     */
    protected String TAG = getClass().getSimpleName();

    protected FloatBuffer mVertexBuffer;
    protected FloatBuffer mTextureBuffer;

    /** 画布尺寸 */
    protected int mWorldWidth = -1;
    protected int mWorldHeight = -1;
    /** 素材尺寸 */
    public int mViewWidth = -1;
    public int mViewHeight = -1;

    protected int mTextureID = -1;
    protected Rotation mRotation = Rotation.NORMAL;
    protected OpenGLUtils.ScaleType mScaleType = OpenGLUtils.ScaleType.CENTER_INSIDE;
    protected OnDrawerListener mOnDrawerListener;

    public void setWorldSize(int worldW, int worldH) {
        mWorldWidth = worldW;
        mWorldHeight = worldH;
    }

    public int getMViewWidth() { return mViewWidth; }

    public int getMViewHeight() { return mViewHeight; }

    public void setViewSize(int viewW, int viewH) {
        mViewWidth = viewW;
        mViewHeight = viewH;
    }

    public void setTextureID(int id) {
        mTextureID = id;
    }

    public int getTextureID() {
        return mTextureID;
    }

    public Rotation getRotation() {
        return mRotation;
    }

    public void setRotation(Rotation rotation) {
        // Null becomes NORMAL so subclasses can read mRotation without a null check.
        mRotation = rotation == null ? Rotation.NORMAL : rotation;
    }

    public OpenGLUtils.ScaleType getScaleType() {
        return mScaleType;
    }

    public void setScaleType(OpenGLUtils.ScaleType scaleType) {
        mScaleType = scaleType;
    }

    public void setOnDrawerListener(OnDrawerListener listener) {
        mOnDrawerListener = listener;
    }

    /**
     * 视频类绘制器在 SurfaceTexture 创建后回调，其他绘制器不回调
     */
    public void getSurfaceTexture(Function1<? super SurfaceTexture, Unit> cb) {
    }

    public abstract void setAlpha(float alpha);

    public abstract void draw();

    public void release() {
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    public void onDestory() {
    }

    public interface OnDrawerListener {
        /** 素材已准备好，可以绘制 */
        void onReady(String path);
    }
}
