/* Stand-in for GSYVideoPlayer (com.shuyu:gsyVideoPlayer), not served here: written from the app's calls. */
package com.shuyu.gsyvideoplayer.video.base;

import android.view.Surface;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;

import java.io.File;
import java.util.Map;

/** What a player asks of the manager that holds its media player (GSYVideoManager or an app manager). */
public interface GSYVideoViewBridge {

    GSYMediaPlayerListener listener();

    GSYMediaPlayerListener lastListener();

    void setListener(GSYMediaPlayerListener listener);

    void setLastListener(GSYMediaPlayerListener lastListener);

    String getPlayTag();

    void setPlayTag(String playTag);

    int getPlayPosition();

    void setPlayPosition(int playPosition);

    void prepare(String url, Map<String, String> mapHeadData, boolean loop, float speed, boolean cache,
                 File cachePath, String overrideExtension);

    void releaseMediaPlayer();

    void setDisplay(Surface surface);

    void releaseSurface(Surface surface);

    int getBufferedPercentage();

    int getCurrentVideoWidth();

    int getCurrentVideoHeight();

    int getLastState();

    void setLastState(int lastState);

    void start();

    void stop();

    void pause();

    void seekTo(long time);

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    void setSpeed(float speed, boolean soundTouch);

    boolean isNeedMute();

    void setNeedMute(boolean needMute);
}
