/* Stand-in for GSYVideoPlayer (com.shuyu:gsyVideoPlayer), not served here: written from the app's calls. */
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;

/** The app-wide manager: one media player, owned by the player view that last started. */
public class GSYVideoManager extends GSYVideoBaseManager {

    public static final String TAG = "GSYVideoManager";

    /** Id of the player put over the activity's content in full screen. */
    public static final int FULLSCREEN_ID = 0x7f0a6f01;

    private static GSYVideoManager videoManager;

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYVideoManager();
        }
        return videoManager;
    }

    /** Stops whatever plays: its player completes, and the media player is released. */
    public static void releaseAllVideos() {
        GSYMediaPlayerListener listener = instance().listener();
        if (listener != null) {
            listener.onCompletion();
        }
        instance().releaseMediaPlayer();
    }

    public static void onPause() {
        GSYMediaPlayerListener listener = instance().listener();
        if (listener != null) {
            listener.onVideoPause();
        }
    }

    public static void onResume() {
        GSYMediaPlayerListener listener = instance().listener();
        if (listener != null) {
            listener.onVideoResume();
        }
    }

    public static void onResume(boolean seek) {
        GSYMediaPlayerListener listener = instance().listener();
        if (listener != null) {
            listener.onVideoResume(seek);
        }
    }

    /**
     * Leaves full screen if a full-screen player is shown in the context's activity: the player
     * it came from takes playback back. Returns whether one was shown.
     */
    public static boolean backFromWindowFull(Context context) {
        View full = fullView(CommonUtil.scanForActivity(context));
        if (full == null) {
            return false;
        }
        GSYMediaPlayerListener last = instance().lastListener();
        if (last != null) {
            last.onBackFullscreen();
        } else {
            ViewGroup parent = (ViewGroup) full.getParent();
            ((ViewGroup) parent.getParent()).removeView(parent);
        }
        return true;
    }

    /** Whether a full-screen player is shown in the activity. */
    public static boolean isFullState(Activity activity) {
        return fullView(activity) != null;
    }

    private static View fullView(Activity activity) {
        if (activity == null) return null;
        // FULLSCREEN_ID is a fixed number here, where the library uses an id resource of its own.
        ViewGroup content = activity.findViewById(Window.ID_ANDROID_CONTENT);
        return content == null ? null : content.findViewById(FULLSCREEN_ID);
    }
}
