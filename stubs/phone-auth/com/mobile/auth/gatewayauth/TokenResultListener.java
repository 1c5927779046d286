/*
 * Stand-in for the one-tap phone number auth SDK's TokenResultListener (the carrier gateway is not reachable here): the answer to a token request, a JSON string.
 */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
