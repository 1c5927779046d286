/* Stand-in for GSYVideoPlayer (com.shuyu:gsyVideoPlayer), not served here: written from the app's calls. */
package com.shuyu.gsyvideoplayer.render.glrender;

/** Custom GL renderer slot; the TextureView rendering of this stand-in never uses one. */
public abstract class GSYVideoGLViewBaseRender {
}
