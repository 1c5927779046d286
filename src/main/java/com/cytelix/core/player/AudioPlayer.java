package com.cytelix.core.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * 音频播放（MediaPlayer），状态通过 handler 通知：
 * what 0 播放完成，what 2 准备完成（已开始播放），what 3 播放进度（arg1 为当前位置，秒）。
 * seekTo 的参数也是秒。
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private static final String TAG = "AudioPlayer";
    private static final int MSG_COMPLETE = 0;
    private static final int MSG_PREPARED = 2;
    private static final int MSG_PROGRESS = 3;
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final Handler mHandler;
    private final Handler mProgressHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mMediaPlayer;
    private boolean mPrepared = false;
    private float mVolume = 1f;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            MediaPlayer player = mMediaPlayer;
            if (player == null || !mPrepared) {
                return;
            }
            try {
                if (player.isPlaying()) {
                    send(MSG_PROGRESS, player.getCurrentPosition() / 1000);
                }
            } catch (IllegalStateException e) {
                return;
            }
            mProgressHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public AudioPlayer(Context context, Handler handler) {
        mHandler = handler;
    }

    /** 播放一次 */
    public void playUrl(String url) {
        play(url, false);
    }

    /** 循环播放 */
    public void loopPlayUrl(String url) {
        play(url, true);
    }

    private void play(String url, boolean looping) {
        releasePlayer();
        if (url == null || url.isEmpty()) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        mMediaPlayer = player;
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build());
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setLooping(looping);
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "play " + url + " failed: " + e);
            releasePlayer();
            send(MSG_COMPLETE, 0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mMediaPlayer) {
            return;
        }
        mPrepared = true;
        mp.setVolume(mVolume, mVolume);
        mp.start();
        send(MSG_PREPARED, 0);
        mProgressHandler.removeCallbacks(mProgressTask);
        mProgressHandler.post(mProgressTask);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mMediaPlayer) {
            return;
        }
        mProgressHandler.removeCallbacks(mProgressTask);
        send(MSG_COMPLETE, 0);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onError what=" + what + " extra=" + extra);
        return false;
    }

    /** 暂停后继续 */
    public void play() {
        resume();
    }

    public void resume() {
        if (mMediaPlayer != null && mPrepared && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            mProgressHandler.removeCallbacks(mProgressTask);
            mProgressHandler.post(mProgressTask);
        }
    }

    public void pause() {
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void stop() {
        releasePlayer();
    }

    /**
     * @param second 位置（秒）
     */
    public void seekTo(int second) {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.seekTo(second * 1000);
        }
    }

    public boolean isPlaying() {
        try {
            return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * @param volume 0 到 1
     */
    public void changeVolume(float volume) {
        mVolume = volume;
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    private void send(int what, int arg1) {
        if (mHandler != null) {
            Message msg = Message.obtain(mHandler, what);
            msg.arg1 = arg1;
            msg.sendToTarget();
        }
    }

    private void releasePlayer() {
        mProgressHandler.removeCallbacks(mProgressTask);
        mPrepared = false;
        MediaPlayer player = mMediaPlayer;
        mMediaPlayer = null;
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
        }
    }
}
