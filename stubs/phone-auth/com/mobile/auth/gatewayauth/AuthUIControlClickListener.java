/*
 * Stand-in for the one-tap phone number auth SDK's AuthUIControlClickListener (the carrier gateway is not reachable here): clicks on the auth page (never shown here).
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
