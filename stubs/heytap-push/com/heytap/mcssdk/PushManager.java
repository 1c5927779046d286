/*
 * Stand-in for the OPPO (heytap) push SDK's PushManager (the push host is not reachable here): push is
 * reported supported, registering hands a token string to the callback, and the notification settings are
 * the system's settings page of the app.
 */
package com.heytap.mcssdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.heytap.mcssdk.callback.PushAdapter;

import java.util.UUID;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();
    private static final String TOKEN = "heytap-" + UUID.randomUUID();

    private Context context;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        INSTANCE.context = context.getApplicationContext();
        return true;
    }

    public void register(Context context, String appKey, String appSecret, PushAdapter callback) {
        this.context = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> callback.onRegister(0, TOKEN));
    }

    public void openNotificationSettings() {
        if (context == null) return;
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
