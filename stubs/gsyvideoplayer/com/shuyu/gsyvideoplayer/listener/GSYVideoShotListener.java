/* Stand-in for GSYVideoPlayer (com.shuyu:gsyVideoPlayer), not served here: written from the app's calls. */
package com.shuyu.gsyvideoplayer.listener;

import android.graphics.Bitmap;

/** Receives the frame taken by taskShotPic (null when no frame is shown). */
public interface GSYVideoShotListener {
    void getBitmap(Bitmap bitmap);
}
