package com.cytelix.core.player.extractor;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * 视频轨提取器：getFormat 返回 MMExtractor 的视频格式，其余调用直接交给 MMExtractor。
 */
public class VideoExtractor implements IExtractor {
    private final MMExtractor mMediaExtractor = new MMExtractor();

    public void setDataSource(String path) {
        mMediaExtractor.setDataSource(path);
    }

    @Override
    public MediaFormat getFormat() {
        return mMediaExtractor.getVideoFormat();
    }

    @Override
    public boolean advance() {
        return mMediaExtractor.advance();
    }

    @Override
    public int readBuffer(ByteBuffer byteBuffer) {
        return mMediaExtractor.readBuffer(byteBuffer);
    }

    @Override
    public long getCurrentTimestamp() {
        return mMediaExtractor.getCurrentTimestamp();
    }

    @Override
    public int getSampleFlag() {
        return mMediaExtractor.getSampleFlag();
    }

    @Override
    public long seek(long pos) {
        return mMediaExtractor.seek(pos);
    }

    @Override
    public long seekTo(long pos, int mode) {
        return mMediaExtractor.seek(pos, mode);
    }

    @Override
    public void setStartPos(long pos) {
        mMediaExtractor.setStartPos(pos);
    }

    @Override
    public void stop() {
        mMediaExtractor.stop();
    }
}
