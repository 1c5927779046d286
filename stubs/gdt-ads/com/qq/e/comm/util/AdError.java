/*
 * Stand-in for the GDT (Tencent) ad SDK's AdError (the ad host is not reachable here): the error handed to the no-ad callbacks.
 */
package com.qq.e.comm.util;

public class AdError {

    /** the code the stand-in reports: no ad could be had */
    public static final int NO_AD = -1;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    static AdError noAd() {
        return new AdError(NO_AD, "no ad: the ad host is not available");
    }

    /** Posts the no-ad answer to the main thread, as the SDK answers a load there. */
    public static void postNoAd(final java.util.function.Consumer<AdError> callback) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> callback.accept(noAd()));
    }
}
