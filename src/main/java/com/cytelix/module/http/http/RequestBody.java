/*
 * Pairs caller parameters with a BaseInfo filled from the provider's common params, the app
 * version, device details and network state. build is the entry point and stamps the current time
 * in milliseconds on every call.
 */
package com.cytelix.module.http.http;

import com.alibaba.fastjson.JSON;
import com.cytelix.module.common.DeviceUtil;
import com.cytelix.module.common.NetworkUtil;
import com.cytelix.module.common.PackageUtil;
import com.cytelix.module.http.HttpModuleGlobal;
import com.cytelix.module.http.bean.HttpCommonParams;
import com.cytelix.module.http.bean.MachineInfo;
import com.cytelix.module.http.provider.HttpModuleProvider;

public class RequestBody<T> {

    private BaseInfo baseInfo;
    private T params;

    public RequestBody(BaseInfo baseInfo, T params) {
        this.baseInfo = baseInfo;
        this.params = params;
    }

    public static <T> RequestBody<T> build(T t) {
        HttpModuleProvider provider = HttpModuleGlobal.INSTANCE.getProvider();
        HttpCommonParams params = provider.injectHttpCommonParams();

        BaseInfo baseInfo = new BaseInfo();
        // Integer.parseInt throws NumberFormatException when the app type is null or not a decimal
        // number, so build fails before any request is made.
        baseInfo.setAppType(Integer.parseInt(params.getAppType()));
        baseInfo.setAppVersionCode(PackageUtil
                .getVersionCode(provider.getApplicationContext()));
        baseInfo.setClientTimestamp(String.valueOf(System.currentTimeMillis()));
        baseInfo.setMachineCode(params.getMachineCode());
        String brand = DeviceUtil.getBrand();
        String model = DeviceUtil.getModel();
        // The same "Android <os version>" text is used for both machineInfo and systemVersion.
        String version = "Android " + DeviceUtil.getOSVersion();
        // machineInfo holds fastjson text for a MachineInfo, so it is a plain string field, not a
        // nested object.
        baseInfo.setMachineInfo(
                JSON.toJSONString(new MachineInfo(brand, model, version, "android")));
        baseInfo.setNetworkType(
                NetworkUtil.getNetwork(provider.getApplicationContext()));
        baseInfo.setPlatform("android");
        baseInfo.setSessionId(params.getSessionId());
        baseInfo.setSubSessionId(params.getSubSessionId());
        baseInfo.setSystemVersion(version);
        baseInfo.setToken(params.getToken());
        // If getLoginUid returns a null object, String.valueOf stores the text "null" instead of
        // keeping the empty default.
        baseInfo.setLoginUid(String.valueOf(params.getLoginUid()));

        return new RequestBody<>(baseInfo, t);
    }

}
