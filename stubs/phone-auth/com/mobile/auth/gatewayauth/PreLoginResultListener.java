/*
 * Stand-in for the one-tap phone number auth SDK's PreLoginResultListener (the carrier gateway is not reachable here): the answer to pre-fetching the number.
 */
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
