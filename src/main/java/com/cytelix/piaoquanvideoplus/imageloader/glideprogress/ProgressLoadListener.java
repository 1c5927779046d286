/*
 * Counts are int values, and the interface has no callback for a cancelled load, only failure or
 * success.
 */
package com.cytelix.piaoquanvideoplus.imageloader.glideprogress;

/**
 * Progress of a view load on the UI thread: byte counts while downloading, then the result.
 */
public interface ProgressLoadListener {

    void update(int bytesRead, int contentLength);

    void onException();

    void onResourceReady();
}
