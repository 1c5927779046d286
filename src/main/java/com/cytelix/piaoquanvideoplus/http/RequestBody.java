/*
 * Pairs per-call params with a BaseInfo describing the client. build fills the BaseInfo from App,
 * device, network and login state at the moment it is called, then wraps it with the params. The
 * constructor instead takes a BaseInfo that is already filled.
 */
package com.cytelix.piaoquanvideoplus.http;

import com.alibaba.fastjson.JSON;
import com.cytelix.piaoquanvideoplus.App;
import com.cytelix.piaoquanvideoplus.AppConstants;
import com.cytelix.piaoquanvideoplus.bean.MachineInfo;
import com.cytelix.piaoquanvideoplus.util.DeviceUtil;
import com.cytelix.piaoquanvideoplus.util.LoginUtilKt;
import com.cytelix.piaoquanvideoplus.util.MidUtils;
import com.cytelix.piaoquanvideoplus.util.NetworkUtil;
import com.cytelix.piaoquanvideoplus.util.PackageUtil;

public class RequestBody<T> {
    private BaseInfo baseInfo;
    private T params;

    public RequestBody(BaseInfo baseInfo, T params) {
        this.baseInfo = baseInfo;
        this.params = params;
    }


    public static <T> RequestBody<T> build(T params) {
        BaseInfo baseInfo = new BaseInfo();
        baseInfo.setAppType(AppConstants.INSTANCE.appType());
        baseInfo.setAppVersionCode(PackageUtil.getVersionCode(App.get()));
        baseInfo.setClientTimestamp(String.valueOf(System.currentTimeMillis()));
        baseInfo.setMachineCode(MidUtils.getUniqueID(App.get()));
        String brand = DeviceUtil.getBrand();
        String model = DeviceUtil.getModel();
        String systemVersion = DeviceUtil.getOSVersion();
        // The prefixed string, for example "Android 10" for OS version "10", goes into both
        // MachineInfo and systemVersion.
        systemVersion = "Android " + systemVersion;
        MachineInfo machineInfo = new MachineInfo(brand, model, systemVersion,"android");
        // MachineInfo is stored as a JSON string produced by fastjson, not as a nested object.
        baseInfo.setMachineInfo(JSON.toJSONString(machineInfo));
        baseInfo.setNetworkType(NetworkUtil.getNetwork(App.get()));
        baseInfo.setPlatform("android");
        baseInfo.setSessionId(App.get().sessionId);
        baseInfo.setSubSessionId(App.get().subSessionId);
        baseInfo.setSystemVersion(systemVersion);
        // With no current user, token and loginUid stay "". getCurrentUser is called again for
        // each check and each read.
        baseInfo.setToken(LoginUtilKt.getCurrentUser() != null ? LoginUtilKt.getCurrentUser().getAccessToken() : "");
        baseInfo.setLoginUid(LoginUtilKt.getCurrentUser() != null ? String.valueOf(LoginUtilKt.getCurrentUser().getUid()) : "");
        RequestBody<T> requestBody = new RequestBody<>(baseInfo, params);
        return requestBody;
    }
}
