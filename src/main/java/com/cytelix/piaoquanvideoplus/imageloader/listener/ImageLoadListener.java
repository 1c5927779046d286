/*
 * Callback that receives either the loaded resource of type R or the exception that stopped the
 * load.
 */
package com.cytelix.piaoquanvideoplus.imageloader.listener;

public interface ImageLoadListener<R> {

    void onLoadSuccess(final R r);

    void onLoadFailure(final Exception e);

}
