/*
 * Receives the result callbacks of the HeyTap push SDK and turns each into a title and a detail
 * string, which showResult writes through PushConstantKt.pushLog. A response code of 0 counts as
 * success in every callback. A successful registration is the only callback with an effect beyond
 * logging: it stores the returned registerId as the push token under the "OP_TYPE" key.
 */
package com.cytelix.piaoquanvideoplus.push.oppo;

import com.heytap.mcssdk.callback.PushAdapter;
import com.heytap.mcssdk.mode.SubscribeResult;
import com.cytelix.piaoquanvideoplus.push.PushConstantKt;

import java.util.Arrays;
import java.util.List;

/**
 * Extends PushAdapter and overrides its callbacks, so the SDK calls these methods directly with
 * each operation's result.
 */
public class PushCallBackAdapter extends PushAdapter {

    /**
     * 注册回调
     */
    @Override
    public void onRegister(int responseCode, String registerId) {
        // On failure the second argument is still logged, labelled msg rather than registerId, so
        // whatever the SDK passes in its place stays visible in the log.
        if (responseCode == 0) {
            showResult("注册成功", "registerId:" + registerId);
            // Only this branch persists anything; a failed registration leaves any previously
            // saved token as it was.
            PushConstantKt.savePushToken("OP_TYPE", registerId);
        } else {
            showResult("注册失败", "code=" + responseCode + ",msg=" + registerId);
        }
    }

    /**
     * 注销回调
     */
    @Override
    public void onUnRegister(int responseCode) {
        if (responseCode == 0) {
            showResult("注销成功", "code=" + responseCode);
        } else {
            showResult("注销失败", "code=" + responseCode);
        }
    }

    /**
     * 获取当前别名的回调
     */
    @Override
    public void onGetAliases(int responseCode, List<SubscribeResult> goalList) {
        if (responseCode == 0) {
            // goalList is read only when responseCode is 0, and each SubscribeResult is printed
            // with its own toString; the alias and tag callbacks below follow the same pattern.
            showResult("获取别名成功", "code=" + responseCode + ",msg=" + Arrays.toString(goalList.toArray()));
        } else {
            showResult("获取别名失败", "code=" + responseCode);
        }
    }

    /**
     * 设置别名回调
     */
    @Override
    public void onSetAliases(int responseCode, List<SubscribeResult> goalList) {
        if (responseCode == 0) {
            showResult("设置别名成功", "code=" + responseCode + ",msg=" + Arrays.toString(goalList.toArray()));
        } else {
            showResult("设置别名失败", "code=" + responseCode);
        }
    }

    /**
     * 取消别名的回调
     */
    @Override
    public void onUnsetAliases(int responseCode, List<SubscribeResult> goalList) {
        if (responseCode == 0) {
            showResult("取消别名成功", "code=" + responseCode + ",msg=" + Arrays.toString(goalList.toArray()));
        } else {
            showResult("取消别名失败", "code=" + responseCode);
        }
    }

    /**
     * 设置标签的回调
     */
    @Override
    public void onSetTags(int responseCode, List<SubscribeResult> goalList) {
        if (responseCode == 0) {
            showResult("设置标签成功", "code=" + responseCode + ",msg=" + Arrays.toString(goalList.toArray()));
        } else {
            showResult("设置标签失败", "code=" + responseCode);
        }
    }

    /**
     * 取消标签的回调
     */
    @Override
    public void onUnsetTags(int responseCode, List<SubscribeResult> goalList) {
        if (responseCode == 0) {
            showResult("取消标签成功", "code=" + responseCode + ",msg=" + Arrays.toString(goalList.toArray()));
        } else {
            showResult("取消标签失败", "code=" + responseCode);
        }
    }

    /**
     * 获取当前标签的回调
     */
    @Override
    public void onGetTags(int responseCode, List<SubscribeResult> goalList) {
        if (responseCode == 0) {
            showResult("获取标签成功", "code=" + responseCode + ",msg=" + Arrays.toString(goalList.toArray()));
        } else {
            showResult("获取标签失败", "code=" + responseCode);
        }
    }

    /**
     * Push状态回调
     */
    @Override
    public void onGetPushStatus(int responseCode, int status) {
        // Both values must be 0 to count as normal, so code 0 with status 1 still logs "Push状态错误".
        if (responseCode == 0 && status == 0) {
            showResult("Push状态正常", "code=" + responseCode + ",status=" + status);
        } else {
            showResult("Push状态错误", "code=" + responseCode + ",status=" + status);
        }
    }

    /**
     * 通知状态回调
     */
    @Override
    public void onGetNotificationStatus(int responseCode, int status) {
        if (responseCode == 0 && status == 0) {
            showResult("通知状态正常", "code=" + responseCode + ",status=" + status);
        } else {
            showResult("通知状态错误", "code=" + responseCode + ",status=" + status);
        }
    }

    /**
     * Unlike the other callbacks, this one logs the code and result string without checking for
     * success.
     */
    @Override
    public void onSetPushTime(int responseCode, String s) {
        showResult("SetPushTime", "code=" + responseCode + ",result:" + s);
    }

    /**
     * Joins title and content with " , "; for example, success with id abc logs "注册成功 ,
     * registerId:abc".
     */
    private void showResult(String title, String content) {
        PushConstantKt.pushLog(title + " , " + content);
    }
}
