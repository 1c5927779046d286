/*
 * Request metadata describing the client: app type and version, device, network, session and login
 * identity. RequestBody.build fills it through the setters and pairs it with the call's params.
 * Every String field starts as "" rather than null, so a field nobody sets still carries an empty
 * string. Only loginUid can be read back.
 */
package com.cytelix.piaoquanvideoplus.http;

public class BaseInfo {
    /**
     * The int fields stay 0 until set.
     */
    private int appType;
    private int appVersionCode;
    /**
     * 客户端真实IP,V4
     */
    private String clientIp = "";
    /**
     * RequestBody.build sets this to System.currentTimeMillis() written as a decimal string.
     */
    private String clientTimestamp = "";
    /**
     * Android，用户登陆前uni全局唯一id ;IOS,苹果缓存的idfa
     */
    private String machineCode = "";
    /**
     * 机型信息
     */
    private String machineInfo = "";
    /**
     * 联网方式,4g　3g
     */
    private String networkType = "";
    /**
     * RequestBody.build sets none of pageSource, requestId or clientIp, so requests built there
     * leave these empty.
     */
    private String pageSource = "";
    /**
     * android ios
     */
    private String platform = "";
    private String requestId = "";
    private String sessionId = "";
    private String subSessionId = "";
    private String systemVersion = "";
    /**
     * Holds the current user's access token, or "" when nobody is logged in (see
     * RequestBody.build).
     */
    private String token = "";

    /**
     * 用户认证信息
     */
    private String loginUid = "";
    public void setAppType(int appType) {
        this.appType = appType;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setClientTimestamp(String clientTimestamp) {
        this.clientTimestamp = clientTimestamp;
    }

    public void setMachineCode(String machineCode) {
        this.machineCode = machineCode;
    }

    public void setMachineInfo(String machineInfo) {
        this.machineInfo = machineInfo;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setPageSource(String pageSource) {
        this.pageSource = pageSource;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSubSessionId(String subSessionId) {
        this.subSessionId = subSessionId;
    }

    public String getLoginUid() {
        return loginUid;
    }

    public void setLoginUid(String loginUid) {
        this.loginUid = loginUid;
    }
}
