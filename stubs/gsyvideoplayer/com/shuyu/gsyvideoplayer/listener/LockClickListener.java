/* Stand-in for GSYVideoPlayer (com.shuyu:gsyVideoPlayer), not served here: written from the app's calls. */
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

/** Told when the full-screen lock button is tapped, with the new lock state. */
public interface LockClickListener {
    void onClick(View view, boolean lock);
}
