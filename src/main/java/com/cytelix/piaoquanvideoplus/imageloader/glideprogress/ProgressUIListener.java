/*
 * contentLength is -1 when the response gives no length.
 */
package com.cytelix.piaoquanvideoplus.imageloader.glideprogress;

/**
 * Byte counts reported by {@link ProgressModelLoader} from its download thread.
 */
public interface ProgressUIListener {

    void update(int bytesRead, int contentLength);
}
