/*
 * Stand-in for the OPPO (heytap) push SDK's PushAdapter (the push host is not reachable here): the callback
 * base the app extends; each result does nothing unless overridden.
 */
package com.heytap.mcssdk.callback;

import com.heytap.mcssdk.mode.SubscribeResult;

import java.util.List;

public class PushAdapter {

    public void onRegister(int responseCode, String registerId) {
    }

    public void onUnRegister(int responseCode) {
    }

    public void onGetAliases(int responseCode, List<SubscribeResult> list) {
    }

    public void onSetAliases(int responseCode, List<SubscribeResult> list) {
    }

    public void onUnsetAliases(int responseCode, List<SubscribeResult> list) {
    }

    public void onSetTags(int responseCode, List<SubscribeResult> list) {
    }

    public void onUnsetTags(int responseCode, List<SubscribeResult> list) {
    }

    public void onGetTags(int responseCode, List<SubscribeResult> list) {
    }

    public void onGetPushStatus(int responseCode, int status) {
    }

    public void onGetNotificationStatus(int responseCode, int status) {
    }

    public void onSetPushTime(int responseCode, String pushTime) {
    }
}
