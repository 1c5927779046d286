/*
 * Callback that receives the current playback progress as an integer.
 */
package com.cytelix.piaoquanvideoplus.videocreate.callback;

public interface OnPlayProgressListener {
    void onPlayProgress(int currentProgress);
}
