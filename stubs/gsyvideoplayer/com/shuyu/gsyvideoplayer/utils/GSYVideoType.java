/* Stand-in for GSYVideoPlayer (com.shuyu:gsyVideoPlayer), not served here: written from the app's calls. */
package com.shuyu.gsyvideoplayer.utils;

/** How the video is fitted to its view (show type) and what view renders it (render type). */
public class GSYVideoType {
    /** Fit inside the view, keeping the aspect ratio. */
    public static final int SCREEN_TYPE_DEFAULT = 0;
    public static final int SCREEN_TYPE_16_9 = 1;
    public static final int SCREEN_TYPE_4_3 = 2;
    /** Fill the view, keeping the aspect ratio and cropping what overflows. */
    public static final int SCREEN_TYPE_FULL = 4;
    /** Stretch to the view. */
    public static final int SCREEN_MATCH_FULL = -4;

    public static final int TEXTURE = 0;
    public static final int SUFRACE = 1;
    public static final int GLSURFACE = 2;

    private static int TYPE = SCREEN_TYPE_DEFAULT;
    private static int sRenderType = TEXTURE;

    public static int getShowType() {
        return TYPE;
    }

    public static void setShowType(int type) {
        TYPE = type;
    }

    public static int getRenderType() {
        return sRenderType;
    }

    public static void setRenderType(int renderType) {
        sRenderType = renderType;
    }
}
