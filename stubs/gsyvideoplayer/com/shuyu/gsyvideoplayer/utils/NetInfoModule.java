/* Stand-in for GSYVideoPlayer (com.shuyu:gsyVideoPlayer), not served here: written from the app's calls. */
package com.shuyu.gsyvideoplayer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches connectivity while the host is resumed (onHostResume .. onHostPause) and tells the
 * listener the connection type ("NONE", "WIFI", "MOBILE", ...) each time a change is broadcast, and once
 * on registering: a device answers it with its sticky CONNECTIVITY_ACTION broadcast, the current state.
 */
public class NetInfoModule {
    public static final String CONNECTION_TYPE_NONE = "NONE";
    public static final String CONNECTION_TYPE_UNKNOWN = "UNKNOWN";
    public static final String CONNECTION_TYPE_WIFI = "WIFI";
    public static final String CONNECTION_TYPE_MOBILE = "MOBILE";

    public interface NetChangeListener {
        void changed(String state);
    }

    private final Context mContext;
    private final NetChangeListener mNetChangeListener;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                updateAndSendConnectionType();
            }
        }
    };
    private boolean mRegistered = false;
    private String mConnectivity = "";

    public NetInfoModule(Context context, NetChangeListener listener) {
        mContext = context.getApplicationContext();
        mNetChangeListener = listener;
    }

    public void onHostResume() {
        if (mRegistered) return;
        Intent sticky = mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mRegistered = true;
        // no sticky broadcast held here: the current state comes on the main thread, as that broadcast would
        if (sticky == null) new Handler(Looper.getMainLooper()).post(() -> {
            if (mRegistered) updateAndSendConnectionType();
        });
    }

    public void onHostPause() {
        if (!mRegistered) return;
        mContext.unregisterReceiver(mReceiver);
        mRegistered = false;
    }

    public String getCurrentConnectionType() {
        NetworkInfo info = NetworkUtils.activeInfo(mContext);
        if (info == null || !info.isConnected()) return CONNECTION_TYPE_NONE;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return CONNECTION_TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return CONNECTION_TYPE_MOBILE;
            default:
                return CONNECTION_TYPE_UNKNOWN;
        }
    }

    private void updateAndSendConnectionType() {
        String type = getCurrentConnectionType();
        if (!type.equalsIgnoreCase(mConnectivity)) {
            mConnectivity = type;
            if (mNetChangeListener != null) mNetChangeListener.changed(type);
        }
    }
}
