/*
 * Callback that reports only whether a load finished successfully; it carries no resource.
 */
package com.cytelix.piaoquanvideoplus.imageloader.listener;

public interface ImageLoadStatusListener {

    void onLoadFinished(boolean success);
}
