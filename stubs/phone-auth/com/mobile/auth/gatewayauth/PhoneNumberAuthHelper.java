/*
 * Stand-in for the one-tap phone number auth SDK's PhoneNumberAuthHelper (the carrier gateway is not reachable here): the environment is reported unavailable and every token request fails, so the app takes its SMS path.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;

public class PhoneNumberAuthHelper {

    /** the failure the stand-in reports, in the JSON form the listeners receive */
    static final String UNAVAILABLE = "{\"code\":\"-1\",\"msg\":\"one-tap auth is not available\"}";

    private TokenResultListener authListener;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        this.authListener = listener;
    }

    /**
     * Each call makes a new helper, where the SDK hands back one shared instance.
     */
    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        return new PhoneNumberAuthHelper(listener);
    }

    public void setAuthListener(TokenResultListener listener) {
        this.authListener = listener;
    }

    public void setAuthSDKInfo(String secret) {
    }

    public boolean checkEnvAvailable() {
        return false;
    }

    /**
     * Fails at once with an empty vendor, ignoring the timeout.
     */
    public void accelerateLoginPage(int timeout, PreLoginResultListener listener) {
        listener.onTokenFailed("", UNAVAILABLE);
    }

    public void getLoginToken(Context context, int timeout) {
        if (authListener != null) authListener.onTokenFailed(UNAVAILABLE);
    }

    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}
