/*
 * Stand-in for Huawei HMS's HmsInstanceId (the push host is not reachable here): registering answers a
 * token string made for this process.
 */
package com.huawei.hms.aaid;

import android.content.Context;

import java.util.UUID;

public class HmsInstanceId {

    private static final HmsInstanceId INSTANCE = new HmsInstanceId();
    private static final String TOKEN = "hms-" + UUID.randomUUID();

    public static HmsInstanceId getInstance(Context context) {
        return INSTANCE;
    }

    public String getToken(String appId, String scope) {
        return TOKEN;
    }
}
