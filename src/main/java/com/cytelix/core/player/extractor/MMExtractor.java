package com.cytelix.core.player.extractor;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MediaExtractor 的封装：取音频或视频轨的格式后，读取的就是那条轨道的数据
 * （同时取过两者时读视频轨）。时间单位为微秒。
 */
public class MMExtractor {
    private static final String TAG = "MMExtractor";
    private MediaExtractor mExtractor;
    private int mAudioTrack = -1;
    private int mVideoTrack = -1;
    private long mCurSampleTime = 0;
    private int mCurSampleFlag = 0;
    private long mStartPos = 0;

    public void setDataSource(String path) {
        mExtractor = new MediaExtractor();
        try {
            mExtractor.setDataSource(path);
        } catch (IOException e) {
            Log.e(TAG, "setDataSource " + path + " failed: " + e);
        }
    }

    public MediaFormat getVideoFormat() {
        mVideoTrack = findTrack("video/");
        return mVideoTrack >= 0 ? mExtractor.getTrackFormat(mVideoTrack) : null;
    }

    public MediaFormat getAudioFormat() {
        mAudioTrack = findTrack("audio/");
        return mAudioTrack >= 0 ? mExtractor.getTrackFormat(mAudioTrack) : null;
    }

    private int findTrack(String mimePrefix) {
        if (mExtractor == null) {
            return -1;
        }
        for (int i = 0; i < mExtractor.getTrackCount(); i++) {
            String mime = mExtractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    private void selectSourceTrack() {
        if (mVideoTrack >= 0) {
            mExtractor.selectTrack(mVideoTrack);
        } else if (mAudioTrack >= 0) {
            mExtractor.selectTrack(mAudioTrack);
        }
    }

    /**
     * 读一个采样到 byteBuffer 并前进到下一个，返回字节数；没有数据时返回 -1
     */
    public int readBuffer(ByteBuffer byteBuffer) {
        if (mExtractor == null) {
            return -1;
        }
        byteBuffer.clear();
        selectSourceTrack();
        int readSampleCount = mExtractor.readSampleData(byteBuffer, 0);
        if (readSampleCount < 0) {
            return -1;
        }
        mCurSampleTime = mExtractor.getSampleTime();
        mCurSampleFlag = mExtractor.getSampleFlags();
        mExtractor.advance();
        return readSampleCount;
    }

    public boolean advance() {
        return mExtractor != null && mExtractor.advance();
    }

    /** 最近读出的采样的时间 */
    public long getCurrentTimestamp() {
        return mCurSampleTime;
    }

    public int getSampleFlag() {
        return mCurSampleFlag;
    }

    /**
     * 跳到 pos 之前最近的关键帧，返回实际位置
     */
    public long seek(long pos) {
        return seek(pos, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    public long seek(long pos, int mode) {
        if (mExtractor == null) {
            return -1;
        }
        selectSourceTrack();
        mExtractor.seekTo(pos, mode);
        return mExtractor.getSampleTime();
    }

    /** 记下起始位置（微秒） */
    public void setStartPos(long pos) {
        mStartPos = pos;
    }

    public void stop() {
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
    }
}
