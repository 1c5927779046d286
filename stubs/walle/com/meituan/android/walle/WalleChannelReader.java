/*
 * Stand-in for Walle's WalleChannelReader (the library is not served). The channel lives in a block of the
 * APK signature that a channel-writing packaging step adds; an APK built here (and the one Robolectric loads)
 * has no such block, so there is no channel and the caller's default is returned.
 */
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {

    private WalleChannelReader() {
    }

    /**
     * The context is unused here, while Walle uses it to find the installed APK it reads.
     */
    public static String getChannel(Context context, String defaultChannel) {
        return defaultChannel;
    }
}
