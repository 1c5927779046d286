/* Stand-in for GSYVideoPlayer (com.shuyu:gsyVideoPlayer), not served here: written from the app's calls. */
package com.shuyu.gsyvideoplayer.render.view;

/** Only its effect interface is used: the app passes the player's (null) effect filter on. */
public class GSYVideoGLView {
    public interface ShaderInterface {
        String getShader(GSYVideoGLView mGlSurfaceView);
    }
}
