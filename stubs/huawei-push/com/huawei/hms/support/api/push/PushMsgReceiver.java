/*
 * Stand-in for Huawei HMS Push's PushMsgReceiver (the push host is not reachable here): the base receiver
 * the app extends; it handles nothing itself.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushMsgReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
