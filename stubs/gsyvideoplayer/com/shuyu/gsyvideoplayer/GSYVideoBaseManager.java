/* Stand-in for GSYVideoPlayer (com.shuyu:gsyVideoPlayer), not served here: written from the app's calls. */
package com.shuyu.gsyvideoplayer;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoViewBridge;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Holds one android.media.MediaPlayer and the player view that owns it (listener) and the one that
 * went full screen from (lastListener). The media player's events are handed to the listener on
 * the main thread. GSYVideoManager is the app-wide one; managers keyed by tag extend this too.
 */
public class GSYVideoBaseManager implements GSYVideoViewBridge,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {

    /** Error given to the listener when the data source can't be opened. */
    public static final int ERROR_OPEN = -10000;

    protected Context context;
    /**
     * This is always an android.media.MediaPlayer, whereas the library picks its player through
     * its player factory, with IjkPlayer by default.
     */
    protected MediaPlayer mediaPlayer;
    protected WeakReference<GSYMediaPlayerListener> listener;
    protected WeakReference<GSYMediaPlayerListener> lastListener;
    protected String playTag = "";
    protected int playPosition = -22;
    protected int bufferPoint;
    protected int currentVideoWidth;
    protected int currentVideoHeight;
    protected int lastState;
    protected boolean needMute = false;
    protected boolean prepared = false;
    protected Surface surface;
    protected float speed = 1f;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void initContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    @Override
    public GSYMediaPlayerListener listener() {
        return listener == null ? null : listener.get();
    }

    @Override
    public GSYMediaPlayerListener lastListener() {
        return lastListener == null ? null : lastListener.get();
    }

    @Override
    public void setListener(GSYMediaPlayerListener listener) {
        this.listener = listener == null ? null : new WeakReference<>(listener);
    }

    @Override
    public void setLastListener(GSYMediaPlayerListener lastListener) {
        this.lastListener = lastListener == null ? null : new WeakReference<>(lastListener);
    }

    @Override
    public String getPlayTag() {
        return playTag;
    }

    @Override
    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    @Override
    public int getPlayPosition() {
        return playPosition;
    }

    @Override
    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    /** Releases the media player in use and prepares a new one on url; the listener hears the result. */
    @Override
    public void prepare(String url, Map<String, String> mapHeadData, boolean loop, float speed, boolean cache,
                        File cachePath, String overrideExtension) {
        // This runs on the caller's thread, while the library prepares on its own worker thread.
        // The cache, cachePath and overrideExtension arguments are ignored here, whereas the
        // library plays through its cache manager when cache is true.
        releaseMediaPlayer();
        this.speed = speed;
        MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(this);
        mp.setOnCompletionListener(this);
        mp.setOnBufferingUpdateListener(this);
        mp.setOnSeekCompleteListener(this);
        mp.setOnErrorListener(this);
        mp.setOnInfoListener(this);
        mp.setOnVideoSizeChangedListener(this);
        try {
            mp.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build());
            if (url != null && (url.startsWith("content:") || url.startsWith("android.resource:")) && context != null) {
                mp.setDataSource(context, Uri.parse(url), mapHeadData);
            } else if (url != null && url.startsWith("file://")) {
                mp.setDataSource(Uri.parse(url).getPath());
            } else if (mapHeadData != null && !mapHeadData.isEmpty()) {
                mp.setDataSource(url, mapHeadData);
            } else {
                mp.setDataSource(url);
            }
            mp.setLooping(loop);
            if (surface != null && surface.isValid()) {
                mp.setSurface(surface);
            }
            applyMute();
            mp.prepareAsync();
        } catch (Exception e) {
            Debuger.printfError("prepare failed: " + url, e);
            releaseMediaPlayer();
            // told after the caller has shown the preparing state, as a media player error would be
            mainHandler.post(() -> {
                GSYMediaPlayerListener l = listener();
                if (l != null && mediaPlayer == null) l.onError(ERROR_OPEN, 0);
            });
        }
    }

    @Override
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            MediaPlayer mp = mediaPlayer;
            mediaPlayer = null;
            try {
                mp.setSurface(null);
            } catch (Exception ignored) {
            }
            mp.release();
        }
        prepared = false;
        bufferPoint = 0;
        currentVideoWidth = 0;
        currentVideoHeight = 0;
    }

    @Override
    public void setDisplay(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setSurface(surface != null && surface.isValid() ? surface : null);
            } catch (Exception e) {
                Debuger.printfWarning(e.toString());
            }
        }
    }

    /** Called when a render view's surface goes: detaches it only if it is the one in use. */
    @Override
    public void releaseSurface(Surface surface) {
        if (surface != null && surface == this.surface) {
            setDisplay(null);
        }
        if (surface != null) surface.release();
    }

    @Override
    public int getBufferedPercentage() {
        return bufferPoint;
    }

    @Override
    public int getCurrentVideoWidth() {
        return currentVideoWidth;
    }

    @Override
    public int getCurrentVideoHeight() {
        return currentVideoHeight;
    }

    @Override
    public int getLastState() {
        return lastState;
    }

    @Override
    public void setLastState(int lastState) {
        this.lastState = lastState;
    }

    @Override
    public void start() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            applySpeed();
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null && prepared) mediaPlayer.stop();
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    @Override
    public void seekTo(long time) {
        if (mediaPlayer != null && prepared) mediaPlayer.seekTo((int) time);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void setSpeed(float speed, boolean soundTouch) {
        // The soundTouch flag is ignored here, while the library hands it on to its player.
        this.speed = speed;
        applySpeed();
    }

    @Override
    public boolean isNeedMute() {
        return needMute;
    }

    @Override
    public void setNeedMute(boolean needMute) {
        this.needMute = needMute;
        applyMute();
    }

    private void applyMute() {
        if (mediaPlayer != null) {
            float v = needMute ? 0f : 1f;
            mediaPlayer.setVolume(v, v);
        }
    }

    private void applySpeed() {
        if (mediaPlayer != null && prepared && speed != 1f && Build.VERSION.SDK_INT >= 23) {
            try {
                PlaybackParams params = mediaPlayer.getPlaybackParams().setSpeed(speed);
                mediaPlayer.setPlaybackParams(params);
            } catch (Exception e) {
                Debuger.printfWarning(e.toString());
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) return;
        prepared = true;
        currentVideoWidth = mp.getVideoWidth();
        currentVideoHeight = mp.getVideoHeight();
        GSYMediaPlayerListener l = listener();
        if (l != null) l.onPrepared();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mediaPlayer) return;
        GSYMediaPlayerListener l = listener();
        if (l != null) l.onAutoCompletion();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mp != mediaPlayer) return;
        bufferPoint = percent;
        GSYMediaPlayerListener l = listener();
        if (l != null) l.onBufferingUpdate(percent);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mp != mediaPlayer) return;
        GSYMediaPlayerListener l = listener();
        if (l != null) l.onSeekComplete();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != mediaPlayer) return true;
        GSYMediaPlayerListener l = listener();
        if (l != null) l.onError(what, extra);
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (mp != mediaPlayer) return false;
        GSYMediaPlayerListener l = listener();
        if (l != null) l.onInfo(what, extra);
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (mp != mediaPlayer) return;
        currentVideoWidth = width;
        currentVideoHeight = height;
        GSYMediaPlayerListener l = listener();
        if (l != null) l.onVideoSizeChanged();
    }
}
